/*
 * Handles the reply to a request for a channel dialog's latest message. If a message comes back
 * and it is a service message, it goes to handleServiceMessage and the method returns at once. Any
 * other message becomes the top message of a new dialog record, which is wrapped with the reply's
 * users, chats and participants into a one-dialog result, passed to processDialogsResponse and
 * stored. An empty reply instead schedules TopMessageCheckTask on the UI thread. Apart from the
 * service-message return, the stored task newTaskId is deleted when nonzero and RemovePendingTask
 * clears lowerId on the UI thread.
 */
package org.normebex.messenger;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.RequestDelegate;

class DialogMessagesCallback implements RequestDelegate {
    final MessagesController messagesController;
    final TLRPC.Dialog2 dialog;
    final TLRPC.InputChannel peer;
    final long taskId;
    final long newTaskId;
    final int lowerId;

    DialogMessagesCallback(final MessagesController messagesController, final TLRPC.Dialog2 dialog, final TLRPC.InputChannel peer, final long taskId, final long newTaskId, final int lowerId) {
        this.messagesController = messagesController;
        this.dialog = dialog;
        this.peer = peer;
        this.taskId = taskId;
        this.newTaskId = newTaskId;
        this.lowerId = lowerId;
    }

    @Override
    public void run(final TLObject response, final TLRPC.RpcError error) {
        final TLRPC.MessagesResponse discardedRequest;
        // A null response, as on an error, skips the dialog update and refresh and goes straight
        // to cleanup.
        if (response != null) {
            if (!(discardedRequest = (TLRPC.MessagesResponse) response).messages.isEmpty()) {
                final TLRPC.MessagesBase object = new TLRPC.MessagesResult();
                final TLRPC.Message message;
                if ((message = discardedRequest.messages.get(0)) instanceof TLRPC2.MessageService) {
                    // Returning here skips refreshDialog, the deletion of newTaskId and the
                    // removal of lowerId from the pending set.
                    messagesController.handleServiceMessage(dialog, peer, taskId, message.id);
                    return;
                }
                // A new record is filled instead of editing the cached dialog. It copies flags,
                // counters, pin state and read markers, forces delete_mark off, and takes
                // top_message and last_message_date from the fetched message.
                final TLRPC.Dialog2 yd = new TLRPC.DialogUpdate();
                yd.flags = dialog.flags;
                yd.delete_mark = false;
                yd.unread_mark = dialog.unread_mark;
                yd.top_message = message.id;
                yd.last_message_date = message.date;
                yd.notify_settings = dialog.notify_settings;
                yd.pts = dialog.pts;
                yd.unread_count = dialog.unread_count;
                yd.unread_mentions_count = dialog.unread_mentions_count;
                yd.read_inbox_max_id = dialog.read_inbox_max_id;
                yd.read_outbox_max_id = dialog.read_outbox_max_id;
                yd.pinned = dialog.pinned;
                yd.pinnedNum = dialog.pinnedNum;
                message.dialog_id = (yd.id = dialog.id);
                object.users.addAll(discardedRequest.users);
                object.chats.addAll(discardedRequest.chats);
                object.dialogs.add(yd);
                object.messages.addAll(discardedRequest.messages);
                object.participants.addAll(discardedRequest.participants);
                // The count of 1 matches the single dialog added above.
                object.count = 1;
                messagesController.processDialogsResponse(object, null);
                final int clientUserId = messagesController.getUserConfig().getClientUserId();
                messagesController.getMessagesStorage().putMessages(discardedRequest.messages, true, true, false, clientUserId, true);
            }
            else {
                AndroidUtilities.runOnUiThread(new TopMessageCheckTask(this));
            }
            messagesController.refreshDialog(dialog.id);
        }
        if (newTaskId != 0L) {
            messagesController.getMessagesStorage().deleteMessages(newTaskId);
        }
        AndroidUtilities.runOnUiThread(new RemovePendingTask(this));
    }
}

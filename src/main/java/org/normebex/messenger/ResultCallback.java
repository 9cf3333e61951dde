package org.normebex.messenger;

import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

/** The server's answer to a secret-chat message sent by SendMessageTask: the message counts as sent, or as failed. */
class ResultCallback implements RequestDelegate {
    final SendMessageTask task;
    final TLRPC.Peer peer;

    ResultCallback(SendMessageTask task, TLRPC.Peer peer) {
        this.task = task;
        this.peer = peer;
    }

    @Override
    public void run(TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> {
            task.message.send_state = error == null ? 0 : 2;
            if (error == null) {
                NotificationCenter.getInstance(task.messageManager.accountId)
                        .postNotificationName(NotificationCenter.messageReceivedByServer, task.message.id, task.message.id, task.message, (long) peer.chat_id << 32);
            }
        });
    }
}

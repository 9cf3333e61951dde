package org.normebex.messenger;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ChatActivity;

/** The reply came: keeps the users and chats it brings, closes the progress and opens the chat of the bundle. */
class ProgressResponseTask implements Runnable {
    final ProgressResponseHandler handler;
    final TLObject response;

    ProgressResponseTask(ProgressResponseHandler handler, TLObject response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        if (response instanceof TLRPC.Updates) {
            handler.messagesController.putUsers(((TLRPC.Updates) response).users, false);
            handler.messagesController.putChats(((TLRPC.Updates) response).chats, false);
        }
        try {
            handler.progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.error(e);
        }
        handler.fragment.presentFragment(new ChatActivity(handler.bundle));
    }
}

/*
 * Runs on the UI thread after an empty reply: if the cached dialog still has no top message, it
 * asks the controller to reload that dialog.
 */
package org.normebex.messenger;

import org.normebex.tgnet.TLRPC;

class TopMessageCheckTask implements Runnable {
    final DialogMessagesCallback callback;

    TopMessageCheckTask(final DialogMessagesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final TLRPC.Dialog2 dialog1 = callback.messagesController.dialogs.get(callback.dialog.id);
        // A dialog that is no longer cached, or that gained a top message meanwhile, is left
        // alone.
        if (dialog1 != null && dialog1.top_message == 0) {
            callback.messagesController.reloadDialog(callback.dialog.id, 3);
        }
    }
}

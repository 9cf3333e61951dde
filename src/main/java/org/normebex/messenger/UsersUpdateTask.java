/*
 * Runnable that hands the user list from a users response to the controller's putUsers; the thread
 * it runs on is chosen by whoever posts it.
 */
package org.normebex.messenger;

import org.normebex.tgnet.TLRPC;

class UsersUpdateTask implements Runnable {
    final MessagesController messagesController;
    final TLRPC.UsersResponse response;

    UsersUpdateTask(final MessagesController messagesController, final TLRPC.UsersResponse response) {
        this.messagesController = messagesController;
        this.response = response;
    }

    @Override
    public void run() {
        messagesController.putUsers(response.users, false);
    }
}

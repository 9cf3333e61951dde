/*
 * Runs on the UI thread to drop the callback's lowerId from the controller's pending task ids.
 */
package org.normebex.messenger;

class RemovePendingTask implements Runnable {
    final DialogMessagesCallback callback;

    RemovePendingTask(final DialogMessagesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Boxing picks remove(Object), which removes by value; on a List, remove(int) would remove
        // by position instead.
        callback.messagesController.pendingTaskIds.remove(Integer.valueOf(callback.lowerId));
    }
}

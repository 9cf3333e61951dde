/*
 * Posts the fragment's current timerTask to the UI thread with a one-second delay, which starts
 * the recording clock.
 */
package org.normebex.ui.moment.ui;

import org.normebex.messenger.AndroidUtilities;

class RestartTimer implements Runnable {
    final ShutterListener listener;

    RestartTimer(final ShutterListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AndroidUtilities.runOnUIThread(listener.fragment.timerTask, 1000);
    }
}

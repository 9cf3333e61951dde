/*
 * One-second recording clock. Each run advances elapsedSeconds, shows it as 00:SS and reposts
 * itself through fragment.timerTask; past sixty seconds it stops the recording instead.
 */
package org.normebex.ui.moment.ui;

import android.annotation.SuppressLint;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.camera.CameraController;
import org.normebex.ui.components.ShutterButton;

class TimerTick implements Runnable {
    final ShutterListener listener;

    TimerTick(final ShutterListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void run() {
        // resetRecordingUi nulls timerTask, so a tick that is already queued ends here.
        if (listener.fragment.timerTask == null) {
            return;
        }
        listener.fragment.elapsedSeconds++;
        // The delay drops to 900 ms once the count reaches 60.
        int delay = listener.fragment.elapsedSeconds < 60 ? 1000 : 900;

        // Trace: ticks show 00:01 through 00:60; the next tick makes the count 61 and stops the
        // recording, still showing 00:60.
        if (listener.fragment.elapsedSeconds > 60
                && listener.fragment.shutterButton.getState() == ShutterButton.ShutterState.RECORDING) {
            listener.fragment.recordingStopping = true;
            listener.fragment.timeView.setText("00:60");
            listener.fragment.resetRecordingUi();
            CameraController.getInstance().stopVideoRecording(listener.fragment.cameraView.getCameraSession(), false);
            listener.fragment.shutterButton.setState(ShutterButton.ShutterState.DEFAULT, true);
            return;
        }

        // Counts below 10 get a leading zero, so 7 shows as 00:07 and 42 as 00:42.
        listener.fragment.timeView.setText("00:" + (listener.fragment.elapsedSeconds < 10 ? "0" + listener.fragment.elapsedSeconds : listener.fragment.elapsedSeconds));
        AndroidUtilities.runOnUIThread(listener.fragment.timerTask, delay);
    }
}

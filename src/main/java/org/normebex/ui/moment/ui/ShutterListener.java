/*
 * Shutter-button delegate that drives capture through the fragment's shared flags. A click either
 * stops a running recording or takes a photo handed to PhotoPreviewTask. A long press starts a
 * recording whose clock, end and preview run through TimerTick, RestartTimer and
 * ThumbnailCallback, and cancel discards it. recordingStopping and isTakingPhoto keep these paths
 * from overlapping.
 */
package org.normebex.ui.moment.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import android.annotation.SuppressLint;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.camera.CameraController;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.components.ShutterButton;
import org.normebex.ui.moment.messenger.MomentMediaHelper;

/**
 * A click takes a picture or stops a running recording. A recording starts only when
 * shutterLongPressed returns true.
 */
class ShutterListener implements ShutterButton.ShutterButtonDelegate {
    final VideoCaptureFragment fragment;

    ShutterListener(final VideoCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void shutterReleased() {
        if (fragment.isTakingPhoto || fragment.cameraView == null || fragment.recordingStopping || !fragment.cameraReady) {
            return;
        }

        // Set before branching, so further clicks are ignored until willHidePhotoViewer clears it
        // or the picture request fails.
        fragment.recordingStopping = true;

        // In the recording branch the file stays in recordedFile for the ThumbnailCallback given
        // to recordVideo, and recordingStopping stays set until its viewer hides.
        if (fragment.shutterButton.getState() == ShutterButton.ShutterState.RECORDING) {
            fragment.resetRecordingUi();
            CameraController.getInstance().stopVideoRecording(fragment.cameraView.getCameraSession(), false);
            fragment.shutterButton.setState(ShutterButton.ShutterState.DEFAULT, true);
            return;
        }

        fragment.recordedFile = AndroidUtilities.generatePicturePath();
        // Captured now, so PhotoPreviewListener.scaleToFill can use the orientation in effect at
        // the click.
        boolean sameTakePictureOrientation = fragment.cameraView.getCameraSession().isSameTakePictureOrientation();

        fragment.isTakingPhoto = CameraController.getInstance().takePicture(fragment.recordedFile, fragment.cameraView.getCameraSession(), new PhotoPreviewTask(this, sameTakePictureOrientation));
        // When takePicture refuses the request, no PhotoPreviewTask will run, so the flag is
        // cleared here to keep the shutter usable.
        if (!fragment.isTakingPhoto) {
            fragment.recordingStopping = false;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public boolean shutterLongPressed() {
        // Moment mode is switched on even when the press is refused below.
        PhotoViewer.getInstance().setMomentMode(true);
        if (fragment.recordingStopping
                || fragment.isTakingPhoto
                || fragment.cameraView == null
                || fragment.hasPhoto
                || !fragment.cameraReady) {
            return false;
        }
        // Without audio permission the system dialog is shown with request code 21 and no
        // recording starts; the user must press again.
        if (fragment.getParentActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            fragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 21);
            return false;
        }

        fragment.revertButton.setAlpha(0.0f);
        fragment.cancelButton.setAlpha(0.0f);
        fragment.recordedFile = AndroidUtilities.generateVideoPath();
        fragment.timeView.setVisibility(View.VISIBLE);
        fragment.timeView.setAlpha(1.0f);
        fragment.timeView.setText(""+"00:00");
        fragment.elapsedSeconds = 0;
        // The tick is only created here; RestartTimer, passed to recordVideo, schedules its first
        // run.
        fragment.timerTask = new TimerTick(this);

        // Orientation stays locked until resetRecordingUi, and the wake lock is released in
        // ThumbnailCallback.onFinishVideoRecording.
        AndroidUtilities.lockOrientation(this.fragment.getParentActivity());
        MomentMediaHelper.getInstance().acquireWakeLock();

        CameraController.getInstance().recordVideo(fragment.cameraView.getCameraSession(), fragment.recordedFile, new ThumbnailCallback(this), new RestartTimer(this), false);
        fragment.shutterButton.setState(ShutterButton.ShutterState.RECORDING, true);

        return true;
    }

    @Override
    public void shutterCancel() {
        // A stop already under way owns the file, so cancel does nothing then.
        if (fragment.recordingStopping) {
            return;
        }
        // Expects recordedFile to be set, as shutterLongPressed does before recording.
        fragment.recordedFile.delete();

        fragment.resetRecordingUi();
        CameraController.getInstance().stopVideoRecording(fragment.cameraView.getCameraSession(), true);
    }
}

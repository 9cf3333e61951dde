/*
 * Drives a capture button for a CameraAttachPopup, working directly on the popup's shared fields.
 * onRecordStart checks the preconditions and audio permission, hides the controls, starts the
 * one-second timer and begins video recording with callbacks for the thumbnail, the timer start
 * and errors. onRecordEnd either stops a running recording or takes a picture, and the picture's
 * completion opens PhotoViewer through onVideoFinished. Stopping goes through the popup's
 * restoreViews so that the timer and orientation lock are reset.
 */
package org.normebex.ui.components.ChatAttachView;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import android.annotation.SuppressLint;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.camera.CameraController;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.components.RecordButton;
import org.normebex.ui.ChatActivity;

class CaptureListener implements RecordButton.RecordListener {
    final CameraAttachPopup popup;
    final BaseFragment parentFragment;

    CaptureListener(CameraAttachPopup popup, BaseFragment parentFragment) {
        this.popup = popup;
        this.parentFragment = parentFragment;
    }

    /**
     * Ticks once a second while timerTick is set. For example, 75 seconds shows as 01:15. When
     * maxVideoSeconds is 60, the 60th tick stops the recording and does not schedule another tick.
     */
    private void onTimerTick() {
        if (popup.timerTick == null) {
            return;
        }
        popup.recordSeconds++;
        popup.timerView.setText(String.format("%02d:%02d", popup.recordSeconds / 60, popup.recordSeconds % 60));
        popup.captureButton.updateRecordTime(popup.recordSeconds, popup.maxVideoSeconds);
        if (popup.maxVideoSeconds != -1) {
            if (popup.recordSeconds >= popup.maxVideoSeconds) {
                popup.videoFinishing = true;
                popup.restoreViews();
                CameraController.getInstance().stopVideoRecording(popup.cameraView.getCameraSession(), false);
                popup.captureButton.setState(RecordButton.RecordState.DEFAULT, true);
            } else {
                AndroidUtilities.runOnUIThreadDelayed(popup.timerTick, 1000);
            }
        } else {
            AndroidUtilities.runOnUIThreadDelayed(popup.timerTick, 1000);
        }
    }

    /**
     * Handles the thumbnail callback from recordVideo. It opens the recorded file in PhotoViewer
     * with that bitmap as its thumbnail, and enables moment sending and editing first when moment
     * mode is on.
     */
    private void onPhotoTaken(Bitmap bitmap) {
        if (popup.outputFile == null || popup.parentFragment == null) {
            return;
        }
        PhotoViewer.getInstance().setParentActivity(popup.parentFragment.getParentActivity());
        if (popup.momentMode) {
            PhotoViewer.getInstance().prepareMomentMode();
            PhotoViewer.getInstance().setMomentSendEnabled(true);
            PhotoViewer.getInstance().setMomentEditEnabled(true);
        }
        popup.mediaList = new ArrayList<>();
        // The entry is built with the file path and true, and it becomes the first element that
        // the viewer's listener later passes to onMediaSelected.
        popup.mediaList.add(new MediaController.MediaEntry(0, 0, 0, popup.outputFile.getAbsolutePath(), 0, true));
        PhotoViewer.getInstance().openPhotoForSelect(popup.mediaList, 0, 2, new PhotoEditCloseListener(this, bitmap), popup.parentFragment instanceof ChatActivity ? (ChatActivity) popup.parentFragment : null);
    }

    /**
     * Called by recordVideo once recording has begun, to start the first tick.
     */
    private void scheduleTimerTick() {
        AndroidUtilities.runOnUIThreadDelayed(popup.timerTick, 1000);
    }

    /**
     * Restores the close button. If the button was still recording, the method stops the recording
     * and sets recordStopped so that the next onRecordEnd is swallowed.
     */
    private void onRecordingStopped() {
        if (popup.closeButton != null) {
            popup.closeButton.setVisibility(View.VISIBLE);
        }
        if (popup.captureButton.getState() == RecordButton.RecordState.RECORDING) {
            popup.restoreViews();
            CameraController.getInstance().stopVideoRecording(popup.cameraView.getCameraSession(), false);
            popup.captureButton.setState(RecordButton.RecordState.DEFAULT, true);
            popup.recordStopped = true;
        }
        popup.videoFinishing = false;
    }

    /**
     * Only error code 1 is acted on, by stopping on the UI thread. Other codes are ignored.
     */
    private void onCaptureError(int code) {
        if (code == 1) {
            AndroidUtilities.runOnUIThread((Runnable) () -> onRecordingStopped());
        }
    }

    /**
     * Runs when takePicture completes. It clears capturing, then opens the picture in PhotoViewer
     * with its EXIF rotation. An output file that is missing or empty is dropped and the finishing
     * flag cleared.
     */
    private void onVideoFinished(boolean sameTakePictureOrientation) {
        popup.capturing = false;
        if (popup.outputFile == null || popup.parentFragment == null) {
            popup.videoFinishing = false;
            return;
        }

        if (popup.outputFile.exists() && popup.outputFile.length() != 0) {
            PhotoViewer.getInstance().setParentActivity(popup.parentFragment.getParentActivity());
            popup.mediaList = new ArrayList<>();
            int orientation = popup.getPhotoRotation();
            popup.mediaList.add(new MediaController.MediaEntry(0, 0, 0, popup.outputFile.getAbsolutePath(), orientation, false));
            PhotoViewer.getInstance().setFromCamera(true);
            PhotoViewer.getInstance().openPhotoForSelect(popup.mediaList, 0, 2, new PhotoRotationListener(this, sameTakePictureOrientation), popup.parentFragment instanceof ChatActivity ? (ChatActivity) popup.parentFragment : null);
        } else {
            popup.videoFinishing = false;
            popup.outputFile = null;
            return;
        }
    }

    /**
     * Ignored while a stop is already finishing. Otherwise it deletes the partial file, restores
     * the controls and stops the recording with true.
     */
    @Override
    public void onCaptureCancelled() {
        popup.closeButton.setVisibility(View.VISIBLE);
        if (popup.videoFinishing) {
            return;
        }
        popup.outputFile.delete();
        popup.restoreViews();
        CameraController.getInstance().stopVideoRecording(popup.cameraView.getCameraSession(), true);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean onRecordStart() {
        // Refuses while recording is disabled, while a stop or picture is in progress, or without
        // an activity or camera view. Returning false leaves the button as it is.
        if (!popup.canRecord || popup.videoFinishing || popup.capturing || popup.parentFragment == null
                || popup.parentFragment.getParentActivity() == null || popup.cameraView == null) {
            return false;
        }
        // Without audio permission it asks for it with request code 21 and marks the request
        // pending, so onCaptureReleased only resets the button.
        if (popup.parentFragment.getParentActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            popup.audioPermissionPending = true;
            popup.parentFragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 21);
            return false;
        }

        if (popup.vibrator != null && popup.vibrator.hasVibrator()) {
            popup.vibrator.vibrate(50);
        }

        popup.closeButton.setVisibility(View.GONE);

        // Filters are turned off before recording: filter 0 is applied and the panels are toggled
        // closed.
        if (popup.cameraView.isFilterEnabled()) {
            popup.cameraView.applyFilter(0, false);
            popup.cameraView.setFilterViews(!popup.cameraView.isFilterEnabled(), popup.portraitFilterPanel, popup.landscapeFilterPanel, popup.landscape);
        }

        for (int i = 0; i < 2; i++) {
            popup.flashButtons[i].setAlpha(0.0f);
        }
        popup.shootButton.setAlpha(0.0f);
        popup.filterButton.setAlpha(0.0f);

        popup.outputFile = AndroidUtilities.generateVideoPath();
        popup.timerView.setAlpha(1.0f);
        popup.timerView.setText(String.format("%02d:%02d", 0, 0));
        popup.recordSeconds = 0;
        popup.captureButton.updateRecordTime(popup.recordSeconds, popup.maxVideoSeconds);
        popup.timerTick = () -> onTimerTick();
        // The orientation is locked for the length of the recording; restoreViews unlocks it.
        AndroidUtilities.lockOrientation(parentFragment.getParentActivity());
        CameraController.getInstance().recordVideo(popup.cameraView.getCameraSession(), popup.outputFile, bitmap -> onPhotoTaken(bitmap), () -> scheduleTimerTick(), code -> onCaptureError(code), false, popup.proximityNear);
        popup.captureButton.setState(RecordButton.RecordState.RECORDING, true);
        return true;
    }

    @Override
    public void onRecordEnd() {
        // Acts only when the camera is idle, no stop is pending and no error has just stopped
        // recording. A running recording is stopped; otherwise a picture is taken into a new file,
        // and capturing holds what takePicture returns.
        if (!popup.capturing && popup.cameraView != null && !popup.videoFinishing &&
                popup.cameraView.getCameraSession() != null && !popup.recordStopped) {
            popup.videoFinishing = true;
            if (popup.captureButton.getState() == RecordButton.RecordState.RECORDING) {
                popup.restoreViews();
                CameraController.getInstance().stopVideoRecording(popup.cameraView.getCameraSession(), false);
                popup.captureButton.setState(RecordButton.RecordState.DEFAULT, true);
            } else {
                popup.outputFile = AndroidUtilities.generatePicturePath();
                // If no picture path can be made, the finishing flag is cleared so the next press
                // can try again.
                if (popup.outputFile == null) {
                    popup.videoFinishing = false;
                    return;
                }
                boolean sameTakePictureOrientation = popup.cameraView.getCameraSession().isSameTakePictureOrientation();
                popup.capturing = CameraController.getInstance().takePicture(popup.outputFile, popup.landscape, popup.cameraView, popup.cameraView.getCameraSession(), () -> onVideoFinished(sameTakePictureOrientation));
            }
        } else if (popup.recordStopped) {
            popup.recordStopped = false;
        }
    }


}

/*
 * Handles PhotoViewer for a picture taken with takePicture. It sends the chosen entry to the
 * popup's delegate without edit info and dismisses the popup, and going back deletes the picture
 * and restarts the preview. It also decides whether the viewer auto-rotates.
 */
package org.normebex.ui.components.ChatAttachView;

import android.provider.Settings;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.VideoEditedInfo;
import org.normebex.messenger.camera.CameraController;
import org.normebex.ui.PhotoViewer;

class PhotoRotationListener extends PhotoViewer.PhotoViewerAdapter {
    final CaptureListener captureListener;
    final boolean sameTakePictureOrientation;

    PhotoRotationListener(CaptureListener captureListener, boolean sameTakePictureOrientation) {
        this.captureListener = captureListener;
        this.sameTakePictureOrientation = sameTakePictureOrientation;
    }

    @Override
    public void onPhotoSelected(int index, VideoEditedInfo editedInfo) {
        if (captureListener.popup.outputFile == null || captureListener.popup.parentFragment == null) {
            return;
        }
        AndroidUtilities.addMediaToGallery(captureListener.popup.outputFile.getAbsolutePath());
        if (captureListener.popup.callback != null) {
            MediaController.MediaEntry mediaEntry = (MediaController.MediaEntry) captureListener.popup.mediaList.get(0);
            captureListener.popup.callback.onMediaSelected(mediaEntry, null);
        }
        captureListener.popup.dismiss();
        captureListener.popup.outputFile = null;
    }

    @Override
    public void onPhotoClosed() {
        captureListener.popup.videoFinishing = false;
    }

    @Override
    public boolean isAutoRotationEnabled() {
        if (captureListener.popup.parentFragment == null || captureListener.popup.parentFragment.getParentActivity() == null) {
            return false;
        }
        int value = Settings.System.getInt(captureListener.popup.parentFragment.getParentActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        return sameTakePictureOrientation || value == 1;
    }

    @Override
    public boolean canUseCache() {
        return false;
    }

    /**
     * Clears the finishing flag so the next capture can start. If the camera is still open and a
     * file exists, the method deletes the picture and restarts the preview, and it consumes the
     * back press.
     */
    @Override
    public boolean onBackPressed() {
        captureListener.popup.videoFinishing = false;
        if (captureListener.popup.cameraOpened && captureListener.popup.cameraView != null && captureListener.popup.outputFile != null) {
            captureListener.popup.outputFile.delete();
            CameraController.getInstance().startPreview(captureListener.popup.cameraView.getCameraSession());
            captureListener.popup.outputFile = null;
        }
        return true;
    }
}

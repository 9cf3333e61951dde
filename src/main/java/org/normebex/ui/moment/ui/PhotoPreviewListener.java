/*
 * Viewer callbacks for a just-taken photo, acting on capture state held by the fragment reached
 * through task.listener. Backing out deletes the photo and restarts the preview, hiding the viewer
 * re-enables the shutter, and choosing the photo publishes it and closes the capture screen.
 */
package org.normebex.ui.moment.ui;

import android.provider.Settings;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.VideoEditedInfo;
import org.normebex.messenger.camera.CameraController;
import org.normebex.ui.PhotoViewer;

class PhotoPreviewListener extends PhotoViewer.PhotoViewerAdapter {
    final PhotoPreviewTask task;

    PhotoPreviewListener(final PhotoPreviewTask task) {
        this.task = task;
    }

    @Override
    public boolean scaleToFill() {
        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting reads as 0.
        int rotation = Settings.System.getInt(task.listener.fragment.getParentActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // The orientation flag was captured from the camera session when the shutter was clicked.
        return task.sameTakePictureOrientation || rotation == 1;
    }

    @Override
    public boolean allowCaption() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Clearing recordedFile here makes a later onPhotoSelected return without publishing
        // anything; the method returns true in every case.
        if (task.listener.fragment.cameraInitialized && task.listener.fragment.cameraView != null) {
            if (task.listener.fragment.recordedFile != null) {
                task.listener.fragment.recordedFile.delete();
                CameraController.getInstance().startPreview(task.listener.fragment.cameraView.getCameraSession());
                task.listener.fragment.recordedFile = null;
            }
        }
        return true;
    }

    @Override
    public void willHidePhotoViewer() {
        // Clears the flag shutterReleased set, so the shutter responds again.
        task.listener.fragment.recordingStopping = false;
    }

    @Override
    public void onPhotoSelected(int index, VideoEditedInfo videoEditedInfo) {
        if (task.listener.fragment.recordedFile == null) {
            return;
        }
        task.listener.fragment.finishFragment();

        String fileName = null;
        // PhotoPreviewTask put exactly one entry in this list; imagePath is preferred over path,
        // and fileName stays null when both are null.
        MediaController.MediaEntry entry = (MediaController.MediaEntry) task.listener.fragment.pendingMedia.get(0);

        if (entry.imagePath != null) {
            fileName = entry.imagePath;
        } else if (entry.path != null) {
            fileName = entry.path;
        }
        // The gallery gets the original capture file, while the notification carries the entry's
        // path.
        AndroidUtilities.addMediaToGallery(task.listener.fragment.recordedFile.getAbsolutePath());
        task.listener.fragment.getGlobalNotificationCenter().postNotificationName(NotificationCenter.momentPhotoCaptured, fileName);

        task.listener.fragment.updateCameraVisibility(false);
        task.listener.fragment.recordedFile = null;
    }
}

/*
 * Handles the end of a video recording started by ShutterListener. It releases the wake lock and
 * wraps recordedFile in a single video entry. Then, on the UI thread, it opens PhotoViewer with a
 * ThumbnailViewerListener carrying the thumbnail bitmap.
 */
package org.normebex.ui.moment.ui;

import android.graphics.Bitmap;

import android.app.Activity;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.camera.CameraController;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.moment.messenger.MomentMediaHelper;

class ThumbnailCallback implements CameraController.CameraRecordCallback {
    final ShutterListener listener;

    ThumbnailCallback(final ShutterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinishVideoRecording(final Bitmap thumb) {
        // Released before the null check, so the lock taken in shutterLongPressed is dropped even
        // when the file was already discarded.
        MomentMediaHelper.getInstance().releaseWakeLock();
        if (listener.fragment.recordedFile == null) {
            return;
        }
        listener.fragment.pendingMedia = new ArrayList<>();

        listener.fragment.pendingMedia.add(new MediaController.MediaEntry(0, 0, 0, listener.fragment.recordedFile.getAbsolutePath(), 0, true));
        // The bitmap travels through the lambda to ThumbnailViewerListener, which later hands it
        // to the viewer and stores it on the fragment.
        AndroidUtilities.runOnUIThread(() -> openPhotoViewer(thumb));
    }

    private void openPhotoViewer(final Bitmap thumb) {
        Activity activity = listener.fragment.getParentActivity();
        // recordingStopping is cleared first so shutterCancel does not return early. The file
        // is deleted and recording stopped.
        if (activity == null) {
            listener.fragment.recordingStopping = false;
            listener.shutterCancel();
            return;
        }
        PhotoViewer.getInstance().setParentActivity(activity);
        PhotoViewer.getInstance().prepareVideoPreview();
        PhotoViewer.getInstance().setMomentMode(true);
        PhotoViewer.getInstance().setFromCamera(true);
        PhotoViewer.getInstance().openPhotoForSelect(listener.fragment.pendingMedia, 0, 2,
                new ThumbnailViewerListener(this, thumb), null);
    }
}

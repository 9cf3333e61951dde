/*
 * Viewer callbacks for a just-recorded video, opened by ThumbnailCallback. Backing out deletes the
 * video and restarts the preview, and hiding the viewer clears recordingStopping. Supplying the
 * thumbnail stores it on the fragment. Choosing the video publishes file, thumbnail and length,
 * then closes the capture screen.
 */
package org.normebex.ui.moment.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.VideoEditedInfo;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.camera.CameraController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.PhotoViewer;

import androidx.annotation.RequiresApi;

class ThumbnailViewerListener extends PhotoViewer.PhotoViewerAdapter {
    final ThumbnailCallback callback;

    final Bitmap thumb;

    ThumbnailViewerListener(final ThumbnailCallback callback, final Bitmap thumb) {
        this.callback = callback;
        this.thumb = thumb;
    }

    @Override
    @RequiresApi(16)
    public boolean onBackPressed() {
        // Nothing is deleted when the camera was marked uninitialized or the view is gone; the
        // method returns true either way.
        if (callback.listener.fragment.cameraInitialized && callback.listener.fragment.cameraView != null) {
            if (callback.listener.fragment.recordedFile != null) {
                callback.listener.fragment.recordedFile.delete();
                CameraController.getInstance().startPreview(callback.listener.fragment.cameraView.getCameraSession());
                callback.listener.fragment.recordedFile = null;
                callback.listener.fragment.thumbnail = null;
            }
        }
        return true;
    }

    @Override
    public void willHidePhotoViewer() {
        // Clears the flag set when shutterReleased or TimerTick stopped the recording, so the
        // shutter responds again.
        callback.listener.fragment.recordingStopping = false;
    }


    @Override
    public Bitmap getThumbnail(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
        // The thumbnail is stored on the fragment. onPhotoSelected needs it non-null, so sending
        // works only after the viewer has requested it.
        callback.listener.fragment.thumbnail = thumb;
        return thumb;
    }

    @Override
    public void onPhotoSelected(int index, VideoEditedInfo videoEditedInfo) {
        // Each guard stops publishing: no file, no thumbnail supplied yet, the file gone from
        // disk, or an empty path.
        if (callback.listener.fragment.recordedFile == null || callback.listener.fragment.thumbnail == null || !callback.listener.fragment.recordedFile.exists() || TextUtils.isEmpty(callback.listener.fragment.recordedFile.getAbsolutePath())) {
            return;
        }
        AndroidUtilities.addMediaToGallery(callback.listener.fragment.recordedFile.getAbsolutePath());
        // elapsedSeconds is the whole-second count kept by TimerTick, for example 12 for a clip
        // stopped after twelve ticks.
        callback.listener.fragment.getGlobalNotificationCenter().postNotificationName(NotificationCenter.momentVideoCaptured, callback.listener.fragment.thumbnail, callback.listener.fragment.recordedFile.getAbsolutePath(), callback.listener.fragment.elapsedSeconds);
        callback.listener.fragment.finishFragment();
        callback.listener.fragment.updateCameraVisibility(false);
        // Both fields are cleared last, so a second selection finds recordedFile null and returns.
        callback.listener.fragment.recordedFile = null;
        callback.listener.fragment.thumbnail = null;
    }
}

/*
 * Handles PhotoViewer for a recorded video. It supplies the thumbnail taken from the recording,
 * sends the chosen entry to the popup's delegate and dismisses the popup. Going back discards the
 * file and restarts the preview.
 */
package org.normebex.ui.components.ChatAttachView;

import android.graphics.Bitmap;
import android.view.View;

import org.normebex.messenger.MediaController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.VideoEditedInfo;
import org.normebex.messenger.camera.CameraController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.PhotoViewer;

class PhotoEditCloseListener extends PhotoViewer.PhotoViewerAdapter {
    final CaptureListener captureListener;
    final Bitmap thumb;

    PhotoEditCloseListener(CaptureListener captureListener, Bitmap thumb) {
        this.captureListener = captureListener;
        this.thumb = thumb;
    }

    /**
     * Does nothing once outputFile or the fragment is gone. Otherwise it adds the file to the
     * gallery, passes the first media entry and the edit info to the delegate, and dismisses the
     * popup before clearing outputFile.
     */
    @Override
    public void onPhotoSelected(int index, VideoEditedInfo editedInfo) {
        if (captureListener.popup.outputFile == null || captureListener.popup.parentFragment == null) {
            return;
        }
        AndroidUtilities.addMediaToGallery(captureListener.popup.outputFile.getAbsolutePath());
        if (captureListener.popup.callback != null) {
            captureListener.popup.callback.onMediaSelected((MediaController.MediaEntry) captureListener.popup.mediaList.get(0), editedInfo);
        }
        captureListener.popup.dismiss();
        captureListener.popup.outputFile = null;
    }

    @Override
    public Bitmap getThumbnail(MessageObject messageObject, TLRPC.FileLocation location, int index) {
        return thumb;
    }

    @Override
    public void onPhotoClosed() {
        captureListener.popup.videoFinishing = false;
    }

    @Override
    public boolean canUseCache() {
        return false;
    }

    /**
     * Shows the close button again. If the camera is still open and a file exists, the method
     * deletes the file and restarts the preview so that another capture can be made. It consumes
     * the back press.
     */
    @Override
    public boolean onBackPressed() {
        captureListener.popup.closeButton.setVisibility(View.VISIBLE);
        if (captureListener.popup.cameraOpened && captureListener.popup.cameraView != null && captureListener.popup.outputFile != null) {
            captureListener.popup.outputFile.delete();
            CameraController.getInstance().startPreview(captureListener.popup.cameraView.getCameraSession());
            captureListener.popup.outputFile = null;
        }
        return true;
    }
}

/*
 * Runs after CameraController.takePicture has been asked to write the photo to recordedFile. It
 * clears the taking-photo flag, reads the image's EXIF rotation, wraps the file in a single-entry
 * pendingMedia list and opens it in PhotoViewer with a PhotoPreviewListener. The stored
 * orientation flag is for that listener's scaleToFill.
 */
package org.normebex.ui.moment.ui;

import android.media.ExifInterface;

import java.util.ArrayList;

import org.normebex.messenger.FileLog;
import org.normebex.messenger.MediaController;
import org.normebex.ui.PhotoViewer;

class PhotoPreviewTask implements Runnable {
    final ShutterListener listener;
    final boolean sameTakePictureOrientation;

    PhotoPreviewTask(final ShutterListener listener, final boolean sameTakePictureOrientation) {
        this.listener = listener;
        this.sameTakePictureOrientation = sameTakePictureOrientation;
    }

    @Override
    public void run() {
        // Cleared before the null check, so the shutter is usable again even when no file is
        // pending.
        listener.fragment.isTakingPhoto = false;
        if (listener.fragment.recordedFile == null) {
            return;
        }
        PhotoViewer.getInstance().setParentActivity(listener.fragment.getParentActivity());
        PhotoViewer.getInstance().setFromCamera(true);
        listener.fragment.pendingMedia = new ArrayList<>();
        int orientation = 0;
        try {
            ExifInterface ei = new ExifInterface(listener.fragment.recordedFile.getAbsolutePath());
            int exif = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Any EXIF value other than the three rotations, including a missing tag read as
            // ORIENTATION_NORMAL, leaves orientation at 0; ROTATE_270, for example, gives 270.
            switch (exif) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
        } catch (Exception e) {
            // An unreadable file is logged, and the photo is still shown with orientation 0.
            FileLog.error(e);
        }
        // The last argument is false here, while ThumbnailCallback passes true for its video
        // entry.
        listener.fragment.pendingMedia.add(new MediaController.MediaEntry(0, 0, 0, listener.fragment.recordedFile.getAbsolutePath(), orientation, false));
        PhotoViewer.getInstance().openPhotoForSelect(listener.fragment.pendingMedia, 0, 2, new PhotoPreviewListener(this), null);
        PhotoViewer.getInstance().setMomentSendEnabled(true);
    }
}

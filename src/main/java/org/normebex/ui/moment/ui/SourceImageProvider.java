/*
 * Gives MomentMediaViewer the window position, round radius, scale and current bitmap of one
 * BackupImageView. The viewer can then place a photo against that view. The index argument is
 * never read, so every index maps to the same image view.
 */
package org.normebex.ui.moment.ui;

import android.graphics.Bitmap;

import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.components.BackupImageView;

 class SourceImageProvider extends MomentMediaViewer.MediaViewerListener {

     private final MomentsSendActivity sendActivity;
     private final BackupImageView imageView;

    SourceImageProvider(MomentsSendActivity sendActivity, BackupImageView imageView){
        this.sendActivity = sendActivity;
        this.imageView = imageView;
    }

    @Override
    public MomentMediaViewer.MediaViewerPosition getPlaceForPhoto(int index) {
        // getLocationInWindow writes x into slot 0 and y into slot 1, in window pixels, read fresh
        // on each call.
        int[] location = new int[2];
        imageView.getLocationInWindow(location);
        MomentMediaViewer.MediaViewerPosition mediaViewerPosition = new MomentMediaViewer.MediaViewerPosition();
        mediaViewerPosition.viewX = location[0];
        mediaViewerPosition.viewY = location[1];
        mediaViewerPosition.parentView = imageView;
        BackupImageView backupImageView = imageView;
        mediaViewerPosition.imageReceiver = backupImageView.getImageReceiver();
        // The thumbnail is whatever bitmap the view's image receiver holds at call time, the same
        // one getThumbForPhoto returns.
        mediaViewerPosition.thumb = mediaViewerPosition.imageReceiver.getBitmap();
        mediaViewerPosition.size = -1;
        mediaViewerPosition.radius = imageView.getRoundRadius();
        // Only the X scale is read, so a view scaled unevenly reports just its horizontal factor.
        mediaViewerPosition.scale = imageView.getScaleX();
        return mediaViewerPosition;
    }

    @Override
    public Bitmap getThumbForPhoto(int index) {
        return imageView.getImageReceiver().getBitmap();
    }

}

/*
 * Gives the moment media viewer where each tapped image sits on screen and its thumbnail, for the
 * open and close transitions, and opens the file menu for a photo. It holds the item listener, the
 * photo list and the matching image views by index.
 */
package org.normebex.ui.moment.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;

class MomentMediaProvider extends MomentMediaViewer.MediaViewerListener {

    final MomentItemListener itemListener;
    final ArrayList photos;
    final List imageViews;


    MomentMediaProvider(MomentItemListener a,ArrayList file,List views){
        itemListener = a;
        photos = file;
        imageViews = views;
    }

    @Override
    public void willHidePhotoViewer() {
        itemListener.fragment.onMediaViewerClosed();
    }

    /**
     * Screen position, receiver, thumbnail, corner radius and scale of the image view at index;
     * null when there is no view for that index.
     */
    @Override
    public MomentMediaViewer.MediaViewerPosition getPlaceForPhoto(int index) {
        // Photos may outnumber views, e.g. when a row shows fewer images than it has files.
        if(index >= imageViews.size()){
            return null;
        }
        int[] coords = new int[2];
        BackupImageView imageView = (BackupImageView) imageViews.get(index);
            imageView.getLocationInWindow(coords);
        MomentMediaViewer.MediaViewerPosition object = new MomentMediaViewer.MediaViewerPosition();
            object.viewX = coords[0];
        object.viewY = coords[1];
        object.parentView = imageView;
            object.imageReceiver = imageView.getImageReceiver();
            object.thumb = object.imageReceiver.getBitmap();
            object.size = -1;
            object.radius = imageView.getRoundRadius();
            object.scale = imageView.getScaleX();
        return object;
    }

    /**
     * Thumbnail from the image view when it has one; otherwise the controller loads one for the
     * photo at index.
     */
    @Override
    public Bitmap getThumbForPhoto(int index) {
        Bitmap bitmap = null;
        if (index >= 0 && index < imageViews.size()) {
            BackupImageView imageView = (BackupImageView) imageViews.get(index);
        bitmap = imageView.getImageReceiver().getBitmap();
    }
        if (bitmap == null) {
            bitmap = itemListener.fragment.getMomentsController().loadThumbnail((MomentFileDM) photos.get(index));
    }
        return bitmap;
    }

    /**
     * No close action is passed here, unlike the menu opened from the feed.
     */
    @Override
    public void onMenuRequested(int index) {
        MomentFileDM model = (MomentFileDM) photos.get(index);
            MomentMediaHelper.getInstance().showMomentFileMenu(model,itemListener.context,itemListener.fragment,null);
    }

}

/*
 * Links the moment media viewer to the thumbnails of one moment. fileList and imageViews are
 * parallel lists read with the viewer's photo index, so entry i of each must describe the same
 * file. The viewer asks it for each thumbnail's window position, bitmap, corner radius and scale,
 * and for the file menu. When the viewer is about to hide, it tells the fragment to stop video.
 */
package org.normebex.ui.moment.ui;

import android.graphics.Bitmap;

import java.util.List;

import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;

class MediaViewerCallback extends MomentMediaViewer.MediaViewerListener {
    final MomentListListener listener;
    final List fileList;
    final List imageViews;

    MediaViewerCallback(MomentListListener listener, List fileList, List imageViews) {
        this.listener = listener;
        this.fileList = fileList;
        this.imageViews = imageViews;
    }

    @Override
    public void willHidePhotoViewer() {
        listener.fragment.stopVideo();
    }

    @Override
    public void onMenuRequested(int index) {
        // The menu is opened with no completion callback, unlike the one opened from the list.
        MomentFileDM fileBean = (MomentFileDM) fileList.get(index);
        MomentMediaHelper.getInstance().showMomentFileMenu(fileBean, listener.context, listener.fragment, null);
    }

    @Override
    public MomentMediaViewer.MediaViewerPosition getPlaceForPhoto(int index) {
        int[] coords3 = new int[2];
        BackupImageView v = (BackupImageView) imageViews.get(index);

        // Window coordinates are used, so the position does not depend on the scroll offsets of
        // the containers between the thumbnail and the window.
        v.getLocationInWindow(coords3);
        MomentMediaViewer.MediaViewerPosition toPosition = new MomentMediaViewer.MediaViewerPosition();
        toPosition.viewX = coords3[0];
        toPosition.viewY = coords3[1];
        toPosition.parentView = v;
        toPosition.imageReceiver = v.getImageReceiver();
        toPosition.thumb = toPosition.imageReceiver.getBitmap();
        toPosition.size = -1;
        toPosition.radius = v.getRoundRadius();
        toPosition.scale = v.getScaleX();
        return toPosition;
    }

    @Override
    public Bitmap getThumbForPhoto(int index) {
        BackupImageView v = (BackupImageView) imageViews.get(index);
        return v.getImageReceiver().getBitmap();
    }
}

/*
 * Adapter delegate for the detail list that forwards row events. Comment actions go to the
 * fragment's showCommentBar. Image taps open the shared media viewer in moment mode over the
 * tapped files. Media taps open the file menu.
 */
package org.normebex.ui.moment.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.messenger.video.VideoOverlay;
import org.normebex.ui.moment.model.CommentAction;
import org.normebex.ui.moment.viewholder.MomentAdapter;

class MomentListListener implements MomentAdapter.MomentAdapterDelegate {
    final MomentDetailFragment fragment;
    final Context context;

    MomentListListener(MomentDetailFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onCommentAction(int show, CommentAction commentAction) {
        fragment.showCommentBar(show, commentAction);
    }

    @Override
    public void onImagesClick(List<BackupImageView> views, List<MomentFileDM> fileList, int index) {
        MomentMediaViewer.getInstance().setMomentMode(true);
        MomentMediaViewer.getInstance().setClosingEnabled(true);
        MomentMediaViewer.getInstance().setParentActivity(fragment.getParentActivity());
        // Hides the viewer's bottom bar when it has one.
        View view = MomentMediaViewer.getInstance().getBottomBar();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // fileList must be an ArrayList at runtime for the cast. The callback gets both lists, so
        // the viewer's index selects the matching thumbnail view.
        MomentMediaViewer.getInstance().openMedia((ArrayList<MomentFileDM>) fileList, index, new MediaViewerCallback(this, fileList, views));
    }

    @Override
    public void onMediaClick(MomentFileDM fileBean) {
        // When the menu finishes, the video overlay is dismissed without animation.
        MomentMediaHelper.getInstance().showMomentFileMenu(fileBean, context, fragment, MomentListListener::stopVideo);
    }

    private static void stopVideo() {
        VideoOverlay.getInstance().dismissAnimated(false);
    }
}

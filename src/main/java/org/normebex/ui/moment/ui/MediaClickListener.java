/*
 * Turns taps on one album row into either that moment's detail screen or the shared media viewer.
 * For a media tap it rebuilds a flat list of every viewable file in the album and finds the tapped
 * file in it. It then prepares the viewer's bottom bar and opens the viewer at that index. A
 * MediaViewerListener receives the lists and keeps reading and replacing them while the viewer is
 * open.
 */
package org.normebex.ui.moment.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.cells.MomentMediaCell;
import org.normebex.ui.moment.componets.MomentActionView;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;

class MediaClickListener implements MomentMediaCell.OnMediaClickListener {
    /**
     * The adapter's flat media list and the files taken from it, kept index for index.
     * findIndexOfFile replaces both, and so does the viewer listener's deleteMoment.
     */
    List<MomentAlbumActivity.AlbumAdapter.MediaItem> items;
    ArrayList<MomentFileDM> mediaFiles;
    final int position;
    final MomentAlbumActivity.AlbumAdapter adapter;

    /**
     * Rebuilds items and mediaFiles, then returns the index of the last entry whose file key
     * equals fileId, or 0 when none does. Example: keys A, B, A with fileId A give 2.
     */
    final int findIndexOfFile(String fileId) {
        int target = 0;
        items = adapter.buildMediaItems();
        mediaFiles = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            MomentAlbumActivity.AlbumAdapter.MediaItem mediaItem = items.get(i);
            mediaFiles.add(mediaItem.momentFile);
            if (mediaItem.momentFile.getFileKey().equals(fileId)) {
                target = i;
            }
        }
        return target;
    }

    MediaClickListener(MomentAlbumActivity.AlbumAdapter ownerAdapter, int clickPosition) {
        adapter = ownerAdapter;
        position = clickPosition;
    }

    @Override
    public void onDetailClick() {
        adapter.openMomentDetail(position);
    }

    @Override
    public void onMediaClick(BackupImageView imageView, String localFileKey) {
        // Without a tapped image there is nothing to animate from, so the tap opens the moment's
        // detail screen instead.
        if (imageView == null) {
            adapter.openMomentDetail(position);
            return;
        }
        // Must run before openMedia, which is handed the mediaFiles list this call rebuilds.
        int clickIndex = findIndexOfFile(localFileKey);
        MomentActionView actionView = adapter.createBottomLayout();
        MomentMediaViewer.getInstance().setParentActivity(adapter.activity.getParentActivity());
        MomentMediaViewer.getInstance().setActionsEnabled(true);
        MomentMediaViewer.getInstance().setSwipeEnabled(true);
        View rootView = MomentMediaViewer.getInstance().getBottomBar();
        if (rootView != null) rootView.setVisibility(View.VISIBLE);
        MomentMediaViewer.getInstance().setBottomLayout(actionView, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));

        MomentMediaViewer.getInstance().openMedia(mediaFiles, clickIndex,
                new MediaViewerListener(this, imageView, clickIndex, actionView, localFileKey));
    }
}

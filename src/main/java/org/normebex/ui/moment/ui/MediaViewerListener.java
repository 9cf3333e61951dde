/*
 * Answers the media viewer's callbacks for an album opened by MediaClickListener, reading and
 * replacing that listener's items and mediaFiles lists, whose indices match the viewer's. As the
 * viewer moves to an item it scrolls the album to the owning moment and rebinds the bottom bar and
 * titles. At the last file it asks the activity for another page, then rebuilds the lists and
 * hands them back to the viewer. It also supplies the opening animation's start position and
 * thumbnails, and runs the per-item save, share and delete menu.
 */
package org.normebex.ui.moment.ui;


import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.MomentCommentFragment;
import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.moment.componets.MomentActionView;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

class MediaViewerListener extends MomentMediaViewer.MediaViewerListener {
    final MediaClickListener clickListener;
    final BackupImageView imageView;
    /**
     * Index in mediaFiles of the tapped file; only this index gets an animation start position in
     * getPlaceForPhoto.
     */
    final int clickIndex;
    final MomentActionView bottomLayout;
    /**
     * Key of the tapped file, passed to refreshViewer when a later page arrives.
     */
    final String fid;

    MediaViewerListener(MediaClickListener ownerListener, BackupImageView clickedImageView,
                        int mediaIndex, MomentActionView bottomActionView, String fileId) {
        super();
        clickListener = ownerListener;
        imageView = clickedImageView;
        clickIndex = mediaIndex;
        bottomLayout = bottomActionView;
        fid = fileId;
    }

    public static Unit noopAction() { return null; }
    public static Unit noopError(Exception e) { return null; }
    private static Unit swallowError(Exception e) {return null;}
    private static Unit skipResult() {return null;}

    /**
     * The returned index is not used; the call only rebuilds the owner's lists from the current
     * moments. The viewer is then reset to index, which still points at the same item because new
     * pages are appended after the existing moments.
     */
    private void refreshViewer(String fileId, int index) {
        clickListener.findIndexOfFile(fileId);
        AndroidUtilities.runOnUIThread(() ->
                showViewerAt(index));
    }

    private void onMediaLoaded(String fileId, int clickIndex, List<MomentDM> moments) {
        // An empty page turns hasMorePages off, so reaching the last file again asks for nothing;
        // any other page turns it back on.
        clickListener.adapter.hasMorePages = moments.size() == 0 ? false : true;
        // Posted, so the rebuild runs after MOMENTS_LOADED has appended the page.
        AndroidUtilities.runOnUIThread(() -> refreshViewer(fileId, clickIndex));
    }

    @Override
    public void willSwitchFromPhoto(int i) {
        // Indices past items are ignored, leaving the bar and titles as they were.
        if (i >= clickListener.items.size()) {
            return;
        }
        MomentAlbumActivity.AlbumAdapter.MediaItem mediaItem = clickListener.items.get(i);
        // The row for moments[j] sits at adapter position j + 2, after the header and the add row;
        // -1 means the moment is no longer in the list, and then nothing scrolls.
        int mappedPosition = -1;
        for (int j = 0; j < clickListener.adapter.activity.moments.size(); j++) {
            if (clickListener.adapter.activity.moments.get(j).getMid() == mediaItem.momentDM.getMid()) {
                mappedPosition = j + 2;
                break;
            }
        }

        if (mappedPosition != -1 && clickListener.adapter.activity.layoutManager != null) {
            clickListener.adapter.activity.layoutManager.smoothScrollToPosition(
                    clickListener.adapter.activity.list, null, mappedPosition);
        }
        MomentFileDM fileDM = mediaItem.momentFile;
        MomentDM dm = mediaItem.momentDM;
        // Rebound on every switch so the jump and the bar's actions refer to the moment now shown.
        bottomLayout.setJumpToDetailListener(() -> openMomentAfterClose(dm));
        bottomLayout.bind(dm);
        String title = MomentMediaHelper.getInstance().formatYmd(dm.getPostTime());
        String subtitle;
        if (fileDM.isVideo()) {
            subtitle = LocaleController.getString("video", R.string.Videos);
        } else if (fileDM.isAudio()) {
            subtitle = LocaleController.getString("audio", R.string.RecordAudio);
        } else {
            // Photos show their place within their moment: mediaIndex 2 in a five-file moment
            // reads as 3 of 5.
            subtitle = LocaleController.getFormatString("Of", R.string.Of, mediaItem.mediaIndex + 1, mediaItem.totalCount);
        }
        MomentMediaViewer.getInstance().setTitles(title, subtitle);

        // Fires only on the last file: with 12 files, at i = 11. The flag is cleared before the
        // request so further switches there do not start a second load; onMediaLoaded sets it
        // again from the page size.
        if (clickListener.mediaFiles.size() - i == 1 && clickListener.adapter.hasMorePages) {
            clickListener.adapter.hasMorePages = false;
            clickListener.adapter.activity.loadMoreMomentsThen(l -> onMediaLoaded(fid, i, l));
        }
        Log.i("MomentAlbum", new StringBuilder("index:").append(i).append(", size:").append(clickListener.mediaFiles.size()).toString());
    }

    @Override
    public void willHidePhotoViewer() {
        clickListener.adapter.activity.hideKeyboard();

    }

    @Override
    public MomentMediaViewer.MediaViewerPosition getPlaceForPhoto(int index) {
        Rect bounds = new Rect();
        // Only the tapped index, and only while its thumbnail is visible on screen, gets a start
        // position; any other index gets null.
        if (imageView.getGlobalVisibleRect(bounds) && index == clickIndex) {
            int[] coords = new int[2];
            MomentMediaViewer.MediaViewerPosition pos = new MomentMediaViewer.MediaViewerPosition();
            imageView.getLocationInWindow(coords);
            pos.viewX = coords[0];
            pos.viewY = coords[1] - 0;
            pos.parentView = imageView;
            pos.imageReceiver = imageView.getImageReceiver();
            pos.radius = imageView.getImageReceiver().getRoundRadius();
            pos.size = -1;
            pos.scale = imageView.getScaleX();
            return pos;
        }
        return null;
    }

    @Override
    public Bitmap getThumbForPhoto(int i) {
        // Out-of-range indices give null instead of throwing; other thumbnails come from the
        // moments controller's bitmap cache.
        if (i < 0 || i >= clickListener.mediaFiles.size()) return null;
        MomentFileDM file = clickListener.mediaFiles.get(i);
        return clickListener.adapter.activity.getMomentsController().getCachedBitmap(file);
    }

    @Override
    public boolean canSave() {
        return false;
    }

    @Override
    public boolean canShare() {
        return false;
    }

    /**
     * Runs as the storage permission callback. It repeats the save that onMenuAction performs when
     * permission is already held, and shows the loading dialog only when saveToGallery reports
     * success.
     */
    private void showFileAfterPermission(File file, int permissionCode, String[] permissions,
                                            int[] grantResults) {
        if (MomentMediaHelper.getInstance().saveToGallery(file)) {
            LoadingDialog loadingDialog =
                    new LoadingDialog(clickListener.adapter.activity.getParentActivity());
            clickListener.adapter.activity.showDialog(loadingDialog);
            loadingDialog.restartAnimation();
        }
    }

    /**
     * Handles the option picked in the media menu. 0 saves the file to the gallery, 1 shares it,
     * and 2 asks before deleting the whole moment; any other index does nothing. When
     * getFileIfExist returns null, saving shows a dialog asking the user to download first.
     */
    private void onMenuAction(MomentAlbumActivity.AlbumAdapter.MediaItem mediaItem, int index, View v, int selectedIndex) {

        File file = mediaItem.momentFile.getFileIfExist();
        clickListener.adapter.activity.hideKeyboard();
        switch (selectedIndex) {
            case 0:
                if (file != null) {
                    // A true result lets the save run right away. Otherwise this method returns,
                    // and showFileAfterPermission does the save once the request with code 153 is
                    // answered.
                    if (AndroidUtilities.checkStoragePermission(clickListener.adapter.activity, 153,
                            (permissionCode, pps, raw) -> showFileAfterPermission(file, permissionCode, pps, raw))) {
                        if (MomentMediaHelper.getInstance().saveToGallery(file)) {
                            LoadingDialog loadingDialog =
                                    new LoadingDialog(clickListener.adapter.activity.getParentActivity());
                            clickListener.adapter.activity.showDialog(loadingDialog);
                            loadingDialog.restartAnimation();
                        }
                    } else {
                        return;
                    }
                } else {
                    AlertDialog2.Builder builder = new AlertDialog2.Builder(clickListener.adapter.context);
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                    builder.setMessage(LocaleController.getString("PleaseDownload", R.string.PleaseDownload));
                    builder.show();
                }

                return;
            case 1:
                MomentMediaViewer.getInstance().setSaveEnabled(false);
                MomentMediaHelper.getInstance().share(
                        clickListener.adapter.activity,
                        mediaItem.momentFile,
                        clickListener.adapter.context, file);
                return;
            case 2:
                AlertDialog2.Builder builder =
                        new AlertDialog2.Builder(clickListener.adapter.activity.getParentActivity());
                builder.setTitle("ExampleChat");
                builder.setMessage(LocaleController.getString("AreSureDelete", R.string.AreSureDelete));
                // Deletion runs only from the dialog's positive button; cancelling leaves
                // everything as it was.
                builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete), (di, i) -> deleteMoment(index, di, i));
                builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                clickListener.adapter.activity.showDialog(builder.create());
                break;
            default:
                break;
        }
    }

    /**
     * Removes the moment that owns items[index] from the activity's list and rebuilds items and
     * mediaFiles the same way findIndexOfFile does. It then refreshes the album, posts
     * MOMENT_DELETED and asks the controller to delete the moment. Finally it moves the viewer to
     * the same index in the shorter list. Every file of that moment leaves the viewer, not only
     * the one shown.
     */
    private void deleteMoment(int index, DialogInterface dialog, int which) {
        long momentMid = clickListener.items.get(index).momentDM.getMid();
        int foundIndex = -1;
        // The loop does not stop at the first hit, so the last matching position is removed; -1
        // leaves everything untouched.
        for (int j = 0; j < clickListener.adapter.activity.moments.size(); j++) {
            if (clickListener.adapter.activity.moments.get(j).getMid() == momentMid) {
                foundIndex = j;
            }
        }
        if (foundIndex != -1) {
            /* update rv */
            clickListener.adapter.activity.moments.remove(foundIndex);
            clickListener.items = clickListener.adapter.buildMediaItems();
            clickListener.mediaFiles = new ArrayList<>();
            for (int j = 0; j < clickListener.items.size(); j++) {
                clickListener.mediaFiles.add(clickListener.items.get(j).momentFile);
            }
            clickListener.adapter.activity.adapter.notifyDataSetChanged();
            // The moment is already out of moments, so the activity's own MOMENT_DELETED handler
            // finds nothing more to remove.
            clickListener.adapter.activity.getNotificationCenter().postNotification(NotificationCenter.MOMENT_DELETED, momentMid);
            clickListener.adapter.activity.getMomentsController().deleteMoment(momentMid, new MomentCommentFragment(), new ExceptionIgnorer());
            /* update mediaviewer */
            MomentMediaViewer.getInstance().updateMedia(clickListener.mediaFiles, index);
        }
    }

    @Override
    public void onMenuRequested(int index) {
        MomentAlbumActivity.AlbumAdapter.MediaItem mediaItem = clickListener.items.get(index);
        // Audio files open no menu. The final argument passed below is true only when the moment's
        // uid matches the signed-in client user id.
        if (mediaItem.momentFile.isAudio()) return;
        MomentMediaHelper.getInstance().showMediaOptions(
                mediaItem.momentFile,
                clickListener.adapter.context,
                clickListener.adapter.activity,
                (v, i) -> onMenuAction(mediaItem, index, v, i),
                clickListener.items.get(index).momentDM.getUid() == clickListener.adapter.activity.getUserConfig().getClientUserId());
    }

    private void openMomentAfterClose(MomentDM dm) {
        MomentMediaViewer.getInstance().setSaveEnabled(false);
        Bundle args = new Bundle();
        args.putLong("mid", dm.getMid());
        // The uid is narrowed from long to int for the detail screen's arguments.
        args.putInt("uid", (int) dm.getUid());
        clickListener.adapter.activity.presentFragment(new MomentDetailFragment(args));
    }

    private void showViewerAt(int clickIndex) {
        MomentMediaViewer.getInstance().updateMedia(clickListener.mediaFiles, clickIndex);
    }
}

/*
 * Shows one album's photos in a four-column grid and toggles picks on tap. The selection lives in
 * objects the caller owns (the id map, the path map and the ordered list), so the caller sees
 * every pick at once, while selectedIds mirrors the picked ids for the grid's check marks. Each
 * toggle redraws the grid, updates the bottom bar's count of photos plus paths and tells the
 * listener. Cancel and Send report the end with cancelled true or false and close the screen.
 */
package org.normebex.ui.moment.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.Adapters.androidx.MediaGridAdapter;
import org.normebex.ui.Cells.MediaCell;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.PhotoBottomBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The photos of one gallery album, to pick from. The picks go straight into the maps and list the
 * album picker hands in (keyed by image id, numbered in the order picked), up to nine moment
 * pictures less the "currentSize" already chosen; a single-photo picker finishes at the first pick.
 */
public class PhotoSelectionFragment extends BaseFragment {

    public interface PhotoSelectionListener {
        void onSelectionChanged();

        void onSelectionFinished(boolean cancelled);
    }

    /**
     * The total of moment pictures; limit() subtracts what the caller already holds.
     */
    private static final int MAX_PHOTOS = 9;

    private final int type;
    private final MediaController.AlbumEntry album;
    private final HashMap<Integer, MediaController.MediaEntry> selectedPhotos;
    private final HashMap<String, MediaController.PhotoEntry> selectedPaths;
    private final boolean singlePhoto;
    private final List<MediaController.MediaEntry> selectedPhotoList;
    /**
     * Image ids in pick order, seeded from selectedPhotoList so that photos picked earlier show
     * checked when the grid opens.
     */
    private final ArrayList<Integer> selectedIds = new ArrayList<>();
    private PhotoSelectionListener listener;
    private PhotoBottomBar bottomBar;
    private MediaGridAdapter adapter;

    public PhotoSelectionFragment(int type, MediaController.AlbumEntry album, HashMap<Integer, MediaController.MediaEntry> selectedPhotos,
                                  HashMap<String, MediaController.PhotoEntry> selectedPaths, ArrayList<MediaController.PhotoEntry> recentPhotos,
                                  boolean singlePhoto, boolean allowCaption, ChatActivity chatActivity, List<MediaController.MediaEntry> selectedPhotoList) {
        this.type = type;
        this.album = album;
        this.selectedPhotos = selectedPhotos;
        this.selectedPaths = selectedPaths;
        this.singlePhoto = singlePhoto;
        this.selectedPhotoList = selectedPhotoList;
        for (MediaController.MediaEntry entry : selectedPhotoList) {
            selectedIds.add(entry.imageId);
        }
    }

    public void setSelectionListener(PhotoSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Room left for new picks: with "currentSize" 3 this is 9 - 3 = 6, and without arguments it is
     * the full 9. It can be zero or less, and then every new pick is refused.
     */
    private int limit() {
        Bundle arguments = getArguments();
        int current = arguments != null ? arguments.getInt("currentSize") : 0;
        return MAX_PHOTOS - current;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackgroundColor(0xff333333);
        actionBar.setTitleColor(0xffffffff);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(album != null ? album.bucketName : LocaleController.getString("Gallery", R.string.Gallery));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(0xff000000);
        fragmentView = frameLayout;

        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new MediaGridAdapter() {
            @Override
            public void onCellSelected(MediaCell cell, MediaController.MediaEntry entry) {
                toggle(entry);
            }

            @Override
            public void onItemSelected(int position, MediaController.MediaEntry entry) {
                toggle(entry);
            }
        };
        adapter.setCheckStyle(1);
        adapter.setSelected(selectedIds);
        adapter.setAlbum(album);
        grid.setAdapter(adapter);
        // The 48 bottom margin leaves a strip for the 48-tall bottom bar, so the bar doesn't cover
        // the last row.
        frameLayout.addView(grid, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 0, 0, 48));

        bottomBar = new PhotoBottomBar(context, true);
        frameLayout.addView(bottomBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM));
        bottomBar.cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelectionFinished(true);
            }
            finishFragment();
        });
        bottomBar.sendButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelectionFinished(false);
            }
            finishFragment();
        });
        // Paths are counted too, so the bar shows the whole selection and not only the id map.
        bottomBar.setSelectedCount(selectedPhotos.size() + selectedPaths.size(), true);
        return fragmentView;
    }

    private void toggle(MediaController.MediaEntry entry) {
        // A photo already in the id map is unpicked; this branch has no limit check, so unpicking
        // is always allowed.
        if (selectedPhotos.containsKey(entry.imageId)) {
            selectedPhotos.remove(entry.imageId);
            selectedPhotoList.remove(entry);
            // Integer.valueOf makes this a removal by value; remove(int) would treat the id as a
            // list index.
            selectedIds.remove(Integer.valueOf(entry.imageId));
        } else {
            // Paths count against the same cap as photos. Example: with a limit of 6, 4 photos and
            // 2 paths give 6 >= 6, so the toast shows and nothing changes; a single-photo picker
            // refuses once one item is held.
            if (selectedPhotos.size() + selectedPaths.size() >= (singlePhoto ? 1 : limit())) {
                AndroidUtilities.showToast(LocaleController.formatString("MaxPhotosSelect", R.string.MaxPhotosSelect, singlePhoto ? 1 : limit()));
                return;
            }
            // The pick time is stamped on the entry so that picks can be put in the order they
            // were made.
            entry.addTime = System.currentTimeMillis();
            selectedPhotos.put(entry.imageId, entry);
            selectedPhotoList.add(entry);
            selectedIds.add(entry.imageId);
        }
        adapter.notifyDataSetChanged();
        if (bottomBar != null) {
            bottomBar.setSelectedCount(selectedPhotos.size() + selectedPaths.size(), true);
        }
        if (listener != null) {
            listener.onSelectionChanged();
            // A single-photo picker finishes at its first pick and reports a send, but only when a
            // listener is set; without one the screen stays open.
            if (singlePhoto && !selectedPhotos.isEmpty()) {
                listener.onSelectionFinished(false);
                finishFragment();
            }
        }
    }
}

/*
 * Gallery album picker screen. onFragmentCreate requests the device albums under this fragment's
 * classGuid and registers for album, recent-media and close notifications. When the matching
 * albumsDidLoad arrives, the albums are stored, photos that fail MomentMediaHelper.checkPhotoFile
 * are dropped, and a grid of album rows is refreshed, with columnCount set by screen rotation.
 * Tapping an album opens a PhotoSelectionFragment that receives the same selectedPhotos,
 * selectedPaths and selectedPhotoList objects, so selections made there are read here directly.
 * The send button or a finished selection runs finishSelection, which collects everything into
 * parallel lists for the delegate. Nothing is delivered unless setDelegate was called first.
 */
package org.normebex.ui.moment.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.AlbumRowCell;
import org.normebex.ui.Cells.PickerTypeCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.components.EmptyFolderView;
import org.normebex.ui.components.PhotoBottomBar;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.ListViewHelper;
import org.normebex.ui.moment.messenger.MomentMediaHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class PhotoAlbumPicker extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private static final String TAG = "PhotoAlbumPickerActivit";
    /**
     * While null, the send path and the menu item with id 1 do nothing.
     */
    private PhotoAlbumPickerListener delegate;
    /**
     * Covers the list while albums have not arrived or are empty, showing an EmptyFolderView in
     * its center.
     */
    private FrameLayout hiddenLayout;
    private RecyclerListView recyclerView;
    private PhotoAlbumAdapter adapter;
    private PhotoBottomBar bottomBar;
    private TextView emptyView;
    private boolean singlePhoto;
    private boolean allowGifs;
    private boolean allowCaption;
    private ChatActivity chatActivity;
    /**
     * Read from the "currentSize" argument and forwarded unchanged to each PhotoSelectionFragment.
     */
    private int currentSize;
    /**
     * Albums per grid row: 2 by default, or 4 on a non-tablet in landscape rotation.
     */
    private int columnCount = 2;
    /**
     * Set in onFragmentCreate before the album request and cleared when the matching albumsDidLoad
     * is handled. createView uses it to choose between hiddenLayout and the empty view.
     */
    private boolean isWaitingForData = false;
    /**
     * Set once finishSelection passes its checks. While true, later finishSelection calls return
     * at once, so the delegate receives a single batch.
     */
    private boolean isLoading;
    private ArrayList<MediaController.AlbumEntry> albums = null;
    /**
     * Selected media keyed by integer id. It is shared by reference with every
     * PhotoSelectionFragment this picker opens.
     */
    private HashMap<Integer, MediaController.MediaEntry> selectedPhotos = new HashMap<>();
    private List<MediaController.MediaEntry> selectedPhotoList = new ArrayList<>();
    /**
     * Selected entries keyed by string. Their count is added to selectedPhotos' count for the
     * bottom bar.
     */
    private HashMap<String, MediaController.PhotoEntry> selectedPaths = new HashMap<>();
    /**
     * Maps a recent entry's key to its object so finishSelection can find an existing entry and
     * move it instead of adding a duplicate.
     */
    private HashMap<String, MediaController.PhotoEntry> recentImageMap = new HashMap<>();
    private HashMap<String, MediaController.PhotoEntry> recentVideoMap = new HashMap<>();
    private ArrayList<MediaController.PhotoEntry> recentImages = new ArrayList<>();
    private ArrayList<MediaController.PhotoEntry> recentVideos = new ArrayList<>();
    /**
     * Ascending addTime values, built by insertAddTime during one finishSelection and cleared at
     * its start.
     */
    private List<Long> addTimes = new ArrayList<>();

    public PhotoAlbumPicker(boolean singlePhoto, boolean allowGifs, boolean allowCaption, ChatActivity chatActivity) {
        super();
        this.chatActivity = chatActivity;
        this.singlePhoto = singlePhoto;
        this.allowGifs = allowGifs;
        this.allowCaption = allowCaption;
    }

    /**
     * Removes rejected photos in place from each album's own list. Because of that removal, the
     * index is stepped back: with [a, b, c] and b rejected at j=1, c shifts to index 1, and j--
     * makes the loop check index 1 again instead of skipping c.
     */
    private void filterHiddenPhotos() {
        if (albums == null || albums.isEmpty()) return;
        for (int i = 0; i < albums.size(); i++) {
            MediaController.AlbumEntry entry = albums.get(i);
            ArrayList<MediaController.MediaEntry> photos = entry.photos;
            for (int j = 0; j < photos.size(); j++) {
                MediaController.MediaEntry photo = photos.get(j);
                boolean show = MomentMediaHelper.checkPhotoFile(photo, false);
                if (!show) {
                    photos.remove(photo);
                    j--;
                }
            }
        }
    }


    /**
     * Defers the column recount to just before the next draw, when the display rotation reflects
     * the new configuration. The listener removes itself, so it runs once per registration, and
     * returning true lets that draw go ahead.
     */
    private void registerLayoutListener() {
        if (recyclerView != null) {
            // 下一次绘制前重新计算列数，然后移除监听
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    updateColumnCount();

                    if (recyclerView != null) {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 屏幕旋转后相册的列数量修改。
     */
    private void updateColumnCount() {
        // Skips the recount when the fragment is not attached to an activity.
        if (getParentActivity() == null) return;
        WindowManager windowManager = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int columnCount = 2;

        // Tablets always keep 2 columns. Phones switch to 4 only at 90 or 270 degree rotation.
        if (!AndroidUtilities.isTablet()) {
            if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                columnCount = 4;
            }
        }
        this.columnCount = columnCount;
        // A full rebind is needed because both the row count and the albums in each row depend on
        // columnCount.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // Only schedules the recount; the rotation is read at the next pre-draw.
        registerLayoutListener();
    }

    @Override
    public boolean onFragmentCreate() {
        // Set before the load is requested so createView, if it runs first, shows hiddenLayout
        // instead of the empty text.
        isWaitingForData = true;
        MediaController.loadGalleryAlbums(classGuid);

        // albumsDidLoad is observed on the global center and the other two on this account's
        // center. onFragmentDestroy must remove each from the same center it was added to.
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.albumsDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.recentImagesDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.closeChats);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.albumsDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.recentImagesDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        BaseBundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt yields 0 when the key is missing.
            currentSize = bundle.getInt("currentSize");
        }
        actionBar.setBackgroundColor(0xff333333);
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setIconColor(Theme.getColor(Theme.key_actionBarIcon), false);
        actionBar.setThemeBackground(0xff3d3d3d, false);
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Id 1 closes the picker and then calls onPickerClosed, but only when a delegate
                // is set; otherwise the tap is ignored.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (delegate != null) {
                        finishFragment(false);
                        delegate.onPickerClosed();
                    }
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        frameLayout.setBackgroundColor(0xff000000);
        actionBar.setTitle(LocaleController.getString("Gallery", R.string.Gallery));
        recyclerView = new RecyclerListView(context, null, null);
        recyclerView.setPadding(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        recyclerView.setClipToPadding(false);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        ListViewHelper.setLinearLayoutManager(context, 1, false, recyclerView);
        recyclerView.setDrawingCacheEnabled(false);
        frameLayout.addView(recyclerView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The 48 dp bottom margin matches the bottom bar's height set below, so the last row is
        // not hidden behind it.
        layoutParams.bottomMargin = AndroidUtilities.dp(48);
        recyclerView.setLayoutParams(layoutParams);
        adapter = new PhotoAlbumAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setGlowColor(0xff333333);
        emptyView = new TextView(context);
        emptyView.setTextColor(0xff808080);
        emptyView.setTextSize(20);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        emptyView.setText(LocaleController.getString("NoPhotos", R.string.NoPhotos));
        frameLayout.addView(emptyView);
        layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.bottomMargin = AndroidUtilities.dp(48);
        emptyView.setLayoutParams(layoutParams);
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch so taps on the empty text never reach views beneath it.
                return true;
            }
        });
        hiddenLayout = new FrameLayout(context);
        hiddenLayout.setVisibility(View.GONE);
        frameLayout.addView(hiddenLayout);
        layoutParams = (FrameLayout.LayoutParams) hiddenLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.bottomMargin = AndroidUtilities.dp(48);
        hiddenLayout.setLayoutParams(layoutParams);
        EmptyFolderView emptyFolderView = new EmptyFolderView(context);
        hiddenLayout.addView(emptyFolderView);
        layoutParams = (FrameLayout.LayoutParams) emptyFolderView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        emptyFolderView.setLayoutParams(layoutParams);

        bottomBar = new PhotoBottomBar(context, true);
        frameLayout.addView(bottomBar);
        layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = AndroidUtilities.dp(48);
        layoutParams.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(layoutParams);

        bottomBar.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishFragment();
            }
        });
        bottomBar.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is delivered before the screen closes, so the delegate gets it
                // while the picker is still on the stack.
                finishSelection();
                finishFragment();
            }
        });
        // If the albums already arrived before createView, isWaitingForData is false and the
        // list's own empty view is used. Otherwise hiddenLayout covers the list until albums
        // exist.
        if (isWaitingForData) {
            if (albums == null || (albums != null && albums.isEmpty())) {
                hiddenLayout.setVisibility(View.VISIBLE);
                recyclerView.setEmptyView(null);
            } else {
                hiddenLayout.setVisibility(View.GONE);
                recyclerView.setEmptyView(emptyView);
            }
        } else {
            hiddenLayout.setVisibility(View.GONE);
            recyclerView.setEmptyView(emptyView);
        }
        // The count shows entries from both selection maps combined.
        bottomBar.setSelectedCount(selectedPhotos.size() + selectedPaths.size(), true);
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int notificationCenterId, int account, Object... args) {
        if (notificationCenterId == NotificationCenter.albumsDidLoad) {
            int guid = (Integer) args[0];
            // Only a load requested with this fragment's classGuid is handled. The album list is
            // taken from a different argument slot depending on singlePhoto.
            if (classGuid == guid) {
                if (singlePhoto) {
                    albums = (ArrayList<MediaController.AlbumEntry>) args[2];
                } else {
                    albums = (ArrayList<MediaController.AlbumEntry>) args[1];
                }
                filterHiddenPhotos();
                // Each view is null-checked because the notification can arrive before createView
                // has built it.
                if (hiddenLayout != null) {
                    hiddenLayout.setVisibility(View.GONE);
                }
                // The empty view is attached only here if createView left it unset, so the
                // "NoPhotos" text appears only after loading has finished.
                if (recyclerView != null && recyclerView.getEmptyView() == null) {
                    recyclerView.setEmptyView(emptyView);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                isWaitingForData = false;
            }
        } else if (notificationCenterId == NotificationCenter.closeChats) {
            // Takes this picker off the fragment stack when chats are closed.
            removeSelfFromStack();
        } else if (notificationCenterId == NotificationCenter.recentImagesDidLoad) {
            int type = (Integer) args[0];
            // Type 0 replaces the recent image list and type 1 the recent video list. Each map is
            // rebuilt from scratch so it matches the new list exactly.
            if (type == 0) {
                recentImages = (ArrayList<MediaController.PhotoEntry>) args[1];
                recentImageMap.clear();
                for (MediaController.PhotoEntry photoEntry : recentImages) {
                    recentImageMap.put(photoEntry.key, photoEntry);
                }
            } else if (type == 1) {
                recentVideos = (ArrayList<MediaController.PhotoEntry>) args[1];
                recentVideoMap.clear();
                for (MediaController.PhotoEntry photoEntry : recentVideos) {
                    recentVideoMap.put(photoEntry.key, photoEntry);
                }
            }
        }
    }

    @android.annotation.SuppressLint("UseSparseArrays")
    public void resetSelectedPhotos() {
        selectedPhotos = new HashMap<Integer, MediaController.MediaEntry>();
    }

    @Override
    public void onFragmentPause() {
        // Rebinds rows and schedules a column recount for the next draw, so a rotation that
        // happened meanwhile is applied.
        super.onFragmentPause();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        registerLayoutListener();
    }

    private class PhotoAlbumAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;

        public PhotoAlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            // Rows are the album count divided by columns, rounded up; 5 albums in 2 columns give
            // 3 rows. The non-single mode adds one header row at position 0, so it returns 1 even
            // with no albums.
            if (singlePhoto) {
                if (albums != null) {
                    return (int) Math.ceil((float) albums.size() / (float) columnCount);
                } else {
                    return 0;
                }
            } else {
                int count = 0;
                if (albums != null) {
                    count = (int) Math.ceil((float) albums.size() / (float) columnCount);
                }
                return count + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (singlePhoto) {
                return 0;
            } else {
                // In non-single mode position 0 is the ShadowCell header (type 1); all other rows
                // are album rows (type 0).
                if (position == 0) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only album rows need binding; the header cell carries no data.
            switch (holder.getItemViewType()) {
                case 0: {
                    AlbumRowCell cell = (AlbumRowCell) holder.itemView;
                    cell.setColumnCount(columnCount);
                    for (int a = 0; a < columnCount; a++) {
                        int i;
                        if (singlePhoto) {
                            i = position * columnCount + a;
                        } else {
                            // Position is shifted by one to skip the header. With 2 columns,
                            // position 2 covers albums 2 and 3.
                            i = (position - 1) * columnCount + a;
                        }
                        if (i < albums.size()) {
                            cell.setAlbum(a, albums.get(i));
                        } else {
                            // Slots past the last album get null. For example, 5 albums in 2
                            // columns leave the second slot of the third row empty.
                            cell.setAlbum(a, null);
                        }
                    }
                    // The column count may have changed since the cell was last laid out, so
                    // layout is requested again.
                    cell.requestLayout();
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = new AlbumRowCell(context);
                    ((AlbumRowCell) view).setOnAlbumClickListener(new AlbumRowCell.AlbumClickListener() {
                        @Override
                        public void onAlbumClick(MediaController.AlbumEntry entry) {
                            // An album tap always opens the selection screen with type 0 for that
                            // album.
                            showAlbumPicker(entry, 0);
                        }
                    });
                    break;
                case 1:
                    view = new ShadowCell(context, 0);
                    break;
                default:
                    view = new PickerTypeCell(context, allowGifs);
                    ((PickerTypeCell) view).setOnActionClickListener(new PickerTypeCell.ActionClickListener() {
                        @Override
                        public void onActionClick(int type) {
                            showAlbumPicker(null, type);
                        }
                    });
                    break;
            }
            RecyclerListView.ListViewHolder holder = new RecyclerListView.ListViewHolder(view);
            return holder;
        }
    }

    private void showAlbumPicker(MediaController.AlbumEntry entry, int type) {
        ArrayList<MediaController.PhotoEntry> recentPhotos = null;
        // A recent list is passed only when no album is given: type 0 uses recent images and type
        // 1 recent videos. Any other type, or any album tap, passes null.
        if (entry == null) {
            if (type == 0) {
                recentPhotos = recentImages;
            } else if (type == 1) {
                recentPhotos = recentVideos;
            }
        }
        // The selection maps and list are passed as the same objects, so changes made in the child
        // fragment are what finishSelection later reads here.
        PhotoSelectionFragment fragment = new PhotoSelectionFragment(type, entry, selectedPhotos, selectedPaths, recentPhotos, singlePhoto, allowCaption, chatActivity, selectedPhotoList);

        Bundle bundle = new Bundle();
        bundle.putInt("currentSize", currentSize);
        fragment.setArguments(bundle);

        fragment.setSelectionListener(new PhotoSelectionFragment.PhotoSelectionListener() {
            @Override
            public void onSelectionChanged() {
                // Keeps the bottom bar count in step with selections made in the child fragment.
                if (bottomBar != null) {
                    bottomBar.setSelectedCount(selectedPhotos.size() + selectedPaths.size(), true);
                }
            }

            @Override
            public void onSelectionFinished(boolean cancelled) {
                // The picker removes itself first, then delivers the result unless the child
                // reports a cancel.
                removeSelfFromStack();
                if (!cancelled) {
                    Log.d(TAG, "didSelectPhotos: " + selectedPhotos.size());

                    finishSelection();
                }
            }
        });
        presentFragment(fragment);
    }

    private void finishSelection() {
        // Cleared first so add times from an earlier call do not affect this call's ordering.
        addTimes.clear();

        // Returns without sending when nothing is selected in either map, when no delegate is set,
        // or when a batch was already sent.
        if (selectedPhotos.isEmpty() && selectedPaths.isEmpty() || delegate == null || isLoading) {
            return;
        }
        isLoading = true;
        ArrayList<String> photos = new ArrayList<>();
        ArrayList<MediaController.MediaEntry> videos = new ArrayList<>();
        ArrayList<String> captions = new ArrayList<>();
        ArrayList<Integer> orientations = new ArrayList<>();
        // photos, captions, entities and orientations are parallel lists. Every insertion below
        // adds to all four at the same position, so index i describes one item in each.
        ArrayList<ArrayList<TLRPC.MessageEntity>> entities = new ArrayList<>();

        for (HashMap.Entry<Integer, MediaController.MediaEntry> mediaEntry : selectedPhotos.entrySet()) {
            MediaController.MediaEntry entry = mediaEntry.getValue();
            // Entries marked as video skip the parallel lists and go to the videos list as whole
            // objects.
            if (entry.isVideo) {
                videos.add(entry);
                continue;
            }
            if (entry.path != null) {
                int pos = -1;
                if (entry.addTime != 0) {
                    // Entries with a nonzero addTime are placed by insertAddTime. A result of -1,
                    // or an addTime of 0, means append at the end. HashMap iteration order is
                    // unspecified, so appended entries follow map order.
                    pos = insertAddTime(entry.addTime);
                }
                if (pos == -1) {
                    pos = photos.size();
                }
                photos.add(pos, entry.path);
                if (entry.caption != null) {
                    captions.add(pos, entry.caption.toString());
                } else {
                    captions.add(pos, null);
                }
                // A copy is made only for non-empty caption entities; an empty set becomes null in
                // the entities list.
                entities.add(pos, !entry.captions.isEmpty() ? new ArrayList<TLRPC.MessageEntity>(entry.captions) : null);
                orientations.add(pos, entry.orientation);
            } else if (entry.videoPath != null) {
                int pos = -1;
                if (entry.addTime != 0) {
                    pos = insertAddTime(entry.addTime);
                }
                if (pos == -1) {
                    pos = photos.size();
                }
                photos.add(pos, entry.videoPath);
                if (entry.caption != null) {
                    captions.add(pos, entry.caption.toString());
                } else {
                    captions.add(pos, null);
                }
                entities.add(pos, !entry.captions.isEmpty() ? new ArrayList<TLRPC.MessageEntity>(entry.captions) : null);
                orientations.add(pos, entry.orientation);
            }
        }
        boolean reloadImages = false;
        boolean reloadVideos = false;
        ArrayList<MediaController.PhotoEntry> photoEntries = new ArrayList<>();
        for (HashMap.Entry<String, MediaController.PhotoEntry> mediaEntry : selectedPaths.entrySet()) {
            MediaController.PhotoEntry entry = mediaEntry.getValue();
            // selectedPaths entries are appended after all selectedPhotos items. Those without a
            // path skip the parallel lists and go to photoEntries instead.
            if (entry.path != null) {
                photos.add(entry.path);
                if (entry.description != null) {
                    captions.add(entry.description.toString());
                } else {
                    captions.add(null);
                }
                entities.add(!entry.captions.isEmpty() ? new ArrayList<TLRPC.MessageEntity>(entry.captions) : null);
                orientations.add(entry.orientation);
            } else {
                photoEntries.add(entry);
            }
            // Stamps each entry with the current time in seconds since the epoch.
            entry.date = (int) (System.currentTimeMillis() / 1000);

            if (entry.type == 0) {
                // An entry already known by key is moved to the front as its stored object;
                // otherwise the new entry is put in front, so the most recent use comes first.
                MediaController.PhotoEntry recentImageOld = recentImageMap.get(entry.key);
                if (recentImageOld != null) {
                    recentImages.remove(recentImageOld);
                    recentImages.add(0, recentImageOld);
                } else {
                    recentImages.add(0, entry);
                }
                reloadImages = true;
            } else if (entry.type == 1) {
                MediaController.PhotoEntry recentVideoOld = recentVideoMap.get(entry.key);
                if (recentVideoOld != null) {
                    recentVideos.remove(recentVideoOld);
                    recentVideos.add(0, recentVideoOld);
                } else {
                    recentVideos.add(0, entry);
                }
                reloadVideos = true;
            }
        }

        // Each recent list is pushed to the media adapter at most once, however many entries
        // changed.
        if (reloadImages) {
            getMediaAdapter().updateItems(recentImages);
        }
        if (reloadVideos) {
            getMediaAdapter().updateItems(recentVideos);
        }


        // selectedPhotos is handed over as the live map, not a copy.
        delegate.onPhotosSelected(photos, captions, orientations, videos, entities, photoEntries, selectedPhotos);
    }

    /**
     * Keeps addTimes ascending and returns the index of an insertion made before a larger value;
     * any append at the end, including the first value, returns -1. For example, with [10, 30],
     * inserting 20 returns 1 and gives [10, 20, 30]. Inserting 40, or an equal 30, appends and
     * returns -1, so equal times keep arrival order.
     */
    private int insertAddTime(long addTime) {
        if (addTimes.size() != 0) {

            for (int i = 0; i < addTimes.size(); i++) {
                if (addTime < addTimes.get(i)) {
                    addTimes.add(i, addTime);
                    return i;
                }

                if (i == addTimes.size() - 1) {
                    addTimes.add(addTime);
                    break;
                }
            }
        } else {//addTimes has nothing list
            addTimes.add(addTime);
        }
        return -1;
    }

    /**
     * Must be called before the user sends or closes, or those actions deliver nothing.
     */
    public void setDelegate(PhotoAlbumPickerListener delegate) {
        this.delegate = delegate;
    }

    /**
     * onPickerClosed fires from the menu item with id 1. In onPhotosSelected, index i of photos,
     * captions, orientations and entities describe the same item, while videos and photoEntry hold
     * entries that are outside those lists.
     */
    public interface PhotoAlbumPickerListener {
        void onPickerClosed();

        void onPhotosSelected(
                ArrayList<String> photos,
                ArrayList<String> captions,
                ArrayList<Integer> orientations,
                ArrayList<MediaController.MediaEntry> videos,
                ArrayList<ArrayList<TLRPC.MessageEntity>> entities,
                ArrayList<MediaController.PhotoEntry> photoEntry,
                HashMap<Integer, MediaController.MediaEntry> selectedPhotos);

    }
}

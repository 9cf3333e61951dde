/*
 * Bottom sheet for picking gallery photos and videos, attached to a fragment's container view,
 * which reports picks to a PickerDelegate. It opens collapsed with a horizontal thumbnail strip.
 * Dragging the sheet or pressing the round button grows it into an album list above a grid of
 * rows, and applyProgress morphs the strip cells toward grid columns as the height changes. A
 * vertical drag on a strip thumbnail lifts a floating copy, which is sent alone when it ends far
 * enough above its start. Selection lives in selectedPaths, whose order gives each check number,
 * mirrored by selectedEntries and selectedLargeEntries and changed through toggleEntrySelection.
 * Albums arrive through the albumsDidLoad notification, which show2 subscribes to and dismiss
 * drops.
 */
package org.normebex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FeatureFlags;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.VideoEditedInfo;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.MediaCell;
import org.normebex.ui.Cells.MediaGridCell;
import org.normebex.ui.Cells.SharedDocumentCell;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.GeneralCheckBox;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SelectionBar;
import org.normebex.ui.myviews.MediaPreviewView;

public class PhotoPickerSheet implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Account whose gallery albums show2 asks MediaController to load.
     */
    private int currentAccount = ConnectionsManager.getCurrentAccount();
    private int backgroundColor = Theme.getColor("windowBackgroundWhite");
    private Paint paint;
    private PickerDelegate delegate;

    // 0 idle, 1 showing, 2 hiding, 3 resizing the sheet, 4 settling a dragged photo
    private int animationState = 0;
    private static final int ANIM_NONE = 0;
    private static final int ANIM_SHOW = 1, ANIM_HIDE = 2;
    private static final int ANIM_RESIZE = 3;
    private static final int ANIM_DRAG = 4;
    /**
     * Selected paths in pick order. A path's position is the number drawn on its check, and
     * removing one shifts every later number down by one. initPhotosView hands this same list
     * object to the grid adapter, so both read one selection.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Path-keyed entries for every path in selectedPaths; commitSelection reads them to build what
     * is sent.
     */
    private HashMap<String, MediaController.MediaEntry> selectedEntries = new HashMap<>();
    /**
     * Selected non-video entries whose size is above the fixed threshold in updateLargeSelection.
     * While it is non-empty, tapping the original-size row shows a hint instead of toggling the
     * box.
     */
    private HashMap<String, MediaController.MediaEntry> selectedLargeEntries = new HashMap<>();
    /**
     * State of the split toggle. It is passed as the grouped flag to onSend and turned off in
     * resetSheetState and whenever the original-size box gets checked.
     */
    private boolean groupMode = false;
    /**
     * Single-pick mode: only one entry may be selected, the split and original-size controls are
     * hidden, and videos and gif files are stripped from the albums that are shown.
     */
    private boolean fromKnock;

    private Context context;
    private ViewGroup container;

    /**
     * True while the sheet's height follows a finger, from beginAlbumDrag until settleSheet begins
     * the settle animation.
     */
    private boolean sheetDragging = false;

    /**
     * Top bar height while collapsed; applyHeaderProgress grows it toward the action bar height as
     * the sheet expands.
     */
    private int topHeight = AndroidUtilities.dp(39);
    private BaseFragment baseFragment;

    /**
     * Callbacks for PhotoViewer. Each index is a photo index in whichever list is on screen: the
     * album grid while photosView is visible, otherwise the thumbnail strip.
     */
    private PhotoViewer.PhotoOpenInfo photoViewerListener = new PhotoViewer.PhotoViewerAdapter() {
        @Override
        public int getSelectedCount() {
            return selectedPaths.size();
        }

        // Gives the viewer the window position, receiver and current bitmap of the cell at the
        // index so it can animate out of it. Returns null when that cell is not laid out, for
        // example after it scrolled away.
        @Override
        public PhotoViewer.PhotoPlaceholder getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            RecyclerView parent;
            if (isAlbumMode()) {
                parent = photosView;
            } else {
                parent = shrinkPhotoListView;
            }
            View view = cellAt(index);
            if (view instanceof MediaCell) {
                MediaCell cell = (MediaCell) view;
                int[] coords = new int[2];
                cell.image.getLocationInWindow(coords);
                PhotoViewer.PhotoPlaceholder placeholder = new PhotoViewer.PhotoPlaceholder();
                placeholder.viewX = coords[0];
                placeholder.viewY = coords[1] - 0;
                placeholder.parentView = parent;
                placeholder.imageReceiver = cell.image.getImageReceiver();
                placeholder.thumb = placeholder.imageReceiver.getBitmap();
                placeholder.scale = cell.image.getScaleX();
                return placeholder;
            } else if (view instanceof SharedDocumentCell) {
                SharedDocumentCell cell = (SharedDocumentCell) view;
                int[] coords = new int[2];
                cell.thumbImage.getLocationInWindow(coords);
                PhotoViewer.PhotoPlaceholder placeholder = new PhotoViewer.PhotoPlaceholder();
                placeholder.viewX = coords[0];
                placeholder.viewY = coords[1] - 0;
                placeholder.parentView = parent;
                placeholder.imageReceiver = cell.thumbImage.getImageReceiver();
                placeholder.thumb = placeholder.imageReceiver.getBitmap();
                placeholder.scale = cell.thumbImage.getScaleX();
                return placeholder;
            }
            return null;
        }

        @Override
        public boolean isSelectionAllowed() {
            return true;
        }

        // Rebinds the cell after the viewer changes its entry. Strip cells are rebound with their
        // existing size filter so the thumbnail loads at the same dimensions as before.
        @Override
        public void updatePhotoAtIndex(int index) {
            View view = cellAt(index);
            if (view instanceof MediaCell) {
                MediaCell cell = (MediaCell) view;
                if (isAlbumMode()) {
                    cell.bind(cell.getEntry());
                } else {
                    cell.bindWithFilter(cell.getEntry(), cell.filter);
                }
            } else {
                FileLog.w("PhotoPickerDialog.updatePhotoAtIndex cell is null");
            }
        }

        // In album mode each adapter position is a row of getColumnCount() cells, so index 7 with
        // 3 columns is row 2, child 1. In strip mode each position is one photo. Off-screen rows
        // or items give null.
        private View cellAt(int index) {
            if (isAlbumMode()) {
                int row = index / getColumnCount();
                View rowView = photosLayoutManager.findViewByPosition(row);
                if (rowView instanceof PhotoRowView) {
                    return ((PhotoRowView) rowView).getChildAt(index % getColumnCount());
                } else {
                    return null;
                }
            } else {
                return shrinkPhotoLayoutManager.findViewByPosition(index);
            }
        }

        // Checked means the entry's path is a key of selectedEntries; an index outside the list
        // gives a null entry and reports unchecked.
        @Override
        public boolean isPhotoChecked(int index) {
            MediaController.MediaEntry entry;
            if (isAlbumMode()) {
                entry = photosAdapter.getEntryAt(index);
            } else {
                entry = shrinkAlbumsRecycler.getItem(index);
            }
            return entry != null && selectedEntries.containsKey(entry.path);
        }

        // Returns the pick order of the photo at the index, which is its check number, or -1 when
        // it is not selected or the index is out of range.
        @Override
        public int getSelectedIndex(int index) {
            MediaController.MediaEntry entry;
            if (isAlbumMode()) {
                entry = photosAdapter.getEntryAt(index);
            } else {
                entry = shrinkAlbumsRecycler.getItem(index);
            }
            return entry != null ? selectedPaths.indexOf(entry.path) : -1;
        }

        // A recycled bitmap can no longer be drawn, so it is reported as null, the same as when
        // the cell is not laid out.
        @Override
        public Bitmap getThumbForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            View view = cellAt(index);
            Bitmap bitmap = null;
            if (view instanceof MediaCell) {
                bitmap = ((MediaCell) view).image.getImageReceiver().getBitmap();
            } else if (view instanceof SharedDocumentCell) {
                bitmap = ((SharedDocumentCell) view).thumbImage.getImageReceiver().getBitmap();
            }
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = null;
            }
            return bitmap;
        }

        // commitSelection sends the current selection, or only the photo at this index when
        // nothing is selected yet.
        @Override
        public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo) {
            commitSelection(index, videoEditedInfo);
        }

        // Toggles the photo's selection from inside the viewer and returns how many are selected
        // afterwards.
        @Override
        public int setPhotoChecked(int index, VideoEditedInfo videoEditedInfo, String text) {
            View view = cellAt(index);
            MediaController.MediaEntry entry;
            if (isAlbumMode()) {
                entry = photosAdapter.getEntryAt(index);
            } else {
                entry = shrinkAlbumsRecycler.getItem(index);
            }
            int selectedIndex = toggleEntrySelection(entry);
            // A removal shifts the numbers of all later picks, so every visible cell of the
            // current list is renumbered, not only the toggled one.
            if (isAlbumMode()) {
                for (int i = 0; i < photosView.getChildCount(); i++) {
                    PhotoRowView row = (PhotoRowView) photosView.getChildAt(i);
                    if (row != null) {
                        row.refreshCheckStates();
                    }
                }
            } else {
                for (int i = 0; i < shrinkPhotoListView.getChildCount(); i++) {
                    MediaCell child = (MediaCell) shrinkPhotoListView.getChildAt(i);
                    if (child.getEntry() != null) {
                        child.setCheckNum(selectedPaths.indexOf(child.getEntry().path));
                    }
                }
            }
            // The toggled cell is updated once more with animation; cellAt may give null if the
            // cell is off-screen, and then only the loop above has run.
            if (view instanceof MediaCell) {
                MediaCell cell = (MediaCell) view;
                if (cell != null) {
                    cell.setCheckNumber(selectedIndex >= 0, selectedIndex, true);
                }
            }
            return selectedPaths.size();
        }
    };
    /**
     * True while a strip thumbnail is lifted into dragView. The strip's dispatchTouchEvent sets it
     * from startDragPhoto's result and resetDragView clears it.
     */
    private boolean isDragging;

    private TextView titleView;
    private TextView hintText;
    private ImageView groupIcon;
    private GeneralCheckBox groupCheckBox;
    private SelectionBar bottomBar;

    private LinearLayout sheetLayout;
    private LinearLayout checkRow;
    private FrameLayout rootFrame;
    private FrameLayout listContainer;
    private FrameLayout topBarLayout;

    /**
     * Grab handle in the top bar; it fades out as the title fades in.
     */
    private View dragLine;
    private RecyclerView albumsView;
    private LinearLayoutManager albumsLayoutManager;
    private AlbumListAdapter albumsAdapter;
    /**
     * Grid of PhotoRowView rows used in album mode. It is package-visible because
     * PhotoGridClickHandler walks its children to refresh check numbers.
     */
    RecyclerView photosView;
    private LinearLayoutManager photosLayoutManager;
    private AlbumPhotosAdapter photosAdapter;
    /**
     * Horizontal thumbnail strip shown while the sheet is collapsed; its visibility and size are
     * driven by applyTransition and animateSheetTo.
     */
    private RecyclerView shrinkPhotoListView;
    private LinearLayoutManager shrinkPhotoLayoutManager;
    private PhotoThumbAdapter shrinkAlbumsRecycler;

    private ImageView fabButton;
    /**
     * Floating copy of a lifted strip thumbnail, a child of rootFrame, moved by translation while
     * dragged and animated away or back on release.
     */
    private MediaPreviewView dragView;

    /**
     * Show or hide animation. While it runs, show2 does nothing, and dismiss returns early as long
     * as animationState is not idle.
     */
    private AnimatorSet sheetAnimator;
    /**
     * Shared by the touch handlers of the sheet, the strip and the grid. It is obtained lazily on
     * the first event, cleared after each gesture and recycled in dismiss.
     */
    private VelocityTracker velocityTracker;

    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private float dragOffset;

    /**
     * Counts ended fling animations of a dragged photo; reaching 2 means the fling is over and the
     * drop is decided.
     */
    private int finishedAnimCount;
    /**
     * Last value reported by the vertical fling, so each update moves dragView only by the
     * difference.
     */
    private float lastFlingY;

    private FrameLayout toastLayout;
    private Toast toast;

    /**
     * Snapshot of the strip taken by beginAlbumDrag and used while the sheet height changes. Index
     * i of cellViews, cellStartSizes and cellSizes refers to the same strip cell.
     */
    private static class SheetTransitionState {
        /**
         * Left edge of the first visible strip cell relative to the padding, scaled toward 0 as
         * progress reaches 1.
         */
        public int offsetX = 0;
        public int firstPosition = 0;
        public int lastPosition = 0;
        public int totalWidth = 0;
        public java.util.ArrayList<Point> cellSizes = new java.util.ArrayList<>();
        /**
         * Cell sizes at progress 0. cellSizes is rewritten on every frame with the interpolated
         * size and is also handed to the grid rows.
         */
        public java.util.ArrayList<Point> cellStartSizes = new java.util.ArrayList<>();
        public java.util.ArrayList<View> cellViews = new java.util.ArrayList<>();
        /**
         * Sheet width divided by the column count: the square side each strip cell grows to at
         * full expansion.
         */
        public int columnWidth = 0;
        /**
         * Target of the last finished height animation; settleSheet measures its threshold from
         * this side.
         */
        public boolean expanded = false;
    }

    private SheetTransitionState transitionState;
    /**
     * Height animation started by animateSheetTo; while it runs, further calls do not start
     * another.
     */
    private ValueAnimator heightAnimator;

    /**
     * Adapter of the thumbnail strip, holding a copy of the first album's photos.
     */
    private class PhotoThumbAdapter extends RecyclerView.Adapter {
        private ArrayList<MediaController.MediaEntry> items = new ArrayList<>();

        /**
         * Width follows the photo's aspect ratio at baseHeight and is clamped between 9/16 of the
         * height and maxWidth. For baseHeight 160 and a 4000x3000 photo: 160*4000/3000 = 213,
         * which is above 90, so the cell is 213x160 when maxWidth is at least 213.
         */
        public Point measureThumb(int maxWidth, int baseHeight, MediaController.MediaEntry entry) {
            float height = baseHeight;
            float width = 9.0F * height / 16.0F;
            float widthLimit = maxWidth;
            long photoWidth = entry.width;
            long photoHeight = entry.height;
            // Size info, when present, overrides the entry's own width and height.
            MediaController.SizeInfo sizeInfo = entry.sizeInfo;
            if (sizeInfo != null) {
                photoWidth = sizeInfo.width;
                photoHeight = sizeInfo.height;
            }
            int orientation = entry.orientation;
            float scaledWidth;
            // A 90 or 270 degree orientation means the stored pixels are turned, so the ratio is
            // taken as height over width.
            if (orientation != 90 && orientation != 270) {
                // Unknown or zero dimensions leave the 9:16 minimum width.
                if (photoHeight > 0L && photoWidth > 0L) {
                    scaledWidth = (int) (baseHeight * photoWidth / photoHeight);
                    if (!(scaledWidth < width)) {
                        if (!(scaledWidth > widthLimit)) {
                            width = scaledWidth;
                        } else {
                            width = widthLimit;
                        }
                    }
                }
            } else if (photoHeight > 0L && photoWidth > 0L) {
                scaledWidth = (int) (baseHeight * photoHeight / photoWidth);
                if (!(scaledWidth < width)) {
                    if (!(scaledWidth > widthLimit)) {
                        width = scaledWidth;
                    } else {
                        width = widthLimit;
                    }
                }
            }
            return new Point((int) width, (int) height);
        }

        /**
         * Out-of-range indexes give null, so viewer callbacks may pass any index.
         */
        private MediaController.MediaEntry getItem(int index) {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Strip cells refresh their check number whenever they reattach, so a cell scrolled back
         * into view shows the current pick order even if the selection changed while it was
         * detached.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MediaCell mediaCell = new MediaCell(parent.getContext()) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    int index = selectedPaths.indexOf(getEntry().path);
                    setCheckNumber(index >= 0, index, false);
                }
            };
            mediaCell.setSizeMode(2);
            mediaCell.showThumbLayout();
            return new RecyclerView.ViewHolder(mediaCell) {
            };
        }

        /**
         * Linear search of items by path; a null path or no match gives -1.
         */
        private int indexOfPath(String path) {
            if (path == null) {
                return -1;
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (path.equals(items.get(i).path)) {
                        return i;
                    }
                }
                return -1;
            }
        }

        /**
         * Check tap on a strip cell: toggles the entry, renumbers every visible strip cell because
         * removal shifts later numbers, and on a new pick scrolls so the following item shows.
         */
        private void onCheckClick(MediaController.MediaEntry entry, MediaCell cell, int position, View view) {
            int selectedIndex = toggleEntrySelection(entry);
            cell.setCheckNumber(selectedIndex >= 0, selectedIndex, true);
            for (int i = 0; i < shrinkPhotoListView.getChildCount(); i++) {
                MediaCell child = (MediaCell) shrinkPhotoListView.getChildAt(i);
                if (child.getEntry() != null) {
                    child.setCheckNum(selectedPaths.indexOf(child.getEntry().path));
                }
            }
            if (selectedIndex >= 0) {
                scrollToNext(position);
            }
        }

        /**
         * Copies the album's photos into items; a null album or photo list leaves the strip empty.
         */
        private void applyAlbum(MediaController.AlbumEntry album) {
            items.clear();
            if (album != null && album.photos != null) {
                items.addAll(album.photos);
            }
            notifyDataSetChanged();
        }

        // Reveals the item after the one just selected.
        private void scrollToNext(int position) {
            int first = shrinkPhotoLayoutManager.findFirstVisibleItemPosition();
            int last = shrinkPhotoLayoutManager.findLastVisibleItemPosition();
            int lastComplete = shrinkPhotoLayoutManager.findLastCompletelyVisibleItemPosition();
            // With several items visible and one fully visible, it scrolls only if the picked item
            // is at or past the last fully visible one. For example, if items 2 to 4 are fully
            // visible, picking 4 scrolls to 5 and picking 2 does nothing. With one item visible,
            // it always advances when a next item exists.
            if (first != last && lastComplete >= 0) {
                if (lastComplete <= position && position + 1 < getItemCount()) {
                    shrinkPhotoLayoutManager.scrollToPosition(position + 1);
                }
            } else if (position + 1 < getItemCount()) {
                shrinkPhotoLayoutManager.scrollToPosition(position + 1);
            }
        }

        /**
         * Posts the swap to the strip's message queue, so it runs on the UI thread after the
         * current work rather than inside the notification call.
         */
        public void setAlbum(MediaController.AlbumEntry album) {
            shrinkPhotoListView.post(() -> { applyAlbum(album); });
        }

        /**
         * Each item gets a size from measureThumb at the strip's measured height. If the strip has
         * not been measured yet, that height is 0 and so is the cell's size.
         */
        @Override
        @SuppressLint("DefaultLocale")
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaController.MediaEntry entry = items.get(position);
            Point size = measureThumb(getMaxPhotoWidth(), shrinkPhotoListView.getMeasuredHeight(), entry);
            MediaCell cell = (MediaCell) holder.itemView;
            cell.setHidePlayIcon(true);
            cell.setLayoutParams(new ViewGroup.LayoutParams(size.x, size.y));
            // The filter string is the cell size, such as 213_160, so the image loads at the
            // dimensions the cell shows.
            cell.bindWithFilter(entry, String.format("%d_%d", size.x, size.y));
            int selectedIndex = indexOfEntry(entry);
            cell.setCheckNumber(selectedIndex >= 0, selectedIndex, false);

            // The check area toggles selection; a tap on the rest of the cell opens the viewer at
            // this position.
            cell.setClickListener((view) -> { onCheckClick(entry, cell, position, view); });
            cell.setOnClickListener((view) -> { onItemClick(position, view); });
        }

        private void onItemClick(int position, View view) {
            openPhotoViewer(position);
        }
    }

    /**
     * One grid row, with a MediaCell for each column, sized from the transition snapshot while the
     * sheet is animating.
     */
    class PhotoRowView extends LinearLayout {
        private PhotoRowListener listener;

        public PhotoRowView(Context context) {
            super(context);
            this.setOrientation(HORIZONTAL);
            this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Binds up to columnCount photos. Columns without a photo become invisible and lose their
         * click listener; the check and long-press listeners stay set.
         */
        public void bindPhotos(List<MediaController.MediaEntry> photos, int columnCount, ArrayList<Point> sizes) {
            this.layoutColumns(columnCount, sizes);
            int count = photos == null ? 0 : photos.size();
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                if (i < count) {
                    child.setVisibility(VISIBLE);
                    MediaCell cell = (MediaCell) child;
                    MediaController.MediaEntry entry = photos.get(i);
                    cell.bind(entry);
                    PhotoRowView row = this;
                    // The column is captured per cell so the adapter can turn it into a photo
                    // index with position * columns + column.
                    int column = i;
                    cell.setOnClickListener((v) -> {
                        row.onCellTapped(column, entry, v);
                    });
                    cell.setClickListener((v) -> {
                        row.onCellCheckTapped(cell, entry, v);
                    });
                    cell.setOnLongClickListener((v) -> {
                        return row.onCellLongTapped(column, entry, v);
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot in the layout, so a short
                    // last row keeps the same column positions.
                    child.setVisibility(INVISIBLE);
                    child.setOnClickListener(null);
                }
            }

        }

        /**
         * Tapping the body of a cell goes to onCellCheckChanged, which the grid adapter forwards
         * to onCellTap with the photo's absolute index.
         */
        private void onCellTapped(int column, MediaController.MediaEntry entry, View view) {
            if (this.listener != null) {
                this.listener.onCellCheckChanged(column, entry);
            }

        }

        /**
         * Tapping the check goes to onCellClicked, which the grid adapter forwards to onCellClick
         * and PhotoGridClickHandler uses to toggle selection.
         */
        private void onCellCheckTapped(MediaCell cell, MediaController.MediaEntry entry, View view) {
            if (this.listener != null) {
                this.listener.onCellClicked(cell, entry);
            }

        }

        private boolean onCellLongTapped(int column, MediaController.MediaEntry entry, View view) {
            if (this.listener != null) {
                this.listener.onCellLongClicked(column, entry);
            }

            // Reports the long press as not handled.
            return false;
        }

        /**
         * Numbers each cell by its path's position in selectedPaths; cells without an entry, or
         * with an unselected one, get -1.
         */
        public void refreshCheckStates() {
            for (int i = 0; i < this.getChildCount(); ++i) {
                MediaCell cell = (MediaCell) this.getChildAt(i);
                if (cell.getEntry() != null) {
                    cell.setCheckNum(selectedPaths.indexOf(cell.getEntry().path));
                } else {
                    cell.setCheckNum(-1);
                }
            }

        }

        public void setListener(PhotoRowListener listener) {
            this.listener = listener;
        }

        /**
         * Removes any child that is not a MediaCell, then makes sure columnCount cells exist and
         * sets their size from sizes. Without a matching size a cell gets zero-by-zero params.
         */
        private void layoutColumns(int columnCount, ArrayList<Point> sizes) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                if (!(child instanceof MediaCell)) {
                    this.removeView(child);
                    --i;
                }
            }
            for (int i = 0; i < columnCount; ++i) {
                View child = this.getChildAt(i);
                MediaCell cell;
                if (child == null) {
                    cell = this.createCell();
                    this.addView(cell);
                } else {
                    cell = (MediaCell) child;
                }
                cell.setLayoutParams(sizes != null && i < sizes.size() ? new LayoutParams(sizes.get(i).x, sizes.get(i).y) : new LayoutParams(0, 0));
            }
            for (; columnCount < this.getChildCount(); columnCount++) {
                this.removeViewAt(this.getChildCount() - 1);
            }
        }

        @NonNull
        private MediaCell createCell() {
            // Refreshes its check from selectedPaths on attach, like the strip cells, so reused
            // rows show current numbers.
            MediaCell cell = new MediaCell(this.getContext()) {
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    if (selectedPaths != null && this.getEntry() != null) {
                        int index = selectedPaths.indexOf(this.getEntry().path);
                        this.setCheckNumber(index >= 0, index, false);
                    } else {
                        this.setCheckNumber(false, -1, false);
                    }

                }
            };
            cell.setClickable(true);
            cell.setCheckable(true, 1);
            cell.setHidePlayIcon(true);
            cell.setSizeMode(2);
            return cell;
        }

        /**
         * Called on every transition frame with the interpolated sizes; cells beyond the list's
         * length keep their size.
         */
        public void applySizes(ArrayList<Point> sizes) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                MediaCell cell = (MediaCell) this.getChildAt(i);
                if (sizes != null && sizes.size() > i) {
                    cell.setSizeMode(2);
                    cell.setLayoutParams(new LayoutParams(sizes.get(i).x, sizes.get(i).y));
                }
            }

        }
    }

    interface PhotoRowListener {
        void onCellClicked(MediaCell cell, MediaController.MediaEntry entry);

        void onCellLongClicked(int index, MediaController.MediaEntry entry);

        void onCellCheckChanged(int index, MediaController.MediaEntry entry);
    }

    /**
     * onSend receives a batch, and onSingleSelected receives a photo dropped by dragging. show and
     * hide follow the end of the sheet animations, onDismissStart comes at the start of dismiss,
     * and getAnchorPoint is where a dropped photo flies to.
     */
    public interface PickerDelegate {
        void onSend(ArrayList<SendMessagesHelper.SendingMediaInfo> media, boolean grouped, boolean original);

        void show();

        void hide();

        void onDismissStart();

        void onSingleSelected(SendMessagesHelper.SendingMediaInfo media);

        Point getAnchorPoint();
    }

    public PhotoPickerSheet(BaseFragment baseFragment) {
        this(baseFragment, false);
    }

    /**
     * Nothing is built when the fragment or its activity is null; every view field then stays
     * null.
     */
    public PhotoPickerSheet(BaseFragment fragment, boolean fromKnock) {
        this.fromKnock = fromKnock;
        if (fragment != null && fragment.getParentActivity() != null) {
            this.context = fragment.getParentActivity();
            baseFragment = fragment;
            // Slop and fling limits from the platform, in pixels for this screen, used by all the
            // drag logic below.
            ViewConfiguration vc = ViewConfiguration.get(this.context);
            touchSlop = vc.getScaledTouchSlop();
            minFlingVelocity = vc.getScaledMinimumFlingVelocity();
            maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
            paint = new Paint();
            paint.setAntiAlias(true);
            container = fragment.getContainerView();

            // Full-screen layer behind the sheet. The sheet is clickable and takes its own
            // touches, so only a press outside it reaches this handler and dismisses.
            rootFrame = new FrameLayout(this.context) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        dismiss();
                    }
                    return super.onTouchEvent(event);
                }
            };
            sheetLayout = new LinearLayout(this.context) {
                float downX;
                float downY;
                float lastX;
                float lastY;

                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    // Stops every ancestor from intercepting, so the sheet receives the whole
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return super.dispatchTouchEvent(event);
                }

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // While an animation runs, the sheet takes events only if a photo or sheet
                    // drag is in progress; it starts no new gesture.
                    if (animationState != 0) {
                        return isDragging || sheetDragging || super.onTouchEvent(event);
                    }
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(event);
                    int action = event.getAction();
                    // Raw action codes: 0 is down, 2 is move, 1 is up and 3 is cancel.
                    if (action == 0) {
                        downX = event.getRawX();
                        lastX = downX;
                        downY = event.getRawY();
                        lastY = downY;
                        return true;
                    }
                    if (action == 2) {
                        int dx = (int) (event.getRawX() - downX);
                        int dy = (int) (event.getRawY() - downY);
                        // Movement beyond touch slop in any direction starts the sheet drag and
                        // snapshots the strip.
                        if (!sheetDragging && Math.sqrt(dy * dy + dx * dx) > touchSlop) {
                            beginAlbumDrag();
                        }
                        if (sheetDragging) {
                            // lastY minus the new y is positive when the finger moves up, so
                            // moving up 20 px adds 20 px of height.
                            scrollSheetBy((int) (lastY - event.getRawY()));
                        }
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        return true;
                    }
                    if (action == 3 || action == 1) {
                        if (sheetDragging) {
                            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                            // Velocity is in pixels per second, capped at the platform maximum;
                            // negative means upward.
                            settleSheet(velocityTracker.getYVelocity());
                        }
                        velocityTracker.clear();
                        return true;
                    }
                    return super.onTouchEvent(event);
                }
            };
            // The sheet is bottom-aligned and starts at the collapsed height.
            rootFrame.addView(sheetLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getCollapsedSheetHeight(), Gravity.BOTTOM));
            GradientDrawable sheetBg = new GradientDrawable();
            sheetBg.setColor(backgroundColor);
            int r = AndroidUtilities.dp(16);
            // Radii come in x/y pairs clockwise from top-left, so only the two top corners are
            // rounded.
            sheetBg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
            sheetLayout.setClickable(true);
            sheetLayout.setBackground(sheetBg);
            sheetLayout.setOrientation(LinearLayout.VERTICAL);
            initTopBar();
            sheetLayout.addView(topBarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight));
            initAlbumsView();
            // The album list starts at zero height and grows with progress in applyAlbumsProgress.
            sheetLayout.addView(albumsView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0));
            listContainer = new FrameLayout(this.context);
            // Weight 1 gives the list area whatever height the top bar, album list and bottom bar
            // leave.
            sheetLayout.addView(listContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
            initPhotosView();
            listContainer.addView(photosView, LayoutHelper.createFrameSize(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            initAlbumListView();
            // The strip sits at the top of the list area over the hidden grid, at the collapsed
            // cell height.
            listContainer.addView(shrinkPhotoListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getCollapsedCellHeight(), Gravity.TOP));
            initFab();
            listContainer.addView(fabButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END, 0, 0, 24.5F, 24.5F));
            initBottomBar();
            sheetLayout.addView(bottomBar, LayoutHelper.createFrameGravity(LayoutHelper.MATCH_PARENT, 41, Gravity.BOTTOM));
            initHintView();
            initDragView();
            rootFrame.addView(dragView);
            // Sets the initial empty state: send disabled and no count.
            updateSelectionCount();
        }
    }

    /**
     * toastLayout is reused as the custom view of every hint toast.
     */
    private void initHintView() {
        toastLayout = new FrameLayout(context);
        hintText = new TextView(context);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        hintText.setTextColor(-1);
        hintText.setMaxLines(1);
        hintText.setPadding(AndroidUtilities.dp(10.0F), AndroidUtilities.dp(10.0F), AndroidUtilities.dp(10.0F), AndroidUtilities.dp(10.0F));
        GradientDrawable toastBg = new GradientDrawable();
        toastBg.setCornerRadius(AndroidUtilities.dp(6.0F));
        toastBg.setColor(-13487566);
        hintText.setBackground(toastBg);
        toastLayout.addView(hintText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 10.0F, 0, 10.0F, 0));
    }

    private void initBottomBar() {
        bottomBar = new SelectionBar(context, 0);
        bottomBar.setClickable(true);
        bottomBar.getCountView().setTextColor(Theme.getColor("key_global_light_color"));
        // The send button sends the selection; with nothing selected, commitSelection gets index
        // -1, finds no entry and only clears.
        bottomBar.setOnSendClickListener(this::onCameraClick);
        bottomBar.setVisibility(View.VISIBLE);
        groupIcon = new ImageView(context);
        int p = AndroidUtilities.dp(2);
        groupIcon.setPadding(p, p, p, p);
        groupIcon.setImageResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.btn_photo_split_n);
        groupIcon.setColorFilter(Theme.getColor("key_album_send_bar_bygroup_btn_normal_color"));
        groupIcon.setOnClickListener(this::onSplitToggleClick);
        bottomBar.addView(groupIcon, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 18, 0, 0, 0));
        checkRow = new LinearLayout(context);
        checkRow.setOrientation(LinearLayout.HORIZONTAL);
        checkRow.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));
        bottomBar.addView(checkRow, LayoutHelper.createFrameGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        groupCheckBox = new GeneralCheckBox(context);
        // The box ignores taps itself; the row's listener decides whether it may toggle.
        groupCheckBox.setClickable(false);
        checkRow.addView(groupCheckBox, LayoutHelper.createLinearMargins(20, 20, Gravity.CENTER_VERTICAL, 0, 0, 5, 0));
        checkRow.setOnClickListener(this::onOriginalRowClick);
        groupCheckBox.setOnCheckedListener(this::onOriginalChecked);
        TextView label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        label.setTextColor(Theme.getColor("key_global_general_text_color"));
        label.setMaxLines(1);
        label.setGravity(Gravity.CENTER);
        label.setText(LocaleController.getString("OriginalImage", x260ky.m720gs.a2m0t.wz00h.R.string.OriginalImage));
        checkRow.addView(label, LayoutHelper.createLinearGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        hideCheckOnSingleMode(label);
    }

    /**
     * Flips split mode, recolors the icon, and shows the matching hint the first time each mode is
     * entered.
     */
    private void onSplitToggleClick(View v) {
        groupMode = !groupMode;
        if (groupMode) {
            groupIcon.setColorFilter(Theme.getColor("key_global_light_color"));
        } else {
            groupIcon.setColorFilter(Theme.getColor("key_album_send_bar_bygroup_btn_normal_color"));
        }
        showHintToast();
    }

    /**
     * While any large entry is selected, the box cannot be toggled either way and the size hint
     * shows instead.
     */
    private void onOriginalRowClick(View v) {
        if (!selectedLargeEntries.isEmpty()) {
            showOriginalSizeHint();
        } else {
            groupCheckBox.setChecked(!groupCheckBox.isChecked(), true);
        }
    }

    /**
     * Checking the original-size box hides the split icon and, if split mode is on, clicks it to
     * turn split off, which also runs its hint logic.
     */
    private void onOriginalChecked(boolean checked) {
        if (checked) {
            groupIcon.setVisibility(View.GONE);
            if (groupMode) {
                groupIcon.performClick();
            }
        } else {
            groupIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initTopBar() {
        topBarLayout = new FrameLayout(context);
        ImageView closeBtn = new ImageView(context);
        int p = AndroidUtilities.dp(12);
        closeBtn.setPadding(p, p, p, p);
        closeBtn.setImageResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.btn_photo_close_30);
        closeBtn.setColorFilter(Theme.getColor("key_album_browse_close_icon_color"));
        closeBtn.setOnClickListener(this::onOutsideTap);
        topBarLayout.addView(closeBtn, LayoutHelper.createFrameGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        // Handle drawn as a rounded bar filling the view, recolored from the theme on each draw.
        dragLine = new View(context) {
            RectF rect = new RectF();

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                paint.setColor(Theme.getColor("key_album_drag_line_color"));
                rect.left = 0.0F;
                rect.top = 0.0F;
                rect.right = (float) getMeasuredWidth();
                rect.bottom = (float) getMeasuredHeight();
                canvas.drawRoundRect(rect, (float) AndroidUtilities.dp(1.5F), (float) AndroidUtilities.dp(1.5F), paint);
            }
        };
        topBarLayout.addView(dragLine, LayoutHelper.createFrameGravity(33, 3, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        titleView.setTextSize(16.0F);
        // The title starts invisible; applyHeaderProgress fades it in as the sheet expands.
        titleView.setAlpha(0);
        topBarLayout.addView(titleView, LayoutHelper.createFrameGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setDelegate(PhotoPickerSheet.PickerDelegate d) {
        this.delegate = d;
    }

    /**
     * In single-pick mode the split icon, original-size box and its label are all hidden.
     */
    private void hideCheckOnSingleMode(TextView originTv) {
        if (fromKnock) {
            groupIcon.setVisibility(View.GONE);
            groupCheckBox.setVisibility(View.GONE);
            if (originTv != null) {
                originTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Making the grid visible switches isAlbumMode to true, so viewer indexes start referring to
     * grid photos. Resetting the adapter and scrolling start the grid at the top.
     */
    private void showPhotosView() {
        photosView.setVisibility(View.VISIBLE);
        photosView.setAdapter(photosAdapter);
        photosLayoutManager.scrollToPositionWithOffset(0, 0);
    }

    private int indexOfEntry(MediaController.MediaEntry entry) {
        return selectedPaths.indexOf(entry.path);
    }

    /**
     * Turns the animated height into progress. For collapsed 300, expanded 1800 and a height of
     * 1050, progress is 750 / 1500 = 0.5.
     */
    private void onSheetHeightAnimated(ValueAnimator anim) {
        ViewGroup.LayoutParams lp = sheetLayout.getLayoutParams();
        lp.height = (int) anim.getAnimatedValue();
        sheetLayout.setLayoutParams(lp);
        float progress = (lp.height * 1.0f - getCollapsedSheetHeight())
                / (getExpandedSheetHeight() - getCollapsedSheetHeight());
        applyProgress(progress);
    }

    /**
     * Ignores a null cell or entry and a tap on the album already chosen. Otherwise it updates the
     * title and checks on the visible album cells, then gives the grid the new album.
     */
    private void onAlbumSelected(MediaGridCell cell) {
        if (cell == null || cell.entry == null || albumsAdapter.selectedAlbumId == cell.entry.bucketId) {
            return;
        }
        setTitleText(cell.entry.bucketName);
        albumsAdapter.selectedAlbumId = cell.entry.bucketId;
        for (int i = 0; i < albumsView.getChildCount(); i++) {
            MediaGridCell mc = (MediaGridCell) albumsView.getChildAt(i);
            mc.setChecked(
                    mc.entry != null && mc.entry.bucketId == albumsAdapter.selectedAlbumId);
        }
        // In single-pick mode videos and gifs are removed from the album's own photo list before
        // it is shown.
        if (fromKnock) {
            removeGifs(cell.entry);
        }
        photosAdapter.setAlbumEntry(cell.entry);
    }

    private void selectFirstAlbum(ArrayList<MediaController.AlbumEntry> albums) {
        photosAdapter.setAlbumEntry(albums.get(0));
    }

    private void selectFirstAlbumDeferred(ArrayList<MediaController.AlbumEntry> albums) {
        photosAdapter.setAlbumEntry(albums.get(0));
    }

    private void clearAlbumSelection() {
        photosAdapter.setAlbumEntry(null);
    }

    /**
     * Moves by zero, which only recomputes the send hint for the current position.
     */
    private void onFlingXStart(androidx.dynamicanimation.animation.DynamicAnimation anim, float value, float velocity) {
        moveDragView(0f);
    }

    private void onFlingXEnd(androidx.dynamicanimation.animation.DynamicAnimation anim, boolean canceled, float value,
            float velocity) {
        finishedAnimCount++;
        if (finishedAnimCount == 2) {
            animationState = 0;
            finishDrag(0f, 0f);
        }
    }

    /**
     * FloatValueHolder starts at 0, so the delta from lastFlingY is how far dragView moves on this
     * frame.
     */
    private void onFlingYUpdate(androidx.dynamicanimation.animation.DynamicAnimation anim, float value, float velocity) {
        moveDragView(value - lastFlingY);
        lastFlingY = value;
    }

    /**
     * animationState is set back to idle first because finishDrag returns early otherwise; with
     * zero velocity it then decides by position whether to send or return.
     */
    private void onFlingYEnd(androidx.dynamicanimation.animation.DynamicAnimation anim, boolean canceled, float value,
            float velocity) {
        finishedAnimCount++;
        if (finishedAnimCount == 2) {
            animationState = 0;
            finishDrag(0f, 0f);
        }
    }

    private void onDragHandleClick(View v) {
        onFabClick();
    }

    private void onCameraClick(View v) {
        commitSelection(-1, null);
    }

    private void onOutsideTap(View v) {
        dismiss();
    }

    /**
     * Returns the entry's new pick index, or -1 when it was deselected or refused. For a selection
     * [a, b], toggling c returns 2; toggling a then removes it, returns -1 and leaves b as number
     * 0.
     */
    final int toggleEntrySelection(MediaController.MediaEntry entry) {
        // A null entry, or a non-video too large for original size while that box is checked, is
        // refused with the size hint.
        if (entry == null || (!entry.isVideo && groupCheckBox.isChecked() && entry.exceedsOriginalLimit())) {
            showOriginalSizeHint();
            return -1;
        }
        if (selectedPaths.indexOf(entry.path) != -1) {
            selectedPaths.remove(entry.path);
            selectedEntries.remove(entry.path);
            updateLargeSelection(entry, false);
            updateSelectionCount();
            return -1;
        }
        // The single-pick limit is checked after removal, so the one picked entry can still be
        // deselected.
        if (fromKnock && selectedPaths.size() > 0) {
            AndroidUtilities.showToast(LocaleController.getString("onlySelectOneImage", x260ky.m720gs.a2m0t.wz00h.R.string.onlySelectOneImage));
            return -1;
        }
        int idx = selectedPaths.size();
        selectedPaths.add(entry.path);
        selectedEntries.put(entry.path, entry);
        updateLargeSelection(entry, true);
        updateSelectionCount();
        return idx;
    }

    /**
     * Adds dy to the vertical translation, never above minus the view's height. The send hint
     * shows once the photo is more than 40 dp above its start, for example start 900 and current
     * 840.
     */
    private void moveDragView(float dy) {
        float ty = dragView.getTranslationY() + dy;
        if (ty < -dragView.getMeasuredHeight()) {
            ty = -dragView.getMeasuredHeight();
        }
        dragView.setTranslationY(ty);
        float target = dragView.getInitTranslation().y - ty;
        if (target > AndroidUtilities.dp(40.0F)) {
            dragView.setHintVisible(true);
        } else {
            dragView.setHintVisible(false);
        }
    }

    /**
     * Does nothing when asked to grow at full height or shrink at collapsed height; otherwise it
     * clamps the new height to the range and updates progress.
     */
    private void scrollSheetBy(int dy) {
        ViewGroup.LayoutParams lp = sheetLayout.getLayoutParams();
        if ((dy <= 0 || lp.height < getExpandedSheetHeight()) && (dy >= 0 || lp.height > getCollapsedSheetHeight())) {
            lp.height += dy;
            if (lp.height >= getExpandedSheetHeight()) {
                lp.height = getExpandedSheetHeight();
            } else if (lp.height <= getCollapsedSheetHeight()) {
                lp.height = getCollapsedSheetHeight();
            }
            sheetLayout.setLayoutParams(lp);
            float progress = (lp.height * 1f - getCollapsedSheetHeight())
                    / (getExpandedSheetHeight() - getCollapsedSheetHeight());
            applyProgress(progress);
        }
    }

    /**
     * Passes the viewer a copy of the visible list. Nothing opens when the album or its photo list
     * is null.
     */
    final void openPhotoViewer(int idx) {
        PhotoViewer.getInstance().setParentActivity(baseFragment.getParentActivity());
        if (isAlbumMode()) {
            MediaController.AlbumEntry album = photosAdapter.getAlbum();
            if (album != null && album.photos != null) {
                ArrayList<MediaController.MediaEntry> sorted = new ArrayList<>(album.photos);
                PhotoViewer.getInstance().openPhotoForSelect(sorted, idx, 0, photoViewerListener,
                        baseFragment instanceof ChatActivity ? (ChatActivity) baseFragment : null);
            }
        } else if (shrinkAlbumsRecycler.items != null) {
            ArrayList<MediaController.MediaEntry> sorted = new ArrayList<>(shrinkAlbumsRecycler.items);
            PhotoViewer.getInstance().openPhotoForSelect(sorted, idx, 0, photoViewerListener,
                    baseFragment instanceof ChatActivity ? (ChatActivity) baseFragment : null);
        }
    }

    /**
     * Only non-video entries above the size threshold are tracked; removal drops the path whether
     * or not it was tracked.
     */
    private void updateLargeSelection(MediaController.MediaEntry entry, boolean add) {
        if (entry == null)
            return;
        if (add) {
            if (!entry.isVideo && entry.size > 26214400L) {
                selectedLargeEntries.put(entry.path, entry);
            }
        } else {
            selectedLargeEntries.remove(entry.path);
        }
    }

    /**
     * Showing means attached to a parent and visible; the album notification is ignored otherwise.
     */
    public boolean isShowing() {
        return rootFrame.getParent() != null && rootFrame.getVisibility() == View.VISIBLE;
    }

    /**
     * Rebuilds the collapsed layout. On a phone in strip mode it scrolls to the last picked photo,
     * or to position 0 when that path is not in the strip.
     */
    public void refreshLayout() {
        if (!isShowing())
            return;
        resetLayout();
        rootFrame.requestLayout();
        if (isAlbumMode() || AndroidUtilities.isTablet() || selectedPaths.size() <= 0)
            return;
        int pos = Math.max(shrinkAlbumsRecycler.indexOfPath(
                (String) selectedPaths.get(selectedPaths.size() - 1)), 0);
        shrinkPhotoLayoutManager.scrollToPositionWithOffset(pos, 0);
    }

    /**
     * Removes videos and files whose name ends in gif from the album in place, through the
     * iterator so removal during the loop is allowed.
     */
    private void removeGifs(MediaController.AlbumEntry album) {
        Iterator<MediaController.MediaEntry> it = album.photos.iterator();
        while (it.hasNext()) {
            MediaController.MediaEntry e = it.next();
            if (e.isVideo || new File(e.path).getName().endsWith("gif")) {
                it.remove();
            }
        }
    }

    /**
     * Lifts the strip cell under the touch, in strip-local coordinates. It hides the cell and puts
     * a same-size copy of its bitmap at the cell's window position. Returns false when no cell is
     * there, so no drag starts.
     */
    private boolean startDragPhoto(float x, float y) {
        View child = shrinkPhotoListView.findChildViewUnder(x, y);
        if (!(child instanceof MediaCell))
            return false;
        MediaCell mediaCell = (MediaCell) child;
        dragView.setSourceView(mediaCell);
        mediaCell.setVisibility(View.INVISIBLE);
        dragView.setVisibility(View.VISIBLE);
        dragView.setImage(mediaCell.image.getImageReceiver().getBitmap());
        dragView.setLayoutParams(
                LayoutHelper.createFrameSize(AndroidUtilities.pxToDp(mediaCell.getMeasuredWidth()),
                        AndroidUtilities.pxToDp(mediaCell.getMeasuredHeight())));
        Rect rect = new Rect();
        child.getGlobalVisibleRect(rect);
        int tx = rect.left - shrinkPhotoListView.getScrollX();
        // The top is taken from the visible bottom minus the full height, so a cell clipped at the
        // top still gets its true top.
        int ty = rect.bottom - mediaCell.getMeasuredHeight();
        dragView.setInitTranslation(new Point(tx, ty));
        dragView.setTranslationX(tx);
        dragView.setTranslationY(ty);
        dragView.setPivotX(mediaCell.getMeasuredWidth() >> 1);
        dragView.setPivotY(mediaCell.getMeasuredHeight() >> 1);
        dragView.setHintVisible(false);
        return true;
    }

    /**
     * Slides the photo back to where it was lifted, then restores the source cell and ends the
     * drag state.
     */
    private void animateBackToPosition() {
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(
                ObjectAnimator.ofFloat(dragView, "translationX",
                        dragView.getTranslationX(), dragView.getInitTranslation().x),
                ObjectAnimator.ofFloat(dragView, "translationY",
                        dragView.getTranslationY(), dragView.getInitTranslation().y));
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationState = 0;
                resetDragView();
            }
        });
        animSet.start();
    }

    /**
     * Clears translation, scale and alpha and shows the source cell again; it needs the source
     * view still set, so it must run once per lift.
     */
    private void resetDragView() {
        dragView.setTranslationX(0f);
        dragView.setTranslationY(0f);
        dragView.setVisibility(View.GONE);
        dragView.setScaleX(1f);
        dragView.setScaleY(1f);
        dragView.setAlpha(1f);
        dragView.getSourceView().setVisibility(View.VISIBLE);
        dragView.setSourceView(null);
        isDragging = false;
    }

    /**
     * Detaches the sheet and restores its visuals for the next show: split off, original-size box
     * unchecked without animation, count blank, and the title set to the first album's name.
     */
    private void resetSheetState() {
        if (rootFrame.getParent() != null) {
            ((ViewGroup) rootFrame.getParent()).removeView(rootFrame);
        }
        sheetLayout.setAlpha(1f);
        sheetLayout.setVisibility(View.VISIBLE);
        sheetLayout.setTranslationY(0f);
        checkRow.setVisibility(View.VISIBLE);
        titleView.setAlpha(0f);
        dragLine.setAlpha(1f);
        if (groupMode) {
            groupMode = false;
            groupIcon.setColorFilter(Theme.getColor("key_album_send_bar_bygroup_btn_normal_color"));
        }
        bottomBar.getCountView().setText("");
        groupCheckBox.setChecked(false, false);
        if (albumsAdapter.albums != null && !albumsAdapter.albums.isEmpty()) {
            MediaController.AlbumEntry first = albumsAdapter.albums.get(0);
            if (first != null) {
                setTitleText(first.bucketName);
            }
        }
    }

    /**
     * Duration scales with the remaining distance, 400 ms for the full range. For a 1500 px range
     * with 375 px left, it is 100 ms. Collapsing drops the snapshot and hides the grid; expanding
     * hides the strip.
     */
    private void animateSheetTo(boolean expand) {
        animationState = 3;
        // A call while the animation runs does not change its target.
        if (heightAnimator != null && heightAnimator.isRunning()) {
            return;
        }
        int from = sheetLayout.getMeasuredHeight();
        int to = expand ? getExpandedSheetHeight() : getCollapsedSheetHeight();
        int duration = (int) (Math.abs(to - from) * 1.0f / Math.abs(
                getExpandedSheetHeight() - getCollapsedSheetHeight()) * 400.0F);
        heightAnimator = ValueAnimator.ofInt(from, to);
        heightAnimator.setInterpolator(new DecelerateInterpolator());
        heightAnimator.addUpdateListener(this::onSheetHeightAnimated);
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                transitionState.expanded = expand;
                if (!transitionState.expanded) {
                    PhotoPickerSheet.this.transitionState = null;
                    photosView.setVisibility(View.GONE);
                    fabButton.setVisibility(View.VISIBLE);
                } else {
                    shrinkPhotoListView.setVisibility(View.GONE);
                }
                animationState = 0;
            }
        });
        heightAnimator.setDuration(duration);
        heightAnimator.start();
    }

    /**
     * With nothing selected, the clicked entry is selected first, carrying any edit from the
     * viewer; an index with no entry clears and stops. Media are then built in pick order, and
     * their total size must pass the account's upload limit before onSend.
     */
    private void commitSelection(int clickedIdx, VideoEditedInfo clickedInfo) {
        if (selectedPaths.isEmpty()) {
            MediaController.MediaEntry entry = isAlbumMode()
                    ? photosAdapter.getEntryAt(clickedIdx)
                    : shrinkAlbumsRecycler.getItem(clickedIdx);
            if (entry == null) {
                clearSelections();
                return;
            }
            if (clickedInfo != null) {
                entry.editedInfo = clickedInfo;
            }
            toggleEntrySelection(entry);
        }
        ArrayList<SendMessagesHelper.SendingMediaInfo> result = new ArrayList<>();
        long totalSize = 0;
        for (int i = 0; i < selectedPaths.size(); i++) {
            MediaController.MediaEntry entry = selectedEntries.get(selectedPaths.get(i));
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            result.add(info);
            if (entry != null) {
                if (entry.isVideo) {
                    info.path = entry.path;
                    info.videoEditedInfo = entry.editedInfo;
                } else if (entry.imagePath != null) {
                    info.path = entry.imagePath;
                } else if (entry.path != null) {
                    info.path = entry.path;
                    // Only an unedited non-video sent from its original path is marked large,
                    // using the same threshold as updateLargeSelection.
                    info.isLarge = entry.size > 26214400L;
                }
                info.isVideo = entry.isVideo;
                info.caption = entry.caption != null ? entry.caption.toString() : null;
                // The attachments list is read directly, so each selected entry must have a
                // non-null one.
                info.attachments = !entry.attachments.isEmpty() ? new ArrayList<>(entry.attachments) : null;
                info.ttl = entry.ttl;
                totalSize += entry.size;
            }
        }

        if (delegate != null && checkFileSizeLimit(totalSize)) {
            delegate.onSend(result, groupMode, groupCheckBox.isChecked());
        }
    }

    private int getMaxPhotoWidth() {
        return AndroidUtilities.dp(250.0F);
    }

    /**
     * Sends only the dragged photo through onSingleSelected, mapped like commitSelection but
     * without the large flag, after the same size check.
     */
    private void sendDraggedPhoto() {
        MediaCell cell = (MediaCell) dragView.getSourceView();
        SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
        MediaController.MediaEntry entry = cell.getEntry();
        if (entry.isVideo) {
            info.path = entry.path;
            info.videoEditedInfo = entry.editedInfo;
        } else if (entry.imagePath != null) {
            info.path = entry.imagePath;
        } else if (entry.path != null) {
            info.path = entry.path;
        }
        info.isVideo = entry.isVideo;
        info.caption = entry.caption != null ? entry.caption.toString() : null;
        info.attachments = !entry.attachments.isEmpty() ? new ArrayList<>(entry.attachments) : null;
        info.ttl = entry.ttl;
        long totalSize = entry.size;
        if (delegate != null && checkFileSizeLimit(totalSize)) {
            delegate.onSingleSelected(info);
        }
    }

    /**
     * Defers the album switch to the grid's queue instead of running it inside the click.
     */
    private void postAlbumSelect(MediaGridCell cell) {
        photosView.post(() -> onAlbumSelected(cell));
    }

    /**
     * Makes sure the root frame sits in the fragment's container, then restores the collapsed
     * state: strip visible at the collapsed cell height, album list at zero height, grid hidden,
     * and both lists scrolled to the start.
     */
    private void resetLayout() {
        transitionState = null;
        if (container != null) {
            if (rootFrame.getParent() != null && rootFrame.getParent() != container) {
                ((ViewGroup) rootFrame.getParent()).removeView(rootFrame);
            }
            if (rootFrame.getParent() == null) {
                container.addView(rootFrame, LayoutHelper.createFrameSize(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            }
        }
        sheetLayout.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getCollapsedSheetHeight(), Gravity.BOTTOM));
        ViewGroup.LayoutParams lp = topBarLayout.getLayoutParams();
        lp.height = topHeight;
        topBarLayout.setLayoutParams(lp);
        lp = albumsView.getLayoutParams();
        lp.height = 0;
        albumsView.setLayoutParams(lp);
        lp = shrinkPhotoListView.getLayoutParams();
        lp.height = (int) getCollapsedCellHeight();
        shrinkPhotoListView.setLayoutParams(lp);
        shrinkAlbumsRecycler.notifyDataSetChanged();
        shrinkPhotoListView.setVisibility(View.VISIBLE);
        shrinkPhotoListView.setAlpha(1f);
        photosAdapter.setColumns(getColumnCount());
        photosView.setLayoutParams(LayoutHelper.createFrameSize(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        photosView.setVisibility(View.GONE);
        photosAdapter.notifyDataSetChanged();
        photosView.requestLayout();
        fabButton.setVisibility(View.VISIBLE);
        shrinkPhotoLayoutManager.scrollToPositionWithOffset(0, 0);
        photosLayoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Limits are in megabytes and compared in bytes. For example, a limit of 2000 allows up to
     * 2000 * 1024 * 1024 bytes. Premium and regular accounts use their own limit and alert, and
     * false stops the send.
     */
    private boolean checkFileSizeLimit(long totalSize) {
        if (baseFragment.getUserConfig().isPremium()
                && totalSize > baseFragment.getMessagesController().uploadMaxFileSizePremium * 1024 * 1024L) {
            AlertsCreator.showPremiumFileLimitAlert(baseFragment.getContext(), baseFragment,
                    LocaleController.getText(x260ky.m720gs.a2m0t.wz00h.R.string.PremiumFileLimitPremium));
            return false;
        }
        if (!baseFragment.getUserConfig().isPremium()
                && totalSize > baseFragment.getMessagesController().uploadMaxFileSize * 1024 * 1024L) {
            AlertsCreator.showFileLimitAlert(baseFragment,
                    LocaleController.formatString(x260ky.m720gs.a2m0t.wz00h.R.string.PremiumFileLimit,
                            AndroidUtilities.formatFileSize(baseFragment.getMessagesController().uploadMaxFileSize),
                            AndroidUtilities.formatFileSize(baseFragment.getMessagesController().uploadMaxFileSizePremium)));
            return false;
        }
        return true;
    }

    private void setTitleText(String text) {
        titleView.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * Empties all three selection collections together so they stay in step.
     */
    private void clearSelections() {
        selectedPaths.clear();
        selectedEntries.clear();
        selectedLargeEntries.clear();
        updateSelectionCount();
    }

    /**
     * Runs once per drop, while no other animation runs. A release faster than the fling minimum
     * is flung first. Otherwise a photo more than 40 dp above its start is sent and flies off, and
     * anything less returns.
     */
    private void finishDrag(float velX, float velY) {
        if (animationState != 0)
            return;
        animationState = 4;
        float dist = (float) Math.sqrt(velX * velX + velY * velY);
        if (dist > minFlingVelocity) {
            flingDragView(velX, velY);
        } else {
            float pos = dragView.getInitTranslation().y - dragView.getTranslationY();
            if (pos > AndroidUtilities.dp(40.0F)) {
                sendDraggedPhoto();
                animateDismiss();
            } else {
                animateBackToPosition();
            }
        }
    }

    /**
     * Acts like an upward fling at the minimum velocity, which settleSheet always treats as
     * expand.
     */
    private void onFabClick() {
        beginAlbumDrag();
        settleSheet(-minFlingVelocity);
    }

    /**
     * The vertical fling starts with the release velocity and friction 10. The count starts at 1,
     * so the vertical fling's end brings it to 2 and triggers the drop decision.
     */
    private void flingDragView(float vx, float vy) {
        androidx.dynamicanimation.animation.DynamicAnimation flingX = new androidx.dynamicanimation.animation.FlingAnimation(
                new FloatValueHolder()).setStartVelocity(vx).setFriction(10.0F);
        flingX.addUpdateListener(this::onFlingXStart);
        flingX.addEndListener(this::onFlingXEnd);
        androidx.dynamicanimation.animation.DynamicAnimation flingY = new androidx.dynamicanimation.animation.FlingAnimation(
                new FloatValueHolder()).setStartVelocity(vy).setFriction(10.0F);
        flingY.addUpdateListener(this::onFlingYUpdate);
        flingY.addEndListener(this::onFlingYEnd);
        finishedAnimCount = 1;
        lastFlingY = 0f;
        flingY.start();
    }

    /**
     * Each mode's hint shows once: the flag is set the first time and later calls return before
     * any toast is made.
     */
    private void showHintToast() {
        if (groupMode) {
            if (FeatureFlags.instance.isOptionOne()) {
                return;
            }
            hintText.setText(LocaleController.getString("GroupPhotosHelp",
                    x260ky.m720gs.a2m0t.wz00h.R.string.GroupPhotosHelp));
            FeatureFlags.instance.enableOptionOne();
        } else {
            if (FeatureFlags.instance.isOptionTwo()) {
                return;
            }
            hintText.setText(LocaleController.getString("SinglePhotosHelp",
                    x260ky.m720gs.a2m0t.wz00h.R.string.SinglePhotosHelp));
            FeatureFlags.instance.enableOptionTwo();
        }
        if (toast != null) {
            toast.cancel();
        }
        hintText.setLayoutParams(
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 10.0F, 0, 10.0F, 0));
        toast = new Toast(context);
        toast.setView(toastLayout);
        // Spans the width at the bottom, placed 50 dp above it.
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, AndroidUtilities.dp(50.0F));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The photo flies to the delegate's anchor point, or to the bottom-right of the display when
     * there is none, while shrinking to zero and fading out.
     */
    private void animateDismiss() {
        Point origin = delegate != null ? delegate.getAnchorPoint() : null;
        if (origin == null) {
            origin = new Point(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y);
        }
        AnimatorSet animSet = new AnimatorSet();
        Animator animX = ObjectAnimator.ofFloat(dragView, "translationX",
                dragView.getTranslationX(), origin.x - dragView.getMeasuredWidth());
        animX.setInterpolator(new DecelerateInterpolator());
        Animator animY = ObjectAnimator.ofFloat(dragView, "translationY",
                dragView.getTranslationY(), origin.y - dragView.getMeasuredHeight());
        animY.setInterpolator(new AccelerateInterpolator());
        animSet.playTogether(animX, animY,
                ObjectAnimator.ofFloat(dragView, "scaleX", 1.0F, 0.0F),
                ObjectAnimator.ofFloat(dragView, "scaleY", 1.0F, 0.0F),
                ObjectAnimator.ofFloat(dragView, "alpha", 1f, 0f));
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetDragView();
                animationState = 0;
            }
        });
        animSet.start();
    }

    /**
     * Unlike the mode hints this shows every time, with the text sized to its content rather than
     * the full width.
     */
    private void showOriginalSizeHint() {
        if (toast != null) {
            toast.cancel();
        }
        hintText.setLayoutParams(
                LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 10.0F, 0, 10.0F, 0));
        hintText.setText(LocaleController.getString("OriginalImageMaxSizeHint",
                x260ky.m720gs.a2m0t.wz00h.R.string.OriginalImageMaxSizeHint));
        toast = new Toast(context);
        toast.setView(toastLayout);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, AndroidUtilities.dp(50.0F));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Expands on an upward velocity above half the minimum fling, for example faster than 75 px/s
     * when the minimum is 150. Otherwise it expands only if the height is within 30 dp of the side
     * it last settled on when expanded, or has moved more than 30 dp from collapsed when
     * collapsed.
     */
    private void settleSheet(float velocityY) {
        // If an animation is running, it returns without clearing sheetDragging.
        if (animationState != 0)
            return;
        sheetDragging = false;
        boolean fling = Math.abs(velocityY) > minFlingVelocity * 0.5F && velocityY < 0f;
        boolean expand = fling
                || (transitionState.expanded
                        && getExpandedSheetHeight() - sheetLayout.getMeasuredHeight() < getSettleThreshold())
                || (!transitionState.expanded
                        && sheetLayout.getMeasuredHeight() - getCollapsedSheetHeight() > getSettleThreshold());
        animateSheetTo(expand);
    }

    private int getSettleThreshold() {
        return AndroidUtilities.dp(30.0F);
    }

    /**
     * The grid's visibility is the single switch between album mode and strip mode for every
     * index-based callback.
     */
    private boolean isAlbumMode() {
        return photosView.getVisibility() == View.VISIBLE;
    }

    private void initAlbumListView() {
        shrinkPhotoListView = new RecyclerView(context) {
            float downX;
            float downY;
            float lastX;
            float lastY;
            int gestureAxis = 0;

            // A mostly vertical move lifts the photo for drag-to-send; a horizontal one scrolls the list.
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = downX = event.getRawX();
                    lastY = downY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float dx = Math.abs(event.getRawX() - downX);
                    float dy = Math.abs(event.getRawY() - downY);
                    double dist = Math.sqrt(dy * dy + dx * dx);
                    // The axis is chosen once per gesture. A mostly vertical move tries to lift
                    // the photo; a horizontal one sets gestureAxis to 1 so no lift is tried until
                    // the finger comes up.
                    if (gestureAxis == 0 && !isDragging && dist > touchSlop) {
                        if (dy > dx) {
                            // Local coordinates are passed because findChildViewUnder works in the
                            // strip's own space.
                            isDragging = startDragPhoto(event.getX(), event.getY());
                        } else {
                            gestureAxis = 1;
                        }
                    }
                    float dragDy = event.getRawY() - lastY;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if (isDragging) {
                        // While dragging, the move is consumed so the strip does not scroll under
                        // the lifted photo.
                        moveDragView(dragDy);
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (isDragging) {
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float vx = velocityTracker.getXVelocity();
                        float vy = velocityTracker.getYVelocity();
                        finishDrag(vx, vy);
                    }
                    // Resetting the axis here lets the next gesture choose again.
                    gestureAxis = 0;
                    velocityTracker.clear();
                    if (isDragging) {
                        return true;
                    }
                }
                return super.dispatchTouchEvent(event);
            }
        };
        shrinkPhotoListView.setScrollBarSize(0);
        shrinkPhotoLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        shrinkPhotoListView.setBackgroundColor(backgroundColor);
        shrinkPhotoListView.setLayoutManager(shrinkPhotoLayoutManager);
        shrinkAlbumsRecycler = new PhotoThumbAdapter();
        shrinkPhotoListView.setAdapter(shrinkAlbumsRecycler);
        // Returning false lets the normal fling run; the call only repositions the check marks.
        shrinkPhotoListView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                refreshVisibleThumbs();
                return false;
            }
        });
        shrinkPhotoListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is idle, after a scroll or fling has fully stopped.
                if (newState == 0) {
                    refreshVisibleThumbs();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                refreshVisibleThumbs();
            }
        });
    }

    /**
     * Send is enabled only with at least one pick; a count of 0 shows blank text.
     */
    private void updateSelectionCount() {
        int n = selectedPaths.size();
        if (n > 0) {
            bottomBar.setSendEnabled(true);
        } else {
            bottomBar.setSendEnabled(false);
        }
        bottomBar.getCountView().setText(String.valueOf(n == 0 ? "" : n));
    }

    private int getColumnCount() {
        return AndroidUtilities.isTablet() ? 5 : 3;
    }

    /**
     * The collapsed sheet is 50 dp plus the stored keyboard height.
     */
    private int getCollapsedSheetHeight() {
        int panelHeight = AndroidUtilities.getKeyboardHeight();
        return AndroidUtilities.dp(50.0F) + panelHeight;
    }

    private int getExpandedSheetHeight() {
        return rootFrame.getMeasuredHeight() - AndroidUtilities.statusBarHeight;
    }

    /**
     * Strip cell height is the collapsed sheet height minus 80 dp. At 3x density with a 700 px
     * keyboard, that is 850 - 240 = 610 px.
     */
    private float getCollapsedCellHeight() {
        int collapsedH = getCollapsedSheetHeight();
        return (float) (collapsedH - AndroidUtilities.dp(80.0F));
    }

    /**
     * Lets each strip cell place its check mark for the current scroll and width.
     */
    private void refreshVisibleThumbs() {
        for (int i = 0; i < shrinkPhotoListView.getChildCount(); i++) {
            ((MediaCell) shrinkPhotoListView.getChildAt(i)).adjustCheckPosition(
                    shrinkPhotoListView.getScrollX(), shrinkPhotoListView.getMeasuredWidth());
        }
    }

    /**
     * Cells that become visible as the strip shifts during the transition are added to the
     * snapshot, with start sizes measured at the collapsed height, so they are morphed too.
     */
    private void updateVisibleCells() {
        int last = shrinkPhotoLayoutManager.findLastVisibleItemPosition();
        if (transitionState.lastPosition < last) {
            for (int i = transitionState.lastPosition + 1; i <= last; i++) {
                View child = shrinkPhotoLayoutManager.findViewByPosition(i);
                if (child != null) {
                    transitionState.totalWidth += child.getMeasuredWidth();
                    Point startSize = shrinkAlbumsRecycler.measureThumb(
                            getMaxPhotoWidth(), (int) getCollapsedCellHeight(),
                            ((MediaCell) child).getEntry());
                    transitionState.cellStartSizes.add(new Point(startSize));
                    transitionState.cellSizes.add(new Point(child.getMeasuredWidth(),
                            child.getMeasuredHeight()));
                    transitionState.cellViews.add(child);
                }
            }
            transitionState.lastPosition = last;
        }
    }

    /**
     * Starts a sheet drag. A repeat call while a snapshot exists only shows the strip again;
     * otherwise it records the visible strip cells and offset, then shows the grid behind them.
     */
    private void beginAlbumDrag() {
        sheetDragging = true;
        if (transitionState != null) {
            shrinkPhotoListView.setVisibility(View.VISIBLE);
            return;
        }
        fabButton.setVisibility(View.GONE);
        shrinkPhotoListView.stopScroll();
        transitionState = new SheetTransitionState();
        int first = shrinkPhotoLayoutManager.findFirstVisibleItemPosition();
        int last = shrinkPhotoLayoutManager.findLastVisibleItemPosition();
        transitionState.firstPosition = Math.max(first, 0);
        transitionState.lastPosition = Math.max(last, 0);
        View firstChild = shrinkPhotoLayoutManager.findViewByPosition(transitionState.firstPosition);
        if (firstChild != null) {
            transitionState.offsetX = firstChild.getLeft() - shrinkPhotoListView.getPaddingLeft();
        }
        // Uses the raw positions, so an empty strip with -1 for both records no cells.
        for (int i = first; i <= last; i++) {
            View child = shrinkPhotoLayoutManager.findViewByPosition(i);
            if (child != null) {
                transitionState.totalWidth += child.getMeasuredWidth();
                transitionState.cellSizes.add(
                        new Point(child.getMeasuredWidth(), child.getMeasuredHeight()));
                transitionState.cellStartSizes.add(
                        new Point(child.getMeasuredWidth(), child.getMeasuredHeight()));
                transitionState.cellViews.add(child);
            }
        }
        transitionState.columnWidth = sheetLayout.getMeasuredWidth() / getColumnCount();
        showPhotosView();
    }

    /**
     * Order matters: applyTransition rewrites cellSizes and repositions the strip,
     * updateVisibleCells picks up newly shown cells, and only then do the grid rows read the
     * sizes.
     */
    private void applyProgress(float progress) {
        applyHeaderProgress(progress);
        applyAlbumsProgress(progress);
        applyTransition(progress);
        updateVisibleCells();
        applyPhotoRowProgress(progress);
    }

    /**
     * The bar height moves linearly from topHeight at 0 to the action bar height at 1, while the
     * handle fades out and the title fades in.
     */
    private void applyHeaderProgress(float progress) {
        ViewGroup.LayoutParams lp = topBarLayout.getLayoutParams();
        lp.height = (int) (topHeight + (ActionBarView.getActionBarHeight() - topHeight) * progress);
        topBarLayout.setLayoutParams(lp);
        dragLine.setAlpha(1f - progress);
        titleView.setAlpha(progress);
    }

    /**
     * The album list grows from zero to one item height, and each visible album cell scales and
     * fades with progress.
     */
    private void applyAlbumsProgress(float progress) {
        ViewGroup.LayoutParams lp = albumsView.getLayoutParams();
        lp.height = (int) (MediaGridCell.itemHeight * progress);
        albumsView.setLayoutParams(lp);
        for (int i = 0; i < albumsView.getChildCount(); i++) {
            View child = albumsView.getChildAt(i);
            child.setScaleX(progress);
            child.setScaleY(progress);
            child.setAlpha(progress);
        }
    }

    /**
     * Each recorded cell moves from its start size toward a square columnWidth. From 213x160 with
     * a column of 360, progress 0.5 gives 286x260. The strip itself grows to the column width and
     * fades out.
     */
    private void applyTransition(float progress) {
        shrinkPhotoLayoutManager.scrollToPositionWithOffset(transitionState.firstPosition,
                (int) (transitionState.offsetX * (1f - progress)));
        int count = transitionState.cellViews.size();
        for (int i = 0; i < count; i++) {
            View child = transitionState.cellViews.get(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp != null) {
                Point startSize = transitionState.cellStartSizes.get(i);
                Point targetSize = transitionState.cellSizes.get(i);
                targetSize.y = (int) (startSize.y + (transitionState.columnWidth - startSize.y) * progress);
                targetSize.x = (int) (startSize.x + (transitionState.columnWidth - startSize.x) * progress);
                lp.width = targetSize.x;
                lp.height = targetSize.y;
                child.setLayoutParams(lp);
                ((MediaCell) child).adjustCheckPosition(
                        shrinkPhotoListView.getScrollX(), shrinkPhotoListView.getMeasuredWidth());
            }
        }
        ViewGroup.LayoutParams listLp = shrinkPhotoListView.getLayoutParams();
        float collapsedHeight = getCollapsedCellHeight();
        listLp.height = (int) ((transitionState.columnWidth - getCollapsedCellHeight()) * progress + collapsedHeight);
        shrinkPhotoListView.setLayoutParams(listLp);
        shrinkPhotoListView.setAlpha(1f - progress);
    }

    /**
     * Rows from the top down to the last visible row get the interpolated sizes and offset.
     */
    private void applyPhotoRowProgress(float progress) {
        int firstVisible = photosLayoutManager.findLastVisibleItemPosition();
        for (int i = 0; i <= firstVisible; i++) {
            applyRowProgress(progress, i);
        }
        int lastVisible = photosLayoutManager.findLastVisibleItemPosition();
        if (lastVisible > firstVisible) {
            applyRowProgress(progress, lastVisible);
        }
    }

    /**
     * A row is shifted by the strip's offsetX at progress 0 and by nothing at 1, so the grid
     * starts aligned with the strip.
     */
    private void applyRowProgress(float progress, int index) {
        View child = photosLayoutManager.findViewByPosition(index);
        if (child instanceof PhotoRowView) {
            PhotoRowView row = (PhotoRowView) child;
            row.applySizes(transitionState.cellSizes);
            row.scrollTo(-(int) ((1f - progress) * transitionState.offsetX), 0);
        }
    }

    private void initAlbumsView() {
        albumsView = new RecyclerView(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return super.dispatchTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                return super.onTouchEvent(e);
            }
        };
        albumsLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        albumsView.setLayoutManager(albumsLayoutManager);
        albumsAdapter = new AlbumListAdapter();
        albumsView.setAdapter(albumsAdapter);
    }

    private void initPhotosView() {
        photosView = new RecyclerView(context) {
            private PointF startPoint = null;

            // Pulling down from the top of the grid drags the sheet instead of scrolling.
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                boolean consumed = false;
                int action = event.getActionMasked();
                int firstVisible = photosLayoutManager.findFirstVisibleItemPosition();
                // Sheet handling applies only while a sheet drag runs or the first row is at the
                // very top; anywhere else the grid just scrolls.
                if (sheetDragging || firstVisible == 0
                        && photosLayoutManager.findViewByPosition(firstVisible).getTop() >= 0) {
                    if (action == 2) {
                        if (startPoint != null) {
                            // Before the sheet drag starts, dy is measured from where the pull
                            // began; once it runs, startPoint follows every move.
                            float dy = event.getRawY() - startPoint.y;
                            // Only a downward pull of more than touch slop starts the sheet drag.
                            if (!sheetDragging && dy > touchSlop) {
                                beginAlbumDrag();
                            }
                            if (sheetDragging) {
                                // The sign is reversed because moving the finger down must shrink
                                // the sheet.
                                scrollSheetBy((int) (-dy));
                                consumed = true;
                                startPoint.set(event.getRawX(), event.getRawY());
                            }
                        } else {
                            startPoint = new PointF(event.getRawX(), event.getRawY());
                        }
                    } else if (action == 1 || action == 3) {
                        if (sheetDragging) {
                            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                            consumed = true;
                            settleSheet(velocityTracker.getYVelocity());
                        }
                        startPoint = null;
                        velocityTracker.clear();
                    }
                }
                if (consumed || super.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        };
        photosView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        photosView.setBackgroundColor(backgroundColor);
        photosLayoutManager = new LinearLayoutManager(context);
        photosView.setLayoutManager(photosLayoutManager);
        // The grid adapter is the click-handling subclass, so grid cell taps reach
        // toggleEntrySelection and openPhotoViewer.
        photosAdapter = new PhotoGridClickHandler(this);
        photosAdapter.setCheckedStyle(1);
        photosAdapter.setHidePlayIcon(true);
        // Sharing selectedPaths means grid check numbers need no copy to stay current.
        photosAdapter.setSelectedList(selectedPaths);
        photosView.setAdapter(photosAdapter);
        photosView.setVisibility(View.GONE);
        photosAdapter.setColumns(getColumnCount());
    }

    private void initDragView() {
        dragView = new MediaPreviewView(context);
        dragView.setVisibility(View.GONE);
    }

    private void initFab() {
        fabButton = new AppCompatImageView(context);
        fabButton.setImageResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.btn_photo_ablum);
        fabButton.setColorFilter(-8882056);
        fabButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        GradientDrawable fabBg = new GradientDrawable();
        fabBg.setColor(-1);
        fabBg.setCornerRadius(AndroidUtilities.dp(40.0F));
        fabButton.setBackground(fabBg);
        fabButton.setElevation(AndroidUtilities.dp(4.0F));
        // The round button expands the sheet through onFabClick.
        fabButton.setOnClickListener(this::onDragHandleClick);
    }

    /**
     * Adapter for the horizontal album list; selectedAlbumId is the chosen bucket id, or -1 for
     * none.
     */
    private class AlbumListAdapter extends RecyclerView.Adapter {
        List<MediaController.AlbumEntry> albums = new ArrayList<>();
        int selectedAlbumId = -1;

        /**
         * Posts the replacement so the list changes on the UI thread after the current work.
         */
        public void submitAlbums(List<MediaController.AlbumEntry> albums) {
            albumsView.post(() -> applyAlbums(albums));
        }

        private void applyAlbums(List<MediaController.AlbumEntry> albums) {
            this.albums.clear();
            if (albums != null) {
                this.albums.addAll(albums);
            }
            notifyDataSetChanged();
        }

        private void onAlbumTap(MediaGridCell cell, View v) {
            postAlbumSelect(cell);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MediaGridCell cell = new MediaGridCell(parent.getContext()) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    // Reattached album cells recheck against the current selection, since it may
                    // have changed while they were off-screen.
                    if (entry != null && entry.bucketId == selectedAlbumId) {
                        setChecked(true);
                    } else {
                        setChecked(false);
                    }
                }
            };
            cell.setOnClickListener((view) -> {
                onAlbumTap(cell, view);
            });
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position >= 0 && position <= albums.size()) {
                MediaGridCell cell = (MediaGridCell) holder.itemView;
                MediaController.AlbumEntry entry = albums.get(position);
                cell.setEntry(entry);
                if (selectedAlbumId == entry.bucketId) {
                    cell.setChecked(true);
                } else {
                    cell.setChecked(false);
                }
            }
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }
    }

    /**
     * Grid adapter with one item per row. Its three on* hooks are empty so a subclass can decide
     * what taps do.
     */
    public class AlbumPhotosAdapter extends RecyclerView.Adapter {
        private MediaController.AlbumEntry album;
        private List selectedEntries;
        private int checkedStyle = 0;
        private boolean hidePlayIcon;
        private int columns = 0;

        public void setHidePlayIcon(boolean hide) {
            hidePlayIcon = hide;
        }

        public void setSelectedList(List selected) {
            selectedEntries = selected;
        }

        public void setCheckedStyle(int style) {
            checkedStyle = style;
        }

        public void setColumns(int count) {
            columns = count;
        }

        public void setAlbumEntry(MediaController.AlbumEntry albumEntry) {
            album = albumEntry;
            notifyDataSetChanged();
        }

        public MediaController.AlbumEntry getAlbum() {
            return album;
        }

        public MediaController.MediaEntry getEntryAt(int index) {
            return album != null && album.photos != null && index >= 0 && index < album.photos.size() ? album.photos.get(index) : null;
        }

        public void onCellTap(int position, MediaController.MediaEntry entry) {
        }

        public void onCellLongTap(int position, MediaController.MediaEntry entry) {
        }

        public void onCellClick(MediaCell cell, MediaController.MediaEntry entry) {
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            View itemView = holder.itemView;
            if (itemView instanceof PhotoRowView) {
                PhotoRowView row = (PhotoRowView) itemView;
                // Row positions map to a slice of photos. With 7 photos and 3 columns, row 2
                // covers indexes 6 to 8, clamped to 6 up to 7, so it holds one photo.
                int start = position * this.columns;
                int end = start + this.columns;
                if (start <= album.photos.size()) {
                    if (end > album.photos.size()) {
                        end = album.photos.size();
                    }
                    // While a transition runs, rows take the snapshot's interpolated sizes;
                    // otherwise they get none.
                    row.bindPhotos(album.photos.subList(start, end), this.columns, transitionState == null ? null : transitionState.cellSizes);
                } else {
                    row.bindPhotos(null, this.columns, transitionState == null ? null : transitionState.cellSizes);
                }
                row.setListener(new PhotoRowListener() {
                    @Override
                    public void onCellClicked(MediaCell cell, MediaController.MediaEntry entry) {
                        AlbumPhotosAdapter.this.onCellClick(cell, entry);
                    }

                    @Override
                    public void onCellLongClicked(int index, MediaController.MediaEntry entry) {
                        // Converts the column back to an absolute photo index for the hook.
                        AlbumPhotosAdapter.this.onCellLongTap(position * columns + index, entry);
                    }

                    @Override
                    public void onCellCheckChanged(int index, MediaController.MediaEntry entry) {
                        AlbumPhotosAdapter.this.onCellTap(position * AlbumPhotosAdapter.this.columns + index, entry);
                    }
                });
            } else {
                MediaCell cell = (MediaCell) itemView;
                cell.setCheckable(true, this.checkedStyle);
                MediaController.MediaEntry entry = album.photos.get(position);
                if (this.checkedStyle == 1) {
                    if (this.selectedEntries != null && entry != null && this.selectedEntries.contains(entry.path)) {
                        cell.setCheckNumber(true, this.selectedEntries.indexOf(entry.path), false);
                    } else {
                        cell.setCheckNumber(false, -1, false);
                    }
                } else if (this.selectedEntries != null) {
                    cell.setChecked(this.selectedEntries.contains(entry), false);
                } else {
                    cell.setChecked(false, false);
                }
                cell.bind(entry);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new PhotoRowView(parent.getContext())) {
            };
        }

        /**
         * Rows are photos divided by columns, rounded up: 7 photos in 3 columns give 3 rows.
         */
        @Override
        public int getItemCount() {
            if (album != null && album.photos != null) {
                int rows = album.photos.size() / this.columns;
                if (album.photos.size() % this.columns > 0) {
                    ++rows;
                }
                return rows;
            } else {
                return 0;
            }
        }
    }

    /**
     * Subscribes and requests albums on every call, but animates only from idle with no show or
     * hide running: the sheet fades in while sliding up by the collapsed height.
     */
    public void show2() {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.albumsDidLoad);
        MediaController.loadGalleryAlbums(currentAccount);
        if (animationState == 0 && (sheetAnimator == null || !sheetAnimator.isRunning())) {
            animationState = 1;
            sheetLayout.setVisibility(View.VISIBLE);
            resetLayout();
            sheetAnimator = new AnimatorSet();
            sheetAnimator.playTogether(
                    ObjectAnimator.ofFloat(sheetLayout, "alpha", 0.0F, 1.0F),
                    ObjectAnimator.ofFloat(sheetLayout, "translationY",
                            (float) getCollapsedSheetHeight(), 0.0F));
            sheetAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animationState = 0;
                    refreshVisibleThumbs();
                    sheetAnimator = null;
                    if (delegate != null) {
                        delegate.show();
                    }
                }
            });
            sheetAnimator.start();
        }
    }

    /**
     * Unsubscribes first, even when it then returns early. Selection is cleared at once, and the
     * sheet fades and slides down over 50 ms before it is reset and detached.
     */
    public void dismiss() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.albumsDidLoad);
        if (sheetAnimator != null && sheetAnimator.isRunning() && animationState != 0)
            return;
        if (delegate != null) {
            delegate.onDismissStart();
        }
        animationState = 2;
        clearSelections();
        if (albumsAdapter != null) {
            albumsAdapter.selectedAlbumId = -1;
        }
        sheetAnimator = new AnimatorSet();
        sheetAnimator.playTogether(
                ObjectAnimator.ofFloat(sheetLayout, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(sheetLayout, "translationY", 0,
                        sheetLayout.getMeasuredHeight()));
        sheetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationState = 0;
                sheetAnimator = null;
                resetSheetState();
                if (delegate != null) {
                    delegate.hide();
                }
            }
        });
        sheetAnimator.setInterpolator(new AccelerateInterpolator());
        sheetAnimator.setDuration(50L);
        sheetAnimator.start();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Expects args[1] to be a list of AlbumEntry; any other payload, or fewer than two args,
     * changes nothing but the count.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.albumsDidLoad) {
            if (args == null || args.length <= 1)
                return;
            Object payload = args[1];
            if (!(payload instanceof List))
                return;
            List list = (List) payload;
            if (list.size() > 0 && !(list.get(0) instanceof MediaController.AlbumEntry))
                return;
            if (isShowing()) {
                // Drops selected files that no longer exist; the index steps back after a removal
                // so the next path is not skipped.
                for (int i = 0; i < selectedPaths.size(); i++) {
                    String path = selectedPaths.get(i);
                    if (!new java.io.File(path).exists()) {
                        selectedPaths.remove(path);
                        selectedEntries.remove(path);
                        selectedLargeEntries.remove(path);
                        i--;
                    }
                }
                ArrayList<MediaController.AlbumEntry> albums = (ArrayList) args[1];
                if (albums == null)
                    return;
                // The album with id 0 is moved to the front.
                for (int i = 0; i < albums.size(); i++) {
                    MediaController.AlbumEntry entry = albums.get(i);
                    if (entry != null && entry.bucketId == 0) {
                        if (fromKnock) {
                            removeGifs(entry);
                        }
                        albums.remove(entry);
                        albums.add(0, entry);
                        break;
                    }
                }
                // The strip always shows the first album after reordering.
                if (albums.size() > 0) {
                    shrinkAlbumsRecycler.setAlbum((MediaController.AlbumEntry) albums.get(0));
                }
                // Keeps the chosen album if it is still present; otherwise it falls back to the
                // first album, applied on the grid's queue.
                if (albums.size() > 0 && albumsAdapter.selectedAlbumId != -1) {
                    int j;
                    for (j = 0; j < albums.size(); j++) {
                        if (albums.get(j)
                                .bucketId == albumsAdapter.selectedAlbumId) {
                            if (fromKnock) {
                                removeGifs(albums.get(j));
                            }
                            photosAdapter.setAlbumEntry((MediaController.AlbumEntry) albums.get(j));
                            break;
                        }
                    }
                    if (j == albums.size()) {
                        albumsAdapter.selectedAlbumId = ((MediaController.AlbumEntry) albums
                                .get(0)).bucketId;
                        photosView.post(() -> selectFirstAlbumDeferred(albums));
                    }
                } else if (albums.size() > 0) {
                    albumsAdapter.selectedAlbumId = ((MediaController.AlbumEntry) albums.get(0)).bucketId;
                    photosView.post(() -> selectFirstAlbum(albums));
                } else {
                    albumsAdapter.selectedAlbumId = -1;
                    photosView.post(this::clearAlbumSelection);
                }
                // The album list updates after the selection id is settled, so bound cells check
                // the right album.
                albumsAdapter.submitAlbums(albums);
                if (albums.isEmpty()) {
                    setTitleText(LocaleController.getString("AllPhotos",
                            x260ky.m720gs.a2m0t.wz00h.R.string.AllPhotos));
                } else if (albumsAdapter.selectedAlbumId == -1) {
                    setTitleText(((MediaController.AlbumEntry) albums.get(0)).bucketName);
                } else {
                    for (int i = 0; i < albums.size(); i++) {
                        MediaController.AlbumEntry entry = albums.get(i);
                        if (entry != null && entry.bucketId == albumsAdapter.selectedAlbumId) {
                            setTitleText(entry.bucketName);
                            break;
                        }
                    }
                }
            }
        }
        // Runs for every notification, so the count reflects paths removed above.
        updateSelectionCount();
    }
}

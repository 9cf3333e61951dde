/*
 * Shows a bottom sheet over a fragment's container that lists the current album's media in a grid,
 * with a camera tile first, tracks which items the user picks and hands them to a PickerDelegate
 * for sending. The constructor builds the view tree. show3 attaches it, subscribes to
 * albumsDidLoad and animates in; hide2 unsubscribes, clears the selection and animates out, then
 * resetState detaches it. The selection lives in selectedPaths (order), selectedEntries (path to
 * entry) and oversizedEntries, kept in step by toggleSelection and clearSelection and shared with
 * the grid adapter and the photo viewer callbacks. sendSelected and sendAsFiles read that state to
 * build what the delegate receives.
 */
package org.normebex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FeatureFlags;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.VideoEditedInfo;
import org.normebex.messenger.camera.CameraController;
import org.normebex.messenger.camera.CameraView;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.ActionBarMenuSubItem;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.CameraCell;
import org.normebex.ui.Cells.MediaCell;
import org.normebex.ui.Cells.SharedDocumentCell;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.CaptionInputView;
import org.normebex.ui.components.GeneralCheckBox;
import org.normebex.ui.components.SizeNotifierFrameLayout;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SelectionBar;

/**
 * Implements the notification delegate so that didReceivedNotification gets album lists; show3
 * registers it for albumsDidLoad and hide2 removes it again.
 */
public class PhotoPickerSheet2 implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Callbacks to the host: onClosing fires at the start of hide2, hide after the hide animation
     * ends and resetState has run, show after the show animation ends, onSend with the built media
     * list, grouping flag and original checkbox state, and onSendFiles with the paths from
     * sendAsFiles.
     */
    public interface PickerDelegate {
        void hide();
        void onClosing();
        void show();
        void onSend(ArrayList<SendMessagesHelper.SendingMediaInfo> media, boolean grouped, boolean sendOriginal);
        void onSendFiles(ArrayList<String> files);

        /**
         * Default implementations return null or do nothing, so a host only needs the five
         * abstract methods.
         */
        default Point getStartPoint() {
            return null;
        }

        default void onMediaAdded(SendMessagesHelper.SendingMediaInfo media) {
        }
    }

    /**
     * Set from UserConfig.selectedAccount inside initSendBar and used there to read the caption
     * and document length limits for the caption field.
     */
    private int currentAccount;
    /**
     * 0 means idle, 1 a show animation is running, 2 a hide animation is running; each animation's
     * end listener sets it back to 0, and show3 only starts when it is 0.
     */
    private int animationState = 0;

    /**
     * Passed to MediaController.loadGalleryAlbums in show3 as this sheet's guid for the album
     * load.
     */
    private final int classGuid = ConnectionsManager.generateClassGuid();

    private FrameLayout rootLayout;
    private SizeNotifierFrameLayout sheetContainer;

    private LinearLayout sheetLayout;
    private CaptionInputView captionInput;
    private RecyclerView recyclerView;
    private FrameLayout listContainer;
    private LinearLayout titleRow;
    private TextView titleText;
    /**
     * These three header views and the fields below without private are package visible so
     * SelectingPhotoAdapter can update them after a tap.
     */
    LinearLayout selectedBadge;
    TextView selectedCountText;
    ImageView albumMoreButton;
    private View dragHandle;
    private FrameLayout headerLayout;
    private GridLayoutManager layoutManager;
    private PhotoAdapter adapter;
    private BaseFragment parentFragment;

    /**
     * When true only one entry may be picked, videos and GIFs are filtered out of every album
     * shown, and the split and original controls are hidden.
     */
    private boolean singleSelect = false;

    /**
     * 0 makes cells checkable and sends the camera tile to ChatActivity; any other value hides
     * videos from the grid, opens the viewer photos-only and sends the camera tile to
     * ProfileEditFragment.
     */
    private int mode = 0;

    /**
     * Paths in the order they were picked; an item's index here is the number shown on its cell.
     * The adapter holds this same list through setSelectedPaths, so changes show on the next bind.
     */
    final ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Maps each selected path to its entry; sendSelected and sendAsFiles look entries up here by
     * the paths in selectedPaths.
     */
    private final HashMap<String, MediaController.MediaEntry> selectedEntries = new HashMap<>();
    /**
     * Selected non-video entries over 25 MiB; while it has any entry, the original-quality
     * checkbox and menu option refuse with a hint toast.
     */
    private final HashMap<String, MediaController.MediaEntry> oversizedEntries = new HashMap<>();

    /**
     * Turned on automatically once more than one item is selected and off at one or none; the
     * split button and the send-separately option also change it, and onSend receives it.
     */
    boolean groupPhotos = false;
    private LinearLayout originalRow;
    private GeneralCheckBox originalCheckBox;
    ImageView splitButton;

    /**
     * Albums offered in the album menu; menu item tags and thumbnail indices both refer to
     * positions in this list.
     */
    List<MediaController.AlbumEntry> albums = new ArrayList<>();
    /**
     * Album cover thumbnails keyed by file path; created on first use of the album menu and filled
     * on a background queue.
     */
    private LruCache<String, Drawable> thumbnailCache;


    /**
     * 26 plus 13, so 39 dp, for the header row; applyLayout reapplies it on every layout pass.
     */
    private int headerHeight = AndroidUtilities.dp(26 + 13);
    private int backgroundColor = Theme.getColor("windowBackgroundWhite");
    private Context context;
    private Paint paint;

    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private ActionBarPopupWindow popupWindow;
    private Rect touchRect;
    private Toast toast;
    private FrameLayout toastLayout;
    private TextView toastText;

    private SelectionBar sendBar;

    private AnimatorSet animatorSet;
    private ViewGroup parentView;
    private PickerDelegate delegate;

    /**
     * Bridges PhotoViewer to the grid. A viewer index i is entry i of the adapter, which sits at
     * grid position i + 1 because position 0 is the camera tile.
     */
    private final PhotoViewer.PhotoOpenInfo photoViewerProvider = new PhotoViewer.PhotoViewerAdapter() {
        // Returns null when that grid position is not currently laid out, for example scrolled off
        // screen.
        private View cellAt(int index) {
            return layoutManager.findViewByPosition(index + 1);
        }

        @Override
        public boolean isPhotoChecked(int index) {
            MediaController.MediaEntry e = adapter.getEntry(index);
            return e != null && selectedEntries.containsKey(e.path);
        }

        @Override
        public boolean isSelectionAllowed() {
            return true;
        }

        @Override
        public void onPhotoSelected(int index, VideoEditedInfo editedInfo) {
            sendSelected(index, editedInfo);
        }

        @Override
        public int getSelectedCount() {
            return selectedPaths.size();
        }

        // Gives the 0-based pick order of the entry, or -1 when it is not selected or the index is
        // out of range.
        @Override
        public int getSelectedIndex(int index) {
            MediaController.MediaEntry e = adapter.getEntry(index);
            return e != null ? selectedPaths.indexOf(e.path) : -1;
        }

        @Override
        public Bitmap getThumbnail(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            View v = cellAt(index);
            Bitmap b;
            if (v instanceof MediaCell) b = ((MediaCell) v).image.getImageReceiver().getBitmap();

            else if (v instanceof SharedDocumentCell) b = ((SharedDocumentCell) v).thumbImage.getImageReceiver().getBitmap();

            else b = null;
            // A recycled bitmap can no longer be drawn, so it is reported as no thumbnail.
            return b != null && b.isRecycled() ? null : b;
        }

        @Override
        public PhotoViewer.PhotoPlaceholder getPlaceForPhoto(MessageObject message, TLRPC.FileLocation fileLocation, int index) {
            View v = cellAt(index);
            if (v instanceof MediaCell) {
                MediaCell cell = (MediaCell) v;
                int[] loc = new int[2];
                cell.image.getLocationInWindow(loc);
                PhotoViewer.PhotoPlaceholder holder = new PhotoViewer.PhotoPlaceholder();
                holder.viewX = loc[0];
                holder.viewY = loc[1] - 0;
                holder.parentView = recyclerView;
                holder.imageReceiver = cell.image.getImageReceiver();
                holder.thumb = holder.imageReceiver.getBitmap();
                holder.scale = cell.image.getScaleX();
                return holder;
            }
            if (v instanceof SharedDocumentCell) {
                SharedDocumentCell cell = (SharedDocumentCell) v;
                int[] loc = new int[2];
                cell.thumbImage.getLocationInWindow(loc);
                PhotoViewer.PhotoPlaceholder holder = new PhotoViewer.PhotoPlaceholder();
                holder.viewX = loc[0];
                holder.viewY = loc[1] - 0;
                holder.parentView = recyclerView;
                holder.imageReceiver = cell.thumbImage.getImageReceiver();
                holder.thumb = holder.imageReceiver.getBitmap();
                holder.scale = cell.thumbImage.getScaleX();
                return holder;
            }
            return null;
        }

        @Override
        public void updatePhotoAtIndex(int index) {
            View v = cellAt(index);
            if (v instanceof MediaCell) {
                MediaCell cell = (MediaCell) v;
                cell.bind(cell.getEntry());
            } else {
                FileLog.w("PhotoPickerDialog3.updatePhotoAtIndex cell is null");
            }
        }

        @Override
        public int setPhotoChecked(int index, VideoEditedInfo editedInfo, String caption) {
            View v = cellAt(index);
            MediaController.MediaEntry entry = adapter.getEntry(index);
            // toggleSelection returns the new 0-based position when added, or -1 when removed or
            // refused, which drives both the number and the check mark below.
            int checkedPos = toggleSelection(entry);

            if (v instanceof MediaCell) {
                MediaCell cell = (MediaCell) v;
                cell.setCheckNumber(checkedPos >= 0, checkedPos, true);
                cell.setChecked(checkedPos >= 0, true);
                // A caption typed in the viewer is copied into the sheet's field only while at
                // most one item is selected, matching updateCaptionVisibility, which hides the
                // field above one.
                if (!TextUtils.isEmpty(caption) && selectedPaths.size() <= 1) {
                    captionInput.setFieldText(caption);
                }
            }

            // Update the selection badge after the edit
            if (!selectedPaths.isEmpty()) {
                // The badge shows the count, so selecting a third item here makes it read 3.
                selectedBadge.setVisibility(View.VISIBLE);
                selectedCountText.setText(String.valueOf(selectedPaths.size()));
                albumMoreButton.setVisibility(View.VISIBLE);
            } else {
                selectedBadge.setVisibility(View.GONE);
                albumMoreButton.setVisibility(View.GONE);
            }

            // Picking a second item turns grouping on; dropping back to one turns it off. The flag
            // only changes when it differs, so a manual split choice is kept while the count stays
            // on one side.
            if (selectedPaths.size() > 1 && !groupPhotos) {
                groupPhotos = true;
                splitButton.setColorFilter(Theme.getColor("key_global_light_color"));
            } else if (selectedPaths.size() <= 1 && groupPhotos) {
                groupPhotos = false;
                splitButton.setColorFilter(Theme.getColor("key_album_send_bar_bygroup_btn_normal_color"));
            }
            updateCaptionVisibility();
            return selectedPaths.size();
        }
    };

    /**
     * These four values are the tags of the more-menu send options, set by addSendOption and read
     * back in onSendMenuClick.
     */
    private static final int ACTION_FILE = 0;
    private static final int ACTION_ORIGINAL = 1;
    private static final int ACTION_SEPARATELY = 2;
    private static final int ACTION_STANDARD = 3;


    /**
     * Same as the three-argument constructor with multiple selection and mode 0.
     */
    public PhotoPickerSheet2(BaseFragment parentFragment) {
        this(parentFragment, false, 0);
    }

    public PhotoPickerSheet2(BaseFragment parentFragment, int mode) {
        this(parentFragment, false, mode);
    }

    /**
     * Builds the full view tree once; nothing is attached to the screen until show3 calls
     * applyLayout.
     */
    public PhotoPickerSheet2(BaseFragment parentFragment, boolean single, int mode) {
        this.singleSelect = single;
        this.mode = mode;

        // Without a fragment or an activity the constructor returns before any view is created.
        if (parentFragment == null) return;
        if (parentFragment.getParentActivity() == null) return;

        context = parentFragment.getParentActivity();
        // Under LaunchActivity the fragment used for sending, limits and the viewer is the last
        // one in the action bar stack; parentView below still comes from the fragment that was
        // passed in.
        if (context instanceof LaunchActivity) {
            this.parentFragment = ((LaunchActivity) context).getActionBarLayout().getLastFragment();
        } else {
            this.parentFragment = parentFragment;
        }

        paint = new Paint();
        paint.setAntiAlias(true);


        parentView = parentFragment.getContainerView();

        // Full-screen layer under the sheet: a down that reaches it, outside the sheet, starts
        // hide2. The sheet returns true for its own downs, so taps on it never get here.
        rootLayout = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    hide2();
                }
                return super.onTouchEvent(event);
            }
        };

        // Drag-to-resize: on down it stores the raw Y and current height, each move sets height to
        // startHeight plus the upward distance, clamped to the collapsed and expanded heights, and
        // release snaps with animateHeight. Starting at 400 px and dragging up 150 px gives 550
        // px.
        sheetLayout = new LinearLayout(context) {
            private float touchStartY = Float.NaN;
            private int startHeight = -1;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops the parent from taking the gesture mid drag; it is allowed again
                        // on up or cancel.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        touchStartY = event.getRawY();
                        startHeight = getHeight();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        float deltaY = touchStartY - event.getRawY();
                        int newHeight = (int) (startHeight + deltaY);
                        newHeight = Math.max(collapsedHeight(), Math.min(expandedHeight(), newHeight));
                        getLayoutParams().height = newHeight;
                        requestLayout();
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        getParent().requestDisallowInterceptTouchEvent(false);
                        animateHeight();
                        return true;
                }
                return super.onTouchEvent(event);
            }
        };

        sheetContainer = new SizeNotifierFrameLayout(context);
        rootLayout.addView(sheetContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The sheet sits on the bottom edge at the collapsed height; later height changes go
        // through its layout params.
        sheetContainer.addView(sheetLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, collapsedHeight(), Gravity.BOTTOM));

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(backgroundColor);
        int r = AndroidUtilities.dp(16);
        // Radii come as x and y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded by 16 dp.
        bgDrawable.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});

        sheetLayout.setClickable(true);
        sheetLayout.setBackground(bgDrawable);
        sheetLayout.setOrientation(LinearLayout.VERTICAL);

        // The sheet stacks the header over a list area; the list area holds the grid and, laid
        // over its bottom edge, the send bar.
        initHeader();
        sheetLayout.addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        listContainer = new FrameLayout(context);
        // Height 0 with weight 1 gives the list area all height the header leaves.
        sheetLayout.addView(listContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        initRecyclerView();
        listContainer.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // initSendBar creates captionInput and currentAccount, so it must run before
        // updateSelectedCount and any later caption use.
        initSendBar();
        listContainer.addView(sendBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

        initToast();

        // With nothing selected this hides the send bar; the shared popup is built once here and
        // reused by both menus.
        updateSelectedCount();
        createPopupLayout();
    }

    /**
     * The list holds AlbumEntry objects delivered by didReceivedNotification, so the cast matches
     * what was placed there.
     */
    private void selectAlbumAt(ArrayList info, int position) {
        adapter.setAlbum((MediaController.AlbumEntry) info.get(position));
    }

    private void clearAlbumSelection() {
        adapter.setAlbum(null);
    }

    /**
     * Index -1 means there is no fallback entry: a non-empty selection is sent, an empty one ends
     * in clearSelection.
     */
    private void onSendBarClick(View v) {
            sendSelected(-1, null);
    }

    /**
     * A manual toggle of grouping; the color marks its state and showPhotosHelp may show a
     * one-time hint.
     */
    private void onSplitClick(View v) {
            groupPhotos = !groupPhotos;
            splitButton.setColorFilter(groupPhotos ? Theme.getColor("key_global_light_color") : Theme.getColor("key_album_send_bar_bygroup_btn_normal_color"));
            showPhotosHelp();
    }

    /**
     * Refuses to turn on original quality while any selected image is over 25 MiB; otherwise flips
     * the checkbox with animation.
     */
    private void onOriginalClick(View v) {
            if (!oversizedEntries.isEmpty()) {
                showToast(LocaleController.getString("OriginalImageMaxSizeHint", R.string.OriginalImageMaxSizeHint), false);
            } else {
                originalCheckBox.setChecked(!originalCheckBox.isChecked(), true);
            }
    }

    /**
     * Listener on the original checkbox: while it is checked the split button is hidden, and if
     * grouping was on the button is clicked so onSplitClick turns it off.
     */
    private void updateSplitVisibility(boolean checked) {
            if (checked) {
                splitButton.setVisibility(View.GONE);
                if (groupPhotos) {
                    splitButton.performClick();
                }
            } else {
                splitButton.setVisibility(View.VISIBLE);
            }
    }

    private void onCloseClick(View v) {
            hide2();
    }

    private void onTitleClick(View v) {
            showAlbumMenu();
    }

    private void onMoreClick(View v) {
            showMoreMenu();
    }

    /**
     * Only called when the list is not empty, so index 0 exists.
     */
    private void selectFirstAlbum(ArrayList info) {
            adapter.setAlbum((MediaController.AlbumEntry) info.get(0));
    }

    /**
     * Runs on the UI thread; indices past the item list are skipped, and the icon's tint is
     * cleared so the photo keeps its colors.
     */
    private static void applyThumbnail(int index, List data, Drawable thumbnail) {
            if (index < data.size()) {
                ActionBarMenuSubItem item = (ActionBarMenuSubItem) data.get(index);
                item.setIconDrawable(thumbnail);
                if (item.getImageView() != null) {
                    item.getImageView().clearColorFilter();
                }
            }
    }

    /**
     * Runs on Utilities.globalQueue. Item i of data was built from album i, so the index matches;
     * covers already cached are skipped, others are decoded at 100 by 100 and posted to the UI
     * thread one by one.
     */
    private void loadThumbnails(List data) {
            for (int i = 0; i < albums.size(); i++) {
                MediaController.AlbumEntry album = albums.get(i);
                if (album.coverPhoto != null) {
                    String path = album.coverPhoto.getPath();
                    if (path == null) continue;
                    if (thumbnailCache.get(path) != null) continue;

                    Drawable thumbnail = loadThumbnail(path, album.coverPhoto.imageId, 100, 100);
                    if (thumbnail != null) {
                        thumbnailCache.put(path, thumbnail);
                        final int index = i;
                        AndroidUtilities.runOnUIThread(() -> applyThumbnail(index, data, thumbnail));
                    }
                }
            }
    }
    private void onSendMenuClick(View v) {
            // The menu closes first, so it is gone even when the original option is refused below.
            if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
            // The tag is one of ACTION_FILE, ACTION_ORIGINAL, ACTION_SEPARATELY or ACTION_STANDARD,
            // set in addSendOption.
            int action = (int) v.getTag();
            switch (action) {
                case ACTION_FILE:
                    sendAsFiles();
                    break;
                case ACTION_ORIGINAL:
                    if (!oversizedEntries.isEmpty()) {
                        showToast(LocaleController.getString("OriginalImageMaxSizeHint", R.string.OriginalImageMaxSizeHint), false);
                        return;
                    }
                    // Original quality is switched on just before sending so onSend reports it;
                    // the oversized check above keeps images over 25 MiB out of that send.
                    originalCheckBox.setChecked(true, false);
                    sendSelected(-1, null);
                    break;
                case ACTION_SEPARATELY:
                    // Sending separately turns grouping off just before the send, and the flag
                    // stays off afterwards.
                    groupPhotos = false;
                    sendSelected(-1, null);
                    break;
                case ACTION_STANDARD:
                    originalCheckBox.setChecked(false, false);
                    sendSelected(-1, null);
                    break;
            }
    }

    private static void noop() {
    }

    /**
     * Update listener of animateHeight; each frame writes the animated integer into the sheet's
     * height.
     */
    private void onHeightAnimated(ValueAnimator anim) {
            ViewGroup.LayoutParams params = sheetLayout.getLayoutParams();
            params.height = (int) anim.getAnimatedValue();
            sheetLayout.setLayoutParams(params);
    }

    private void onAlbumItemClick(View v) {
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        // The tag is the album's index in albums, set by addMenuItem.
        int position = (int) v.getTag();
        selectAlbumDeferred(albums.get(position));
    }

    /**
     * Sets the title to the album name, which didReceivedNotification later compares with album
     * names to keep the same album chosen.
     */
    private void applyAlbum(MediaController.AlbumEntry album) {
            if (album == null) return;

            setTitleText(album.bucketName);
            // In single-select mode videos and GIFs are removed from a copy of the album, so
            // MediaController's own list stays whole.
            if (singleSelect) {
                final MediaController.AlbumEntry copy = new MediaController.AlbumEntry(album.bucketId, album.bucketName, album.coverPhoto);
                copy.photos = new ArrayList<>(album.photos);
                filterAlbumEntries(copy);
                album = copy;
            }

            adapter.setAlbum(album);
    }

    // Applies the album picked from the album list once the list has laid out
    private void selectAlbumDeferred(MediaController.AlbumEntry a) {
        recyclerView.post(() -> applyAlbum(a));
    }

    /**
     * On a down outside the popup's hit rect the popup is dismissed; returning false lets the
     * touch go on to normal handling.
     */
    private boolean onPopupTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    v.getHitRect(touchRect);
                    if (!touchRect.contains((int) event.getX(), (int) event.getY())) {
                        popupWindow.dismiss();
                    }
                }
            }
            return false;
    }

    /**
     * Only the first back press dismisses; repeated events from a held key are ignored.
     */
    private void onPopupBack(KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
    }

    /**
     * A released menu key closes the popup and is consumed; otherwise the key is left to others.
     */
    private boolean onPopupKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
            }
            return false;
    }

    public static void doNothing() {
    }

    /**
     * Returns the largest power of two that keeps both halved sides at or above the request. For
     * 4000 by 3000 and 100 by 100 the halves are 2000 and 1500; the loop doubles through 2, 4, 8
     * to 16, where 1500 / 16 = 93 stops it, so the bitmap decodes at 250 by 187.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int size = 1;
            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                while ((halfHeight / size) >= reqHeight && (halfWidth / size) >= reqWidth) {
                    size *= 2;
                }
            }
            return size;
    }


    /**
     * Does nothing while hidden; otherwise applyLayout resets the sheet to collapsed height and
     * scrolls the grid to the top.
     */
    public void refreshLayout() {
            if (isShowing()) {
                applyLayout();
                rootLayout.requestLayout();
            }
    }

    public void setDelegate(PickerDelegate delegate) {
            this.delegate = delegate;
    }

    /**
     * Fills the grid at once from MediaController's cached album, preferring all media over all
     * photos, and also asks for a fresh album load whose result arrives in
     * didReceivedNotification.
     */
    public void show3() {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.albumsDidLoad);
            MediaController.AlbumEntry defaultAlbum = MediaController.allMediaAlbum != null ? MediaController.allMediaAlbum : MediaController.allPhotosAlbum;

            if (defaultAlbum != null) {
                // In single-select mode a filtered copy is shown so MediaController's album keeps
                // its videos and GIFs.
                if (singleSelect) {
                    final MediaController.AlbumEntry copy = new MediaController.AlbumEntry(defaultAlbum.bucketId, defaultAlbum.bucketName, defaultAlbum.coverPhoto);
                    copy.photos = new ArrayList<>(defaultAlbum.photos);
                    filterAlbumEntries(copy);
                    defaultAlbum = copy;
                }
                setTitleText(LocaleController.getString("AllPhotos", R.string.AllPhotos));
                adapter.setAlbum(defaultAlbum);

                // The cached album list is copied in only when it has albums, so an empty cache
                // leaves the old menu contents.
                ArrayList<MediaController.AlbumEntry> albumsCompleted = MediaController.allAlbums;
                if (albumsCompleted != null && !albumsCompleted.isEmpty()) {
                    albums.clear();
                    albums.addAll(albumsCompleted);
                }
            }

            MediaController.loadGalleryAlbums(classGuid);

            // The show animation starts only when idle, so calling show3 during a running show or
            // hide changes the album but does not animate.
            if (animationState == 0 && (animatorSet == null || !animatorSet.isRunning())) {
                animationState = 1;
                sheetLayout.setVisibility(View.VISIBLE);
                applyLayout();

                animatorSet = new AnimatorSet();
                // Fades in and slides up from the collapsed height to its rest position at the
                // same time.
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(sheetLayout, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(sheetLayout, "translationY", collapsedHeight(), 0f)
                );
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationState = 0;
                        animatorSet = null;
                        if (delegate != null) delegate.show();
                    }
                });
                animatorSet.start();

                // Starts the camera preview for the first visible camera tile, only when the
                // camera permission is granted; the adapter does the same when the tile attaches
                // later.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View v = recyclerView.getChildAt(i);
                    if (v instanceof CameraCell) {
                        CameraCell cell = (CameraCell) v;
                        if (cell.getCameraView() != null && hasCameraPermission()) {
                            CameraController.getInstance().initCamera();
                            CameraController.getInstance().startPreview(cell.getCameraView().getCameraSession());
                        }
                        break;
                    }
                }
            }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
            if (id == NotificationCenter.albumsDidLoad) {
                if (args == null || args.length <= 1) return;
                Object raw = args[1];
                if (!(raw instanceof List)) return;
                List rawList = (List) raw;
                if (!rawList.isEmpty() && !(rawList.get(0) instanceof MediaController.AlbumEntry)) return;

                // Album changes are applied only while the sheet is attached and visible.
                if (isShowing()) {
                    // Drops selected paths whose file does not exist. The i-- makes the loop
                    // look again at the element that shifted into the removed slot.
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        String path = selectedPaths.get(i);
                        if (!new java.io.File(path).exists()) {
                            selectedPaths.remove(path);
                            selectedEntries.remove(path);
                            i--;
                        }
                    }
                    // A copy of the delivered list, so the filtering below leaves MediaController's
                    // own list and albums whole.
                    ArrayList<MediaController.AlbumEntry> info = new ArrayList<>((ArrayList<MediaController.AlbumEntry>) args[1]);
                    if (info == null) return;

                    // The album with bucketId 0 is moved to the front of the list, so it is always
                    // the first choice.
                    for (int i = 0; i < info.size(); i++) {
                        MediaController.AlbumEntry e = info.get(i);
                        if (e != null && e.bucketId == 0) {
                            // In single-select mode the first album gets the same filtered copy,
                            // so its grid has no videos or GIFs.
                            if (singleSelect) {
                                final MediaController.AlbumEntry copy = new MediaController.AlbumEntry(e.bucketId, e.bucketName, e.coverPhoto);
                                copy.photos = new ArrayList<>(e.photos);
                                filterAlbumEntries(copy);
                                info.set(i, copy);
                                e = copy;
                            }
                            info.remove(e);
                            info.add(0, e);
                            break;
                        }
                    }
                    // An empty result clears the grid on the next frame and keeps the title on All
                    // Photos.
                    if (!info.isEmpty()) {
                        if (TextUtils.isEmpty(titleText.getText())) {
                            setTitleText(LocaleController.getString("AllPhotos", R.string.AllPhotos));
                        }
                        int selected = -1;
                        // When a specific album was chosen its title is looked up among the new
                        // albums by bucketName; if it is at index 3 that album is shown again, and
                        // if none matches index 0 is used.
                        if (!titleText.getText().toString().equals(LocaleController.getString("AllPhotos", R.string.AllPhotos))) {
                            for (int i = 0; i < info.size(); i++) {
                                MediaController.AlbumEntry album = info.get(i);
                                if (titleText.getText().toString().equals(album.bucketName)) {
                                    selected = i;
                                    break;
                                }
                            }
                            int finalSelected = selected;
                            // Posted to the grid's queue so the album is set after the current
                            // frame, not inside the notification.
                            recyclerView.post(() -> selectAlbumAt(info, finalSelected >= 0 ? finalSelected : 0));
                        } else {
                            recyclerView.post(() -> selectFirstAlbum(info));
                        }
                    } else {
                        recyclerView.post(this::clearAlbumSelection);
                    }

                    // The menu list is replaced with the new albums even when the grid keeps
                    // showing the same album.
                    albums.clear();
                    albums.addAll(info);
                    if (info.isEmpty()) {
                        setTitleText(LocaleController.getString("AllPhotos", R.string.AllPhotos));
                    }
                }
            }
            updateSelectedCount();
    }

    /**
     * Unsubscribes before anything else, so no album update arrives once closing starts, even if
     * the method then returns early.
     */
    public void hide2() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.albumsDidLoad);
        // While a show or hide animation is running, animationState is 1 or 2, so the call returns
        // and the sheet is not closed twice.
        if (animatorSet != null && animatorSet.isRunning()) {
                if (animationState != 0) return;
            }
            if (delegate != null) delegate.onClosing();

            animationState = 2;

            // The selection is dropped before the animation, so the host sees an empty selection
            // from onClosing onward.
            clearSelection();
            if (captionInput.isPopupShowing()) captionInput.hidePopup();

            animatorSet = new AnimatorSet();
            // Fades out and slides down by the sheet's measured height in 50 ms; resetState
            // detaches the view only when this ends.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(sheetLayout, "alpha", 1.0f, 0.0f),
                    ObjectAnimator.ofFloat(sheetLayout, "translationY", 0f, sheetLayout.getMeasuredHeight())
            );
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animationState = 0;
                    animatorSet = null;
                    resetState();
                    if (delegate != null) delegate.hide();
                }
            });
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.setDuration(50);
            animatorSet.start();

        // These steps run even when the early return above skipped the animation, so the caption
        // text and badge are cleared on every call.
        if (captionInput.isPopupShowing()) captionInput.hidePopup();

        captionInput.getEditField().setText(null);

        selectedBadge.setVisibility(View.GONE);
        albumMoreButton.setVisibility(View.GONE);

        // Releases the camera behind the first visible camera tile; the loop stops there because
        // there is only one tile at position 0.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View v = recyclerView.getChildAt(i);
            if (v instanceof CameraCell) {
                CameraCell cell = (CameraCell) v;
                if (cell.getCameraView() != null) {
                    cell.getCameraView().release(true, null);
                }
                break;
            }
        }
    }

    /**
     * Stays true during the hide animation, since the root is removed only in resetState.
     */
    public boolean isShowing() {
        return rootLayout.getParent() != null && rootLayout.getVisibility() == View.VISIBLE;
    }

    private int columnCount() {
        return AndroidUtilities.isTablet() ? 5 : 3;
    }

    /**
     * 50 dp plus the status bar height; the sheet never drags below this.
     */
    private int collapsedHeight() {
        int statusBarHeight = AndroidUtilities.getStatusBarHeight();
        return AndroidUtilities.dp(50) + statusBarHeight;
    }

    /**
     * Depends on the root having been measured; before the first layout this gives 0 minus the top
     * inset.
     */
    private int expandedHeight() {
        return rootLayout.getMeasuredHeight() - AndroidUtilities.topInset;
    }

    /**
     * Context.checkSelfPermission exists from API 23; a missing permission only skips the camera
     * preview.
     */
    private boolean hasCameraPermission() {
        return context.checkSelfPermission(android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Detaches the root and undoes every visual change of the show and hide animations, so the
     * next show3 starts from full alpha, no offset and grouping off.
     */
    private void resetState() {
            if (rootLayout.getParent() != null) {
                ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
            }
        sheetLayout.setAlpha(1f);
            sheetLayout.setVisibility(View.VISIBLE);
            sheetLayout.setTranslationY(0);

        originalRow.setVisibility(View.VISIBLE);
            titleText.setAlpha(1f);
            dragHandle.setAlpha(0f);
            if (groupPhotos) {
                groupPhotos = false;
                splitButton.setColorFilter(Theme.getColor("key_album_send_bar_bygroup_btn_normal_color"));
            }
            sendBar.getCountView().setText("");
            originalCheckBox.setChecked(false, false);
    }

    // Decodes a downsampled file, falling back to the media store thumbnail
    private Drawable loadThumbnail(String path, long mediaId, int width, int height) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            // When the file cannot be decoded and a media id is known, the media store supplies a
            // thumbnail: API 29 and up at the requested size, older versions as a micro thumbnail.
            // Failures are logged and give null.
            if (bitmap == null && mediaId > 0) {
                try {
                    android.net.Uri uri = android.content.ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bitmap = context.getContentResolver().loadThumbnail(uri, new Size(width, height), null);
                    } else {
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                                context.getContentResolver(), mediaId,
                                MediaStore.Images.Thumbnails.MICRO_KIND, options);
                    }
                } catch (Exception e) {
                    FileLog.logException(e);
                }
            }
            return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /**
     * Builds one SendingMediaInfo per selected path, in pick order, and passes the list to the
     * delegate. index is a viewer entry index, used only when nothing is selected.
     */
    private void sendSelected(int index, VideoEditedInfo editedInfo) {
            // From the viewer's send button with nothing picked, the viewed entry is picked first
            // with its edit info, so a single item is sent.
            if (selectedPaths.isEmpty()) {
                MediaController.MediaEntry entry = adapter.getEntry(index);
                if (entry == null) {
                    clearSelection();
                    return;
                }
                if (editedInfo != null) {
                    entry.editedInfo = editedInfo;
                }
                toggleSelection(entry);
            }

            ArrayList<SendMessagesHelper.SendingMediaInfo> result = new ArrayList<>();

            for (int i = 0; i < selectedPaths.size(); i++) {
                String imageId = selectedPaths.get(i);
                MediaController.MediaEntry entry = selectedEntries.get(imageId);
                SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();

                // Entries that are missing, or whose path names no existing file, are left out of
                // the result without any notice.
                if (entry == null) continue;
                String pathOrUri = entry.imagePath != null ? entry.imagePath : entry.path;
                if (pathOrUri == null || !new java.io.File(pathOrUri).exists()) continue;

                // The info object is added before being filled; later fields are written to the
                // same object already in the list.
                result.add(info);

                // Videos always send the original path with their edit info and a video content
                // URI built from imageId.
                if (entry.isVideo) {
                    info.path = entry.path;
                    info.videoEditedInfo = entry.editedInfo;
                    info.uri = android.content.ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, entry.imageId);
                } else {
                    // An edited image has its own imagePath and is sent from it; an unedited one
                    // uses the original path, an image content URI and isLarge above 25 * 1024 *
                    // 1024 = 26,214,400 bytes.
                    if (entry.imagePath != null) {
                        info.path = entry.imagePath;
                    } else if (entry.path != null) {
                        info.path = entry.path;
                        info.isLarge = entry.size > 25 * 1024 * 1024;
                        info.uri = android.content.ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry.imageId);
                    }
                }

                info.isVideo = entry.isVideo;

                // Caption: the input field's text for a single item, the entry's own caption otherwise
                boolean isSingleOrAlbumTail = selectedPaths.size() <= 1
                        && (groupPhotos ? i == selectedPaths.size() - 1 : i == 0);
                if (isSingleOrAlbumTail) {
                    info.caption = captionInput.getFieldText() != null ? captionInput.getFieldText().toString() : null;
                } else {
                    info.caption = entry.caption != null ? entry.caption.toString() : null;
                }

                // Attachments are copied into a new list, or left null when there are none.
                info.attachments = entry.attachments.isEmpty() ? null : new ArrayList<>(entry.attachments);
                info.ttl = entry.ttl;

                // A single item over the account limit shows an alert and returns, so nothing at
                // all is sent.
                if (!checkFileSizeLimit(entry.size)) {
                    return;
                }
            }

            if (delegate == null || result.isEmpty()) return;
            delegate.onSend(result, groupPhotos, originalCheckBox.isChecked());
    }

    /**
     * Limits come from MessagesController in megabytes and are cast to long before multiplying; a
     * limit of 4000 gives 4,194,304,000 bytes, past the int range. Premium users are checked
     * against the premium limit, others against the normal one with both limits named in the
     * alert.
     */
    private boolean checkFileSizeLimit(long size) {
            boolean premium = parentFragment.getUserConfig().isPremium();
            if (premium && size > (long) parentFragment.getMessagesController().uploadMaxFileSizePremium * 1024 * 1024) {
                AlertsCreator.showPremiumFileLimitAlert(parentFragment.getContext(), parentFragment,
                        LocaleController.getString(R.string.PremiumFileLimitPremium));
                return false;
            }
            if (!premium && size > (long) parentFragment.getMessagesController().uploadMaxFileSize * 1024 * 1024) {
                AlertsCreator.showFileLimitAlert(parentFragment,
                        LocaleController.formatString(R.string.PremiumFileLimit,
                                AndroidUtilities.formatSizeLimit(parentFragment.getMessagesController().uploadMaxFileSize),
                                AndroidUtilities.formatSizeLimit(parentFragment.getMessagesController().uploadMaxFileSizePremium)));
                return false;
            }
            return true;
    }

    /**
     * Collects a file path per selected entry and sends them as documents; nothing happens without
     * a delegate or a selection.
     */
    private void sendAsFiles() {
            if (delegate == null || selectedPaths.isEmpty()) return;
            ArrayList<String> files = new ArrayList<>();

            for (String imageId : selectedPaths) {
                MediaController.MediaEntry e = selectedEntries.get(imageId);
                if (e == null) continue;

                // Videos are copied from their content URI to the cache, keeping the path's
                // extension, so "clip.mov" gives "mov" and a path without a dot gives "mp4"; when
                // the copy yields null the original path is used.
                if (e.isVideo) {
                    String ext = e.path != null && e.path.contains(".")
                            ? e.path.substring(e.path.lastIndexOf('.') + 1) : "mp4";
                    String cached = MediaController.copyToCache(
                            android.content.ContentUris.withAppendedId(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, e.imageId), ext);
                    files.add(cached != null ? cached : e.path);
                } else {
                    // An edited image is sent from its own file; otherwise it is copied like a
                    // video, with "jpg" as the fallback extension.
                    if (e.imagePath != null) {
                        files.add(e.imagePath);
                    } else if (e.path != null) {
                        String ext = e.path.contains(".")
                                ? e.path.substring(e.path.lastIndexOf('.') + 1) : "jpg";
                        String cached = MediaController.copyToCache(
                                android.content.ContentUris.withAppendedId(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, e.imageId), ext);
                        files.add(cached != null ? cached : e.path);
                    }
                }
            }

            delegate.onSendFiles(files);
            if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    /**
     * Header is a frame with cancel on the left, the drag handle and title row in the center, and
     * the count badge and more button on the right; the badge's 48 end margin keeps it clear of
     * the more button.
     */
    private void initHeader() {
        headerLayout = new FrameLayout(context);

        TextView cancelText = new TextView(context);
        cancelText.setText(LocaleController.getString("Cancel", R.string.Cancel));
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelText.setTextColor(Theme.getColor(Theme.key_cancelText));
        cancelText.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(5), AndroidUtilities.dp(12), AndroidUtilities.dp(5));
        cancelText.setOnClickListener(v -> hide2());
        headerLayout.addView(cancelText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

        // Draws a rounded bar with the shared paint; it starts fully transparent and resetState
        // keeps it so.
        dragHandle = new View(context) {
            final RectF rect = new RectF();

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                paint.setColor(Theme.getColor("key_album_drag_line_color"));
                rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                canvas.drawRoundRect(rect, AndroidUtilities.dp(1.5f), AndroidUtilities.dp(1.5f), paint);
            }
        };

        dragHandle.setAlpha(0f);
        headerLayout.addView(dragHandle, LayoutHelper.createFrame(33, 3, Gravity.CENTER));

        titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);

        titleText = new TextView(context);
        titleText.setMaxLines(1);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        titleText.setTextSize(16);
        titleRow.addView(titleText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        ImageView dropdownArrow = new ImageView(context);
        dropdownArrow.setImageResource(R.drawable.icon_arrow_down);
        dropdownArrow.setColorFilter(new PorterDuffColorFilter(
                context.getResources().getColor(R.color.colorB6B6BA), PorterDuff.Mode.SRC_IN));
        titleRow.addView(dropdownArrow, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        headerLayout.addView(titleRow, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        // Tapping the title opens the album menu anchored to the title row.
        titleRow.setOnClickListener(v -> onTitleClick(v));

        selectedBadge = new LinearLayout(context);
        selectedBadge.setOrientation(LinearLayout.HORIZONTAL);
        selectedBadge.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(20), context.getResources().getColor(R.color.color007ee5)));
        selectedBadge.setGravity(Gravity.CENTER);
        selectedBadge.setPadding(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(6), 0);

        ImageView selectIcon = new ImageView(context);
        selectIcon.setImageResource(R.drawable.icon_album_select);
        selectIcon.setColorFilter(new PorterDuffColorFilter(
                context.getResources().getColor(R.color.colorffffff), PorterDuff.Mode.SRC_IN));
        selectedBadge.addView(selectIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        selectedCountText = new TextView(context);
        selectedCountText.setMaxLines(1);
        selectedCountText.setTextColor(context.getResources().getColor(R.color.colorffffff));
        selectedCountText.setTextSize(16);
        selectedBadge.addView(selectedCountText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));

        selectedBadge.setVisibility(View.GONE);
        headerLayout.addView(selectedBadge, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 48, 0));

        albumMoreButton = new ImageView(context);
        albumMoreButton.setImageResource(R.drawable.icon_album_more);
        albumMoreButton.setColorFilter(new PorterDuffColorFilter(
                context.getResources().getColor(R.color.color007ee5), PorterDuff.Mode.SRC_IN));
        headerLayout.addView(albumMoreButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        albumMoreButton.setOnClickListener(v -> onMoreClick(v));
        // Badge and more button stay hidden until something is selected; the tap handlers and
        // hide2 switch them.
        albumMoreButton.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
            recyclerView = new RecyclerView(context);
            recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            recyclerView.setBackgroundColor(backgroundColor);
            layoutManager = new GridLayoutManager(context, columnCount());
            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the same selectedPaths list, not a copy, so check states follow the
            // sheet's selection.
            adapter = new SelectingPhotoAdapter(this);
            // Stable ids come from getItemId: the camera tile uses Long.MIN_VALUE and each entry
            // its imageId.
            adapter.setHasStableIds(true);
            adapter.setCheckedStyle(0);
            adapter.setHidePlayIcon(true);
            adapter.setSelectedPaths(selectedPaths);
            adapter.setColumns(columnCount());
            recyclerView.setAdapter(adapter);
    }

    /**
     * Created once; the budget is in kilobytes, one eighth of the maximum heap. A 256 MB heap
     * gives 262,144 KB and a budget of 32,768 KB.
     */
    private void initThumbnailCache() {
            if (thumbnailCache != null) return;
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            thumbnailCache = new LruCache<>(maxMemory / 8) {
                @Override
                protected int sizeOf(String key, Drawable drawable) {
                    // Each bitmap counts by its byte size in kilobytes, matching the budget; any
                    // other drawable counts as 1.
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        return bitmap.getByteCount() / 1024;
                    }
                    return 1;
                }
            };
    }

    /**
     * Shows the send bar with sending enabled only while something is selected, and writes the
     * count, or an empty string at zero.
     */
    private void updateSelectedCount() {
            int count = selectedPaths.size();

            if (count > 0) {
                sendBar.setVisibility(View.VISIBLE);
                sendBar.setSendEnabled(true);
            } else {
                sendBar.setVisibility(View.GONE);
                sendBar.setSendEnabled(false);
            }

            sendBar.getCountView().setText(count == 0 ? "" : String.valueOf(count));
    }

    /**
     * Adds the entry and returns its 0-based position, or returns -1 when it was removed or
     * refused. With [a, b] selected, toggling c returns 2; toggling a then removes it and b moves
     * to position 0.
     */
    final int toggleSelection(MediaController.MediaEntry entry) {
            if (entry == null) return -1;

            // This refusal runs before the removal branch, so it applies to both adding and
            // removing while original quality is on.
            if (!entry.isVideo && originalCheckBox.isChecked() && entry.exceedsOriginalLimit()) {
                showToast(LocaleController.getString("OriginalImageMaxSizeHint", R.string.OriginalImageMaxSizeHint), false);
                return -1;
            }

            int index = selectedPaths.indexOf(entry.path);
            if (index != -1) {
                selectedPaths.remove(entry.path);
                selectedEntries.remove(entry.path);
                updateOversized(entry, false);
                updateSelectedCount();
                return -1;
            }

            // In single-select mode a second pick is refused with a toast; deselecting still works
            // since the removal branch comes first.
            if (singleSelect && !selectedPaths.isEmpty()) {
                AndroidUtilities.showShortToast(LocaleController.getString("onlySelectOneImage", R.string.onlySelectOneImage));
                return -1;
            }

            int pos = selectedPaths.size();
            selectedPaths.add(entry.path);
            selectedEntries.put(entry.path, entry);
            updateOversized(entry, true);
            updateSelectedCount();
            return pos;
    }

    /**
     * Removes videos and files whose name ends in "gif" from the given album; callers pass a copy
     * so MediaController's lists stay whole.
     */
    private void filterAlbumEntries(MediaController.AlbumEntry album) {
            Iterator<MediaController.MediaEntry> iterator = album.photos.iterator();
            while (iterator.hasNext()) {
                MediaController.MediaEntry entry = iterator.next();
                // Images that do not end in "gif" are kept and the loop moves on; only the rest
                // reach iterator.remove().
                if (!entry.isVideo && !new File(entry.path).getName().endsWith("gif")) continue;
                iterator.remove();
            }
    }

    /**
     * Only acts in single-select mode, where splitting and original quality have no use for one
     * picture.
     */
    private void hideSplitControls(TextView origTv) {
            if (singleSelect) {
                splitButton.setVisibility(View.GONE);
                originalCheckBox.setVisibility(View.GONE);
                if (origTv != null) origTv.setVisibility(View.GONE);
            }
    }

    /**
     * Builds the custom toast view once; showToast reuses it for every message.
     */
    private void initToast() {
            toastLayout = new FrameLayout(context);

            toastText = new TextView(context);
            toastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            toastText.setTextColor(0xFFFFFFFF);
            toastText.setMaxLines(1);
            toastText.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(10));

            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(AndroidUtilities.dp(6));
            bg.setColor(0xFF323232);
            toastText.setBackground(bg);

            toastLayout.addView(toastText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 10, 0, 10, 0));
    }

    /**
     * Cancels the previous toast first so messages do not queue. important gives MATCH_PARENT
     * width (-1), otherwise WRAP_CONTENT (-2).
     */
    private void showToast(String message, boolean important) {
            if (toast != null) toast.cancel();

            toastText.setLayoutParams(LayoutHelper.createFrame(important ? -1 : -2, -2, Gravity.CENTER, 10, 0, 10, 0));
            toastText.setText(message);

            toast = new Toast(context);
            toast.setView(toastLayout);
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, AndroidUtilities.dp(50));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
    }

    /**
     * One popup layout serves both the album menu and the more menu; each menu empties it with
     * removeInnerViews before adding items.
     */
    private void createPopupLayout() {
            if (popupLayout != null) return;

            touchRect = new Rect();
            popupLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(context, null);
            popupLayout.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

            Drawable shadowDrawable = context.getDrawable(R.drawable.popup_fixed_alert).mutate();
            shadowDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor("actionBarDefaultSubmenuBackground"), PorterDuff.Mode.MULTIPLY));
            popupLayout.setBackgroundDrawable(shadowDrawable);

            popupLayout.setOnTouchListener(this::onPopupTouch);
            popupLayout.setDispatchKeyEventListener(this::onPopupBack);
    }

    /**
     * Acts as a toggle: a second tap on the anchor while the popup shows only dismisses it.
     */
    private void showPopup(View anchor) {
            if (popupLayout == null) return;
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return;
            }

            // The window is created and measured once, within 1000 dp each way; later calls only
            // show it again.
            if (popupWindow == null) {
                popupWindow = new ActionBarPopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                popupWindow.setAnimationEnabled(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setClippingEnabled(true);
                popupWindow.setInputMethodMode(ActionBarPopupWindow.INPUT_METHOD_NOT_NEEDED);
                popupWindow.setSoftInputMode(0);

                popupLayout.measure(
                        View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST));

                popupWindow.getContentView().setFocusableInTouchMode(true);
                popupWindow.setOnDismissedCallback(PhotoPickerSheet2::noop);
                popupWindow.getContentView().setOnKeyListener(this::onPopupKey);
            }

            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            // Drops down below the anchor, moved right by a quarter of its width.
            popupWindow.showAsDropDown(anchor, anchor.getMeasuredWidth() / 4, 0);
            popupWindow.startAnimation();
    }

    /**
     * One menu item per album, in albums order, labeled with the name and item count on two lines;
     * covers already cached are used at once and the rest load in the background after the popup
     * shows.
     */
    private void showAlbumMenu() {
            initThumbnailCache();
        popupLayout.removeInnerViews();
            ArrayList<ActionBarMenuSubItem> albumCells = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                MediaController.AlbumEntry album = albums.get(i);
                String path = album.coverPhoto != null ? album.coverPhoto.getPath() : null;

                Drawable thumbnail = path != null ? thumbnailCache.get(path) : null;
                // iconRes is 0 when a cached cover exists, which makes addMenuItem use that
                // drawable; otherwise the placeholder resource is used.
                ActionBarMenuSubItem cell = addMenuItem(i, thumbnail == null ? R.drawable.nophotos : 0, thumbnail, album.bucketName + "\n" + album.photos.size());
                albumCells.add(cell);
            }
            showPopup(titleRow);
            Utilities.globalQueue.postRunnable(() -> loadThumbnails(albumCells));
    }

    /**
     * The file option needs a selection; the original and separate options appear while original
     * quality is off, and the standard option replaces them while it is on.
     */
    private void showMoreMenu() {
        popupLayout.removeInnerViews();

        if (!selectedPaths.isEmpty()) {
            addSendOption(ACTION_FILE, R.drawable.icon_wenjian, LocaleController.getString("send_as_file", R.string.send_as_file));
        }
        if (!originalCheckBox.isChecked()) {
            addSendOption(ACTION_ORIGINAL, R.drawable.icon_hd, LocaleController.getString("send_high_quality", R.string.send_high_quality));
            addSendOption(ACTION_SEPARATELY, R.drawable.icon_ddfs, LocaleController.getString("send_separately", R.string.send_separately));
        } else {
            addSendOption(ACTION_STANDARD, R.drawable.icon_album_sd, LocaleController.getString("send_standard_quality", R.string.send_standard_quality));
        }
        showPopup(albumMoreButton);
    }

    /**
     * Builds an album row; the tag is its album index and a click goes to onAlbumItemClick.
     */
    private ActionBarMenuSubItem addMenuItem(int id, int iconRes, Drawable iconDrawable, String text) {
            ActionBarMenuSubItem cell = new ActionBarMenuSubItem(context, false, false,false);
            cell.setTextAndIcon(text,0,null);
            // A positive resource id wins; otherwise the drawable is set untinted so a photo keeps
            // its colors.
            if (iconRes > 0) {
                cell.setIcon(iconRes);
            } else {
                cell.setIconDrawable(iconDrawable);
                if (cell.getImageView() != null) cell.getImageView().clearColorFilter();
            }
            cell.setTag(id);
            popupLayout.addView(cell);
            cell.setOnClickListener(this::onAlbumItemClick);
            return cell;
    }

    /**
     * The tag is one of the ACTION constants and a click goes to onSendMenuClick; icons are tinted
     * to the theme's text color.
     */
    private void addSendOption(int action, int icon, String text) {
        ActionBarMenuSubItem cell = new ActionBarMenuSubItem(context, false, false,  false);
        cell.setText(text);
        cell.setIcon(icon);
        if (cell.getImageView() != null)
            cell.getImageView().setColorFilter(new PorterDuffColorFilter(Theme.getColor("key_010101_ffffff"), PorterDuff.Mode.SRC_IN));
        cell.setTag(action);
        cell.setOnClickListener(this::onSendMenuClick);
        popupLayout.addView(cell);
    }

    private void initSendBar() {
            // Builds the send bar, the split button, the original-quality row and the caption
            // field; the bar ends hidden and updateSelectedCount shows it once something is
            // picked.
            sendBar = new SelectionBar(context, 1);

            sendBar.setClickable(true);
            sendBar.getCountView().setTextColor(Theme.getColor("key_global_light_color"));
            sendBar.setOnSendClickListener(this::onSendBarClick);

            sendBar.setVisibility(View.VISIBLE);

        splitButton = new ImageView(context);
            splitButton.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));
            splitButton.setImageResource(R.drawable.btn_photo_split_n);
            splitButton.setColorFilter(Theme.getColor("key_album_send_bar_bygroup_btn_normal_color"));
            splitButton.setOnClickListener(this::onSplitClick);

            originalRow = new LinearLayout(context);
            originalRow.setOrientation(LinearLayout.HORIZONTAL);
            originalRow.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));

            originalCheckBox = new GeneralCheckBox(context);
            // The checkbox itself does not take clicks; the whole row does through
            // onOriginalClick.
            originalCheckBox.setClickable(false);
            originalRow.addView(originalCheckBox, LayoutHelper.createLinear(20, 20, Gravity.CENTER_VERTICAL, 0, 0, 5, 0));
            originalRow.setOnClickListener(this::onOriginalClick);
            originalCheckBox.setOnCheckedChangeListener(this::updateSplitVisibility);

            TextView originTv = new TextView(context);
            originTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            originTv.setTextColor(Theme.getColor("key_global_general_text_color"));
            originTv.setMaxLines(1);
            originTv.setGravity(Gravity.CENTER);
            originTv.setText(LocaleController.getString("OriginalImage", R.string.OriginalImage));
            originalRow.addView(originTv, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

            // Passes the label so it is hidden with the checkbox in single-select mode.
            hideSplitControls(originTv);

            currentAccount = UserConfig.selectedAccount;
            int DOCUMENT_MAX = MessagesController.getInstance(currentAccount).maxDocumentLength;
            int CAPTION_MAX = MessagesController.getInstance(currentAccount).maxCaptionLength;

            // The caption field wraps touch dispatch and interception in try blocks; an exception
            // is logged and the touch counts as not handled.
            captionInput = new CaptionInputView(context, sheetContainer, sheetLayout,UserConfig.getInstance(currentAccount).isPremium(), DOCUMENT_MAX, CAPTION_MAX) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent dp) {
                    try {
                        return super.dispatchTouchEvent(dp);
                    } catch (Exception e) {
                        FileLog.logException(e);
                    }
                    return false;
                }
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    try {
                        return super.onInterceptTouchEvent(ev);
                    } catch (Exception e) {
                        FileLog.logException(e);
                    }
                    return false;
                }
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return super.onTouchEvent(event);
                }
            };
            captionInput.setDelegate(new CaptionInputView.Delegate() {
                @Override
                public void onSizeChanged(int oldHeight) {
                    // Lifts the sheet by the emoji panel's padding so the field stays above the
                    // panel.
                    sheetLayout.setTranslationY(-captionInput.getEmojiPadding());
                }

                @Override
                public void onTextChanged(CharSequence charSequence) {
                }

                @Override
                public void onStateChanged() {}

                @Override
                public void onShowHint(String text) {
                    showToast(text, false);
                }
            });
            captionInput.setCompactMode(true);
            captionInput.setBackgroundColor(0x00000000);
            captionInput.getEditField().setCursorColor(Theme.getColor("mainColor"));
            FrameLayout.LayoutParams captionLp = (FrameLayout.LayoutParams) captionInput.getEditField().getLayoutParams();
            captionLp.bottomMargin = 0;
            captionLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            captionInput.getEditField().setLayoutParams(captionLp);
            captionInput.getEditField().setPadding(0, 0, 0, 0);
            captionInput.getEditField().setMinLines(1);
            captionInput.getEditField().setMaxLines(4);
            captionInput.getEditField().setTextColor(Theme.getColor("key_010101_ffffff"));
            captionInput.getEditField().setHintColor(Theme.getColor("key_C9CACD_909097"));
            FrameLayout.LayoutParams emojiLp = (FrameLayout.LayoutParams) captionInput.getEmojiButton().getLayoutParams();
            emojiLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            captionInput.getEmojiButton().setLayoutParams(emojiLp);
            captionInput.getEmojiButton().setColorFilter(new PorterDuffColorFilter(-6974059, PorterDuff.Mode.SRC_IN));
            // The field's own send button is hidden; sending goes through the send bar.
            captionInput.getSendButton().setVisibility(View.GONE);
            // The right margin keeps the field clear of the bar's send control.
            sendBar.addView(captionInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 6, 1, 88, 0));
            updateCaptionVisibility();

        // The bar's first child is stretched to the bar's full height.
        View firstChild = sendBar.getChildAt(0);
        if (firstChild != null) {
            FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams) firstChild.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            firstChild.setLayoutParams(lp);
        }
            sendBar.setVisibility(View.GONE);
    }

    /**
     * Null or empty text becomes an empty title, which didReceivedNotification replaces with All
     * Photos.
     */
    private void setTitleText(String text) {
            titleText.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * Attaches the root to parentView, moving it if it is in another parent, resets the sheet to
     * collapsed height, refreshes the grid and scrolls to the top.
     */
    private void applyLayout() {
            if (parentView != null) {
                if (rootLayout.getParent() != null && rootLayout.getParent() != parentView) {
                    ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
                }
                if (rootLayout.getParent() == null) {
                    parentView.addView(rootLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
                }
            }

            sheetLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, collapsedHeight(), Gravity.BOTTOM));

            ViewGroup.LayoutParams headerParams = headerLayout.getLayoutParams();
            headerParams.height = headerHeight;
            headerLayout.setLayoutParams(headerParams);

            adapter.setColumns(columnCount());
            recyclerView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        adapter.notifyDataSetChanged();
        recyclerView.requestLayout();
            layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Each help toast appears only once: the matching FeatureFlags option is turned on the first
     * time and checked every time after.
     */
    private void showPhotosHelp() {
            if (groupPhotos) {
                if (FeatureFlags.instance.isOptionOne()) return;
                FeatureFlags.instance.enableOptionOne();
                showToast(LocaleController.getString("GroupPhotosHelp", R.string.GroupPhotosHelp), true);
            } else {
                if (FeatureFlags.instance.isOptionTwo()) return;
                FeatureFlags.instance.enableOptionTwo();
                showToast(LocaleController.getString("SinglePhotosHelp", R.string.SinglePhotosHelp), true);
            }
    }

    /**
     * Above one item the caption field and emoji button become INVISIBLE, keeping their space, and
     * the text is cleared; captions then come from each entry, as sendSelected expects.
     */
    final void updateCaptionVisibility() {
        if (captionInput == null) return;
        boolean multiSelect = (selectedPaths.size() > 1);
        int vis = multiSelect ? View.INVISIBLE : View.VISIBLE;

            captionInput.getEditField().setVisibility(vis);
            captionInput.getEmojiButton().setVisibility(vis);

        if (multiSelect) {
                captionInput.getEditField().clearFocus();
                captionInput.setFieldText("");
            }
    }

    /**
     * index is a grid position, so index - 1 is the entry index the viewer expects; the viewer
     * gets a copy of the entries and nothing opens when the grid is empty.
     */
    final void openPhotoViewer(int index) {
            PhotoViewer.getInstance().setParentActivity(parentFragment.getParentActivity());
            List<MediaController.MediaEntry> entries = adapter.getEntries();
            if (entries.isEmpty()) return;

            ArrayList<MediaController.MediaEntry> data = new ArrayList<>(entries);
            // Any mode other than 0 opens the viewer in photos-only mode, matching the adapter,
            // which drops videos there.
            PhotoViewer.getInstance().setPhotosOnly(mode != 0);

            PhotoViewer.getInstance().openPhotoForSelect(data, index - 1, mode, photoViewerProvider,
                    parentFragment instanceof ChatActivity ? (ChatActivity) parentFragment : null);
    }

    /**
     * Adds only non-video entries above 25 MiB, and removes any entry that is deselected, so the
     * map always holds a subset of the selection.
     */
    private void updateOversized(MediaController.MediaEntry entry, boolean selected) {
            if (entry == null) return;
            if (selected) {
                if (!entry.isVideo && entry.size > 25 * 1024 * 1024) {
                    oversizedEntries.put(entry.path, entry);
                }
            } else {
                oversizedEntries.remove(entry.path);
            }
    }


    /**
     * Empties all three selection structures together and hides the send bar.
     */
    private void clearSelection() {
            selectedPaths.clear();
            selectedEntries.clear();
            oversizedEntries.clear();
            updateSelectedCount();
    }

    /**
     * Snaps to whichever end is nearer by the midpoint. With collapsed 300 px and expanded 1800 px
     * the midpoint is 1050, so releasing at 1100 expands and at 1000 collapses, over 50 ms.
     */
    private void animateHeight() {
            final int startHeight = sheetLayout.getMeasuredHeight();
            final int targetHeight = startHeight > (collapsedHeight() + expandedHeight()) / 2
                    ? expandedHeight() : collapsedHeight();

            ValueAnimator anim = ValueAnimator.ofInt(startHeight, targetHeight);
            anim.setDuration(50);
            anim.addUpdateListener(this::onHeightAnimated);
            anim.start();
    }

    /**
     * Static helper that closes the given sheet; the cell argument is not read.
     */
    public static void dismissOnClick(PhotoPickerSheet2 _this, View cell) {
        _this.hide2();
    }


    /**
     * Inner adapter that reads the sheet's mode, recyclerView, parentFragment and camera
     * permission; position 0 is the camera tile and positions 1 to n are the entries.
     */
    public class PhotoAdapter extends RecyclerView.Adapter {

        private static final int TYPE_CAMERA = 0;
        private static final int TYPE_ITEM = 1;
        /**
         * Static forwarders used by the cell listeners; they call the overridable hooks
         * onCellSelected and onItemSelected.
         */
        public static void onCellClick(PhotoAdapter _this, MediaCell m, MediaController.MediaEntry g,  View view) {
            _this.onCellSelected(m, g);
        }

        private void onCellTap(MediaCell m, MediaController.MediaEntry g, View v) {
            onCellSelected(m, g);
        }


        public static void onItemClick(PhotoAdapter _this, int p, MediaController.MediaEntry f, View view) {
            _this.onItemSelected(p, f);
        }

        private void onItemTap(int position, MediaController.MediaEntry entry, View v) {
            onItemSelected(position, entry);
        }



        /**
         * Mode 0 casts the fragment to ChatActivity and opens its camera; any other mode casts it
         * to ProfileEditFragment and opens the avatar camera.
         */
        private void onCameraClick(View cell) {
            if (mode == 0) {
                ((ChatActivity) parentFragment).openCamera();
            } else {
                ((ProfileEditFragment) parentFragment).getAvatarHelper().openCamera();
            }
        }

        private List<MediaController.MediaEntry> entries = new ArrayList<>();
        private boolean hidePlayIcon;
        /**
         * The sheet's own selectedPaths list, read on every bind for check states and numbers.
         */
        private List selectedPaths;
        private MediaController.AlbumEntry album;
        private int checkedStyle = 0;
        private int columns = 0;

        public MediaController.AlbumEntry getAlbum() {
            return album;
        }

        public List<MediaController.MediaEntry> getEntries() {
            return entries;
        }

        /**
         * Out-of-range positions, including -1, give null instead of throwing, which sendSelected
         * and the viewer callbacks rely on.
         */
        public MediaController.MediaEntry getEntry(int position) {
            if (position < 0 || position >= entries.size()) {
                return null;
            }
            return entries.get(position);
        }


        public void setHidePlayIcon(boolean hide) {
            this.hidePlayIcon = hide;
        }

        /**
         * Empty hooks for a check-area tap, a body tap and an item action; SelectingPhotoAdapter
         * overrides them.
         */
        public void onCellSelected(MediaCell m, MediaController.MediaEntry e) {
        }

        public void onItemSelected(int p, MediaController.MediaEntry e) {
        }

        public void onItemAction(int position, MediaController.MediaEntry e) {

        }



        public void setCheckedStyle(int style) {
            this.checkedStyle = style;
        }

        public void setColumns(int n) {
            this.columns = n;
        }

        public void setSelectedPaths(List paths) {
            this.selectedPaths = paths;
        }

        /**
         * Rebuilds the entry list from the album each time; modes other than 0 leave out videos,
         * and a null album leaves only the camera tile.
         */
        public void setAlbum(MediaController.AlbumEntry albumEntry) {
            album = albumEntry;
            entries = new ArrayList<>();
            if (albumEntry != null && albumEntry.photos != null) {
                for (MediaController.MediaEntry e : albumEntry.photos) {
                    if (mode != 0 && e.isVideo) continue;
                    entries.add(e);
                }
            }
            notifyDataSetChanged();
            // Asks the grid for a new layout right after the data change so the new album shows at
            // once.
            recyclerView.requestLayout();
      }

        @Override
        public int getItemCount() {
            // One extra item for the camera tile at position 0.
            return entries.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            // The camera tile gets a fixed id; a missing entry gets -1.
            if (position == 0) return Long.MIN_VALUE;
            MediaController.MediaEntry entry = getEntry(position - 1);
            return entry != null ? entry.imageId : -1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_CAMERA : TYPE_ITEM;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_CAMERA) {
                CameraCell cell = new CameraCell(parent.getContext());
                cell.setOnClickListener(PhotoPickerSheet2.PhotoAdapter.this::onCameraClick);
                return new RecyclerView.ViewHolder(cell) {
                };
            }
            MediaCell cell = new MediaCell(parent.getContext());
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_CAMERA) {
                // Camera and media cells both get a fixed height of 124 dp; the camera cell needs
                // no other binding.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(124)));
                return;
            }
            MediaCell cell = (MediaCell) holder.itemView;
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(124)));
            // Cells can be checked only in mode 0; checkedStyle picks a numbered check (1) or a
            // plain one (0, which the sheet sets).
            cell.setCheckable(mode == 0, checkedStyle);
            MediaController.MediaEntry entry = entries.get(position - 1);

            // Sync checkbox
            if (checkedStyle == 1 && selectedPaths != null && entry != null && selectedPaths.contains(entry.path)) {
                // The number is the 0-based index in selectedPaths, so the first pick shows index
                // 0.
                cell.setCheckNumber(true,selectedPaths.indexOf(entry.path),false);
            } else if (checkedStyle == 1) {
                cell.setCheckNumber(false, -1, false);
            } else if (selectedPaths != null) {
                cell.setChecked(entry != null && selectedPaths.contains(entry.path), false);
            } else {
                cell.setChecked(false, false);
            }

            cell.bind(entry);
            // Click the cell -> open preview
            cell.setOnClickListener(view -> onItemClick(PhotoAdapter.this, position, entry, view));
            cell.setClickListener(view -> onCellClick(PhotoAdapter.this, cell, entry, view));
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
                View v = holder.itemView;
                if (v instanceof CameraCell) {
                    CameraCell cell = (CameraCell) v;
                    if (cell.getCameraView() != null && hasCameraPermission()) {
                        CameraController.getInstance().initCamera();
                        CameraController.getInstance().startPreview(cell.getCameraView().getCameraSession());
                    }
                }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            View v = holder.itemView;
            if (v instanceof CameraCell) {
                CameraView cameraView = ((CameraCell) v).getCameraView();
                if (cameraView != null) {
                    cameraView.release(true, null);
                }
            }
        }
    }
}

/*
 * Builds the input panel that replaces the soft keyboard. It has a ViewPager with an emoji grid,
 * and can add a saved GIF grid, a favourite stickers grid and a sticker packs grid. A horizontal
 * tab strip sits above the pager, and each page list has its own scroll and touch handling.
 * initViews fixes the pager indices of the built pages, and refreshStickerPacks recomputes the tab
 * positions from the current GIF, favourite and pack data. syncPagerToTab and onSectionSelected
 * translate between the two numbering schemes, so any change to one must keep the other
 * consistent. NotificationCenter observers are added in onAttachedToWindow and removed only
 * through unregisterNotifications, and each notification feeds fresh data into the adapters.
 */
package org.normebex.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiData;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LayoutSize;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.StickersStore;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.messenger.query.MediaDataController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.FavoriteHeaderCell;
import org.normebex.ui.Cells.GifCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Cells.ShowAllCell;
import org.normebex.ui.Cells.StickerCell;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.myviews.CheckableManager;
import org.normebex.ui.myviews.CheckableView;
import org.normebex.ui.PreviewController;

@SuppressLint("ViewConstructor")
public class EmojiView extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Drag threshold for handleSwipe. Below this height an upward drag starts resizing the panel.
     * At or above it, only a downward drag with the list scrolled to its top does.
     */
    public static final int maxHeight = AndroidUtilities.dp(345f);
    /**
     * Reflective handle to PopupWindow's private scroll listener field. It stays null when the
     * lookup fails, and StickerPopupWindow then leaves the platform behaviour untouched.
     */
    private static final Field scrollListenerField;
    /**
     * Listener written into PopupWindow's field in place of its own, so the platform's internal
     * registration does nothing and StickerPopupWindow can register the real listener on the
     * anchor.
     */
    private static final ViewTreeObserver.OnScrollChangedListener emptyScrollListener;
    private EmojiViewListener listener;
    private StickerPacksAdapter stickersAdapter;
    private SkinToneView skinToneView;
    private LinearLayout tabsLayout;
    private RecyclerListView stickersList;
    private GridLayoutManager stickersLayoutManager;
    private RecyclerListView recentStickersList;
    private GridLayoutManager recentLayoutManager;
    private FavoriteStickersAdapter recentStickersAdapter;
    private RecyclerListView gifList;
    private StickerGridLayoutManager gifLayoutManager;
    private GifAdapter gifAdapter;
    private RecyclerListView.OnItemClickListener stickersClickListener;
    private RecyclerListView.OnItemClickListener recentClickListener;
    private DragListener dragListener;
    private FrameLayout pagerContainer;
    private StickerPopupWindow stickerPopup;
    private ViewPager pager;
    private int popupWidth;
    private boolean inEncryptedChat;
    private FrameLayout emojiPage;
    private int popupHeight;
    private EmojiViewDelegate emojiViewDelegate;
    private EmojiGridAdapter emojiAdapter;
    private TextView sectionTitle;
    private RecyclerView emojiList;
    private int emojiSize;
    private GridLayoutManager emojiLayoutManager;
    private DismissListener dismissListener;
    private ImageView backspaceButton;
    /**
     * Tab position of the first sticker pack, which is also the number of fixed tabs before it.
     * refreshStickerPacks sets it to -1 while it recomputes the layout and then to the final
     * count.
     */
    private int sectionOffset;
    /**
     * Tab position of the emoji tab. refreshStickerPacks resets it to 0.
     */
    private int emojiPosition;
    /**
     * Tab position of the GIF tab, or -1 when there is no GIF tab.
     */
    private int gifPosition;
    /**
     * Tab position of the favourite stickers tab, or -1 when there is no favourites tab.
     */
    private int stickersPosition;
    /**
     * True between onDragStart and onDragEnd or onDragCancel, so the drag listener sees one start
     * per gesture.
     */
    private boolean isDragging;
    private int chatId;
    /**
     * Held state of the backspace button, read by each pending repeat runnable so the chain stops
     * once the finger lifts.
     */
    private boolean backspacePressed;
    /**
     * Column count of the emoji grid. It is recomputed from the list width in onSizeChanged, and
     * header rows span all columns.
     */
    private int spanCount;
    private int cellSize;
    private RecyclerView tabsRecycler;
    /**
     * Set once an auto-repeat backspace has fired, so the release does not delete one more
     * character.
     */
    private boolean backspaceHandled;
    private TabAdapter tabAdapter;
    private LinearLayoutManager tabLayoutManager;
    private RestrictedTextView restrictedText;
    /**
     * Page views in pager order. The PagerAdapter reads and reattaches these single instances by
     * index.
     */
    private ArrayList<View> pages = new ArrayList<>();
    private CheckableManager checkableManager = new CheckableManager();
    /**
     * Pager index of the emoji page, which is always 0 once initViews has run.
     */
    private int recentPosition = -1;
    /**
     * Pager index of the GIF page, or -1 when GIFs are not needed.
     */
    private int gifPageIndex = -1;
    /**
     * Pager index of the favourite stickers page (recentStickersList), or -1 without stickers.
     */
    private int stickersPageIndex = -1;
    /**
     * Pager index of the sticker packs page (stickersList), or -1 without stickers. Several checks
     * in this class compare against it under other names.
     */
    private int recentPageIndex = -1;
    public int currentAccount = UserConfig.selectedAccount;
    private final int backgroundColor;
    private SharedPreferences preferences;
    public int defaultTab;
    public String[] sectionNames;
    private PreviewController.PreviewDelegate packListener;
    /**
     * Packs shown as tabs and on the packs page. Archived and empty packs are filtered out by
     * refreshStickerPacks.
     */
    private ArrayList<TLRPC.StickerPack> emojiPacks;
    private ArrayList<TLRPC.StickerDocument> savedGifs;
    /**
     * Favourite or recent stickers, depending on which loader filled it last. filterDocuments
     * edits this list in place.
     */
    private ArrayList<TLRPC.StickerDocument> recentStickers;
    /**
     * Scratch array reused for every getLocationOnScreen call, so positions are read immediately
     * after each fill.
     */
    private int[] location;
    private boolean isKnock;
    private boolean needGif;
    private boolean needStickers;
    private boolean useForPhotoEdit;
    private boolean showTabs;
    private TLRPC.ChatFull chatFull;
    private Paint badgePaint;

    // PopupWindow's own scroll listener is swapped out so that StickerPopupWindow can attach it to the anchor itself
    static {
        Field field = null;
        try {
            // Looks up a private platform field by name. On NoSuchFieldException only a log entry
            // is written and the handle stays null.
            field = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            FileLog.logException(e);
        }
        scrollListenerField = field;
        emptyScrollListener = () -> noop();
    }

    /**
     * Convenience constructor with photo edit mode and fromKnock both false.
     */
    public EmojiView(boolean needStickers, boolean needGif, final Context context, final TLRPC.ChatFull chatFull) {
        this(needStickers, needGif, false, context, chatFull);
    }

    /**
     * Convenience constructor with photo edit mode off.
     */
    public EmojiView(boolean needStickers, boolean needGif, final Context context, final TLRPC.ChatFull chatFull, boolean fromKnock) {
        this(needStickers, needGif, false, context, chatFull, fromKnock);
    }

    /**
     * Convenience constructor with fromKnock false.
     */
    public EmojiView(boolean needStickers, boolean needGif, boolean useForPhotoEdit, final Context context, final TLRPC.ChatFull chatFull) {
        this(needStickers, needGif, useForPhotoEdit, context, chatFull, false);
    }

    /**
     * Main constructor. The order matters: initViews creates emojiAdapter and, when tabs are
     * shown, tabAdapter, so the adapter refreshes below can only run after it.
     */
    public EmojiView(boolean needStickers, boolean needGif, boolean useForPhotoEdit, final Context context, final TLRPC.ChatFull chatFull, boolean fromKnock) {
        super(context);
        backgroundColor = 0xb3323232;
        preferences = AppConfigs2.Companion.getInstance().getNotificationsConfig();
        defaultTab = 2;
        sectionNames = new String[]{
                LocaleController.getString("FrequentlyUsed", R.string.FrequentlyUsed),
                LocaleController.getString("SmileysAndPeople", R.string.SmileysAndPeople),
                LocaleController.getString("AnimalsAndNature", R.string.AnimalsAndNature),
                LocaleController.getString("FoodAndDrink", R.string.FoodAndDrink),
                LocaleController.getString("Sport", R.string.Sport),
                LocaleController.getString("TravelAndPlaces", R.string.TravelAndPlaces),
                LocaleController.getString("Objects", R.string.Objects),
                LocaleController.getString("Symbols", R.string.Symbols),
                LocaleController.getString("Flags", R.string.Flags)
        };
        // Bridges PreviewController callbacks into the host listener. A null sticker set from a
        // preview is ignored, and a real one is passed with no opened StickerSet object.
        packListener = new PreviewController.PreviewDelegate() {
            @Override
            public void onSendSticker(TLRPC.StickerDocument sticker, LayoutSize positionInfo) {
                listener.onStickerSelected(sticker, positionInfo);
            }

            @Override
            public void onOpenStickerSet(TLRPC.InputStickerSet set) {
                if (set == null) return;
                listener.onStickerSetSelected(null, set);
            }

        };
        emojiPacks = new ArrayList<>();
        savedGifs = new ArrayList<>();
        recentStickers = new ArrayList<>();
        location = new int[2];
        this.isKnock = fromKnock;
        this.needGif = needGif;
        this.needStickers = needStickers;
        this.useForPhotoEdit = useForPhotoEdit;
        // The tab strip appears only when both GIFs and stickers are wanted, or in photo edit
        // mode. For example, needGif true, needStickers false and no photo edit give no tabs, and
        // the pager then starts at the top instead of 44dp down.
        showTabs = needGif && needStickers || useForPhotoEdit;
        this.chatFull = chatFull;
        initViews();
        EmojiUtils.init();
        emojiAdapter.refreshEmojiList();
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(getResources().getColor(R.color.color_unreadCounter_small));
        if (needStickers) {
            // setEncrypted cannot have run yet, so inEncryptedChat is still false here and the
            // favourites are requested with true.
            recentStickers = MediaDataController.getInstance(currentAccount).getFavoriteStickers(!inEncryptedChat);
        }
        if (needGif) {
            onSavedGifsChanged();
        }
        // Starts on the emoji page without animation.
        pager.setCurrentItem(0, false);
        if (tabAdapter != null) {
            // Selects the emoji tab, then rebuilds the tab layout. refreshStickerPacks ends by
            // notifying the tab adapter, which clamps and rebinds the selection.
            tabAdapter.selected = emojiPosition;
            refreshStickerPacks();
        }
    }

    /**
     * True when the favourite stickers page is current.
     */
    private boolean isStickersSelected() {
        return pager.getCurrentItem() == stickersPageIndex;
    }

    /**
     * Compares against recentPageIndex, the sticker packs page, not gifPageIndex.
     */
    private boolean isGifSelected() {
        return pager.getCurrentItem() == recentPageIndex;
    }

    /**
     * Lets PreviewController handle long-press previews on the favourites list.
     * recentClickListener is passed so a short tap still resolves to a normal item click.
     */
    private boolean onRecentTouch(View view, MotionEvent event) {
        return PreviewController.getInstance().handleTouch(event, recentStickersList, getMeasuredHeight(), recentClickListener, packListener);
    }

    /**
     * Any open preview is closed before a pick is acted on, and disabled cells are ignored after
     * that.
     */
    private void onRecentItemClick(View view, int position) {
        if (!(view instanceof StickerCell)) {
            return;
        }
        PreviewController.getInstance().dismissAll();
        StickerCell cell = (StickerCell) view;
        if (cell.isDisabled()) {
            return;
        }
        cell.markClicked();
        listener.onStickerSelected(cell.getDocument(), cell.getPositionInfo());
    }

    /**
     * The position indexes savedGifs directly. This only holds because onSavedGifsChanged hands
     * the same list to GifAdapter.
     */
    private void onGifClick(View view, int position) {
        if (position >= 0 && position < savedGifs.size()) {
            if (listener != null) {
                listener.onGifSelected(savedGifs.get(position), ((GifCell) view).getPositionInfo());
            }
        }
    }

    /**
     * Removes the GIF through MediaDataController and re-reads the list, which refreshes the
     * adapter and may drop the GIF tab once the list becomes empty.
     */
    private void removeSavedGif(TLRPC.StickerDocument document, DialogInterface dialog, int which) {
        MediaDataController.getInstance(currentAccount).removeSavedGif(document);
        onSavedGifsChanged();
    }

    /**
     * Returns true (consumed) only when a valid position opened the delete confirmation. An
     * out-of-range position returns false.
     */
    private boolean onGifLongClick(View view, int position) {
        if (position >= 0 && position < savedGifs.size()) {
            final TLRPC.StickerDocument document = savedGifs.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setMessage(LocaleController.getString("DeleteGif", R.string.DeleteGif));
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK).toUpperCase(), (dialog, which) -> {
                removeSavedGif(document, dialog, which);
            });
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            builder.show().setCanceledOnTouchOutside(true);
            return true;
        }
        return false;
    }

    private void onSettingsClick(View view) {
        if (listener != null) {
            listener.onSettingsClick();
        }
    }

    private void onAddClick(View view) {
        if (listener != null) {
            listener.onAddClick();
        }
    }

    /**
     * Same preview routing as onRecentTouch, but for the packs list and its own click listener.
     */
    private boolean onStickersTouch(View view, MotionEvent event) {
        return PreviewController.getInstance().handleTouch(event, stickersList, getMeasuredHeight(), stickersClickListener, packListener);
    }

    /**
     * Notifies both callbacks. The delegate gets a document id of 0, the sticker's emoji (null if
     * the cell has no document) and isRecent false.
     */
    private void onStickersItemClick(View view, int position) {
        if (!(view instanceof StickerCell)) {
            return;
        }
        PreviewController.getInstance().dismissAll();
        StickerCell cell = (StickerCell) view;
        if (cell.isDisabled()) {
            return;
        }
        cell.markClicked();
        if (listener != null) {
            listener.onStickerSelected(cell.getDocument(), cell.getPositionInfo());
        }
        if (emojiViewDelegate != null) {
            TLRPC.StickerDocument document = cell.getDocument();
            String emoji = document != null ? MessageObject.getStickerEmoji(document) : null;
            emojiViewDelegate.onStickerSelected(0L, cell.getDocument(), emoji, false);
        }
    }

    /**
     * Category icon tags run from 0 to 8 in sectionNames order. With recents present, tag N is
     * grid section N. Without them, section 0 is the first real category, so the tag is shifted
     * down by one. Example: no recents, tag 0 gives section -1, getSectionStart returns -1, and no
     * scroll happens.
     */
    private void onTabClick(View view) {
        int position;
        if (emojiAdapter.recentEmoji.size() > 0) {
            position = emojiAdapter.getSectionStart((Integer) view.getTag());
        } else {
            position = emojiAdapter.getSectionStart(((Integer) view.getTag()) - 1);
        }
        if (position >= 0 && position < emojiAdapter.getItemCount()) {
            emojiLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Only the first MENU key release closes an open skin tone popup. Every other key returns
     * false and passes through.
     */
    private boolean onMenuKeyUp(View view, int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
            if (stickerPopup != null && stickerPopup.isShowing()) {
                stickerPopup.dismiss();
                return true;
            }
        }
        return false;
    }

    private static void noop() {
        //Empty method for scrollListener
    }

    /**
     * Maps a tab position to a pager page and syncs the strip. The emoji and GIF branches post
     * stickersTabOpened first, which logStickerTabOpened does only when the page being left is the
     * packs page. The last branch treats every other position as a pack: it shows the packs page,
     * rebuilds its layout, then scrolls to that pack's header through packStartPosition.
     */
    private void onSectionSelected(View v, int position) {
        if (position == emojiPosition) {
            if (pager.getCurrentItem() != recentPosition) {
                logStickerTabOpened();
                pager.setCurrentItem(recentPosition, false);
                scrollTabTo(position);
            }
        } else if (position == gifPosition) {
            if (pager.getCurrentItem() != gifPageIndex) {
                logStickerTabOpened();
                pager.setCurrentItem(gifPageIndex, false);
                scrollTabTo(position);
            }
        } else if (position == stickersPosition) {
            if (pager.getCurrentItem() != stickersPageIndex) {
                pager.setCurrentItem(stickersPageIndex, false);
            }
            recentStickersAdapter.notifyDataSetChanged();
            scrollTabTo(position);
        } else {
            if (pager.getCurrentItem() != recentPageIndex) {
                pager.setCurrentItem(recentPageIndex, false);
            }
            stickersAdapter.notifyDataSetChanged();
            scrollTabTo(position);
            int stickerPosition = stickersAdapter.getPackPosition(tabAdapter.getPackAt(position));
            stickersLayoutManager.scrollToPositionWithOffset(stickerPosition, 0);
        }
    }

    /**
     * Auto-repeat for a held backspace. Each run fires one delete and schedules the next with a
     * delay 100ms shorter, never below 50ms. Starting from 350ms the delays run 350, 250, 150, 50,
     * 50 and so on until backspacePressed turns false.
     */
    private void scheduleBackspaceRepeat(final int mills) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!backspacePressed) {
                    return;
                }
                if (listener != null && listener.isStickerTabActive()) {
                    backspaceButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                if (emojiViewDelegate != null && emojiViewDelegate.onBackspace()) {
                    backspaceButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                backspaceHandled = true;
                scheduleBackspaceRepeat(Math.max(50, mills - 100));
            }
        }, mills);
    }

    /**
     * Turns vertical drags on any page list into panel resize calls on dragListener. It does
     * nothing in multi-window mode, on a phone in landscape, or without a listener. dy is the raw
     * Y change since the previous event, because each caller stores lastY right after calling
     * this.
     */
    private boolean handleSwipe(float lastY, MotionEvent e, boolean atFirst) {
        if (AndroidUtilities.isInMultiWindow) {
            return false;
        }
        if (!AndroidUtilities.isTablet() && AndroidUtilities.displaySize.y < AndroidUtilities.displaySize.x) {
            return false;
        }
        if (dragListener == null) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = e.getRawY() - lastY;
            int height = getMeasuredHeight();
            // A drag starts when the panel is short and the finger moves up (dy < 0), or when the
            // panel is at full height, the list shows its first item and the finger moves down.
            // While the panel is at full height, an upward move is reported to nobody.
            if (!isDragging && (height < maxHeight && dy < 0 || height >= maxHeight && atFirst && dy > 0)) {
                isDragging = true;
                dragListener.onDragStart();
            } else if (height >= maxHeight && dy < 0) {
                return false;
            }
            if (isDragging) {
                dragListener.onDrag((int) dy);
            }
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            // A release always reports a velocity of 0, then clears the drag flag for the next
            // gesture.
            if (isDragging) {
                dragListener.onDragEnd(0);
                if (isDragging) {
                    isDragging = false;
                }
            }
        } else if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (isDragging) {
                dragListener.onDragCancel();
                if (isDragging) {
                    isDragging = false;
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the packs grid only if the packs page is current, and closes any open or pending
     * sticker preview.
     */
    private void refreshIfVisible() {
        if (stickersAdapter != null && isGifSelected()) {
            stickersAdapter.notifyDataSetChanged();
        }
        if (PreviewController.getInstance().isPreviewing()) {
            PreviewController.getInstance().close();
        }
        PreviewController.getInstance().dismissAll();
    }

    /**
     * Marks the tab as selected and rebinds the whole strip so the checked state moves. The strip
     * scrolls only when the tab is not fully visible, so taps on visible tabs do not jump the
     * strip.
     */
    private void scrollTabTo(int position) {
        if (tabAdapter != null) {
            tabAdapter.selected = position;
            tabAdapter.notifyDataSetChanged();
            if (position < tabLayoutManager.findFirstCompletelyVisibleItemPosition() || position > tabLayoutManager.findLastCompletelyVisibleItemPosition()) {
                tabsRecycler.scrollToPosition(position);
            }
        }
    }

    /**
     * Posts gifTabOpened only while isGifSelected holds, that is, while the packs page is current.
     */
    private void logGifTabOpened() {
        if (isGifSelected()) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.gifTabOpened);
        }
    }

    private void logStickerTabOpened() {
        if (pager.getCurrentItem() == recentPageIndex) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.stickersTabOpened);
        }
    }

    /**
     * Moves the pager to the page that belongs to the selected tab. It is used after
     * refreshStickerPacks, because tab positions can shift when the GIF or favourites tab appears
     * or disappears.
     */
    private void syncPagerToTab() {
        if (tabAdapter == null) {
            return;
        }
        int pagerPosition;
        if (tabAdapter.selected < 0) {
            pagerPosition = -1;
        } else if (tabAdapter.selected == emojiPosition) {
            pagerPosition = recentPosition;
        } else if (tabAdapter.selected == gifPosition) {
            pagerPosition = gifPageIndex;
        } else if (tabAdapter.selected == stickersPosition) {
            pagerPosition = stickersPageIndex;
        } else {
            pagerPosition = recentPageIndex;
        }
        int currentItem = pager.getCurrentItem();
        if (currentItem != pagerPosition) {
            pager.setCurrentItem(pagerPosition);
        }
    }

    /**
     * Tints the nine category icons so that only the one at newPosition looks active. A position
     * outside 0 to 8 leaves every icon inactive.
     */
    private void updateTabIcons(int newPosition) {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            ImageView child = (ImageView) tabsLayout.getChildAt(i);
            if (i == newPosition) {
                child.setColorFilter(Theme.getColor("key_keyboard_icon_active_color"));
            } else {
                child.setColorFilter(Theme.getColor("key_keyboard_emoji_tab_icon_color"));
            }
        }
    }

    /**
     * Reloads through getRecentStickers(2) into the same field the favourites loader uses. The tab
     * layout is rebuilt only when the list's emptiness no longer matches whether a favourites tab
     * exists. Example: the list turns empty while stickersPosition is 2, so tabs are recomputed
     * and the pager follows the selected tab.
     */
    private void onRecentStickersChanged() {
        recentStickers = MediaDataController.getInstance(currentAccount).getRecentStickers(2);
        if (recentStickersAdapter != null && isStickersSelected()) {
            recentStickersAdapter.notifyDataSetChanged();
        }
        final boolean empty = recentStickers == null || recentStickers.isEmpty();
        if (empty && stickersPosition != -1 || !empty && stickersPosition == -1) {
            refreshStickerPacks();
            syncPagerToTab();
        }
    }

    /**
     * Fetches the saved GIFs and pushes them into GifAdapter. The tabs are recomputed only when a
     * GIF tab exists with no GIFs, or GIFs exist with no tab.
     */
    private void onSavedGifsChanged() {
        savedGifs = MediaDataController.getInstance(currentAccount).getSavedGifs();
        if (gifAdapter != null) {
            gifAdapter.setDocuments(savedGifs);
        }
        final boolean empty = savedGifs == null || savedGifs.isEmpty();
        if (empty && gifPosition != -1 || !empty && gifPosition == -1) {
            refreshStickerPacks();
            syncPagerToTab();
        }
    }

    /**
     * Recomputes tab positions. The emoji tab is 0, then comes the GIF tab if it is enabled and
     * GIFs exist, then favourites when allowed, then one tab per pack starting at sectionOffset.
     * Example: 3 saved GIFs, stickers on and a non-encrypted chat give emoji 0, GIF 1, favourites
     * 2 and sectionOffset 3. Without GIFs, favourites is 1 and packs start at 2.
     */
    private void refreshStickerPacks() {
        emojiPacks.clear();
        MediaDataController media = MediaDataController.getInstance(currentAccount);
        ArrayList<TLRPC.StickerPack> packs = media.getStickerPacks(0);
        for (int i = 0; i < packs.size(); i++) {
            TLRPC.StickerPack pack = packs.get(i);
            if (pack.set.archived) continue;
            if (pack.documents == null || pack.documents.isEmpty()) continue;
            emojiPacks.add(pack);
        }
        // Tab positions are reset before being reassigned, so a tab that no longer applies ends up
        // at -1.
        gifPosition = -1;
        stickersPosition = -1;
        sectionOffset = -1;
        emojiPosition = 0;
        int pageIndex;
        if (needGif && savedGifs != null && !savedGifs.isEmpty()) {
            gifPosition = 1;
            pageIndex = 2;
        } else {
            pageIndex = 1;
        }
        // The favourites tab needs stickers enabled. It is then added whenever the chat is not
        // encrypted, even when there are no favourite stickers. In an encrypted chat it is added
        // only when the favourites list is non-empty.
        if (needStickers && (recentStickers != null && !recentStickers.isEmpty() || !inEncryptedChat)) {
            stickersPosition = pageIndex++;
        }

        // nothing left to show on the sticker packs page: step back to the previous page
        if (emojiPacks.isEmpty() && recentStickers != null && recentStickers.isEmpty()) {
            int currentPage = currentPage();
            if (currentPage == recentPageIndex) {
                int previousPage = recentPageIndex - 1;
                // Steps the pager one page back from the packs page, clamped at 0.
                pager.setCurrentItem(previousPage > 0 ? previousPage : 0);
            }
        }
        // sectionOffset is the count of fixed tabs assigned above, so TabAdapter's item count is
        // that count plus the number of packs.
        sectionOffset = pageIndex;
        if (tabAdapter != null) {
            // Notifies through TabAdapter's override, which clamps selected into range first.
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inserts a modifier into an emoji string. If the string ends in a U+200D joiner followed by
     * one or two chars, that tail is cut off, the modifier is added after the base and the tail is
     * put back. Otherwise the modifier is just appended. The length checks make sure a base char
     * remains before the joiner.
     */
    private static String applySkinTone(String emoji, String appendix) {
        int length = emoji.length();
        String skinTone = null;
        if (length > 2 && emoji.charAt(emoji.length() - 2) == '\u200D') {
            skinTone = emoji.substring(emoji.length() - 2);
            emoji = emoji.substring(0, emoji.length() - 2);
        } else if (length > 3 && emoji.charAt(emoji.length() - 3) == '\u200D') {
            skinTone = emoji.substring(emoji.length() - 3);
            emoji = emoji.substring(0, emoji.length() - 3);
        }
        String result = emoji + appendix;
        if (skinTone != null) result = result + skinTone;
        return result;
    }

    /**
     * Edits the list in place. It drops the one sticker document whose id equals the literal
     * below, provided StickersStore does not mark it hidden. In encrypted chats it also removes
     * every sticker that StickersStore reports as saved. That second pass is skipped when the app
     * config or its main preferences are missing.
     */
    private void filterDocuments(ArrayList<TLRPC.StickerDocument> arrayList) {
        if (arrayList == null) return;
        for (int i = 0; i < arrayList.size(); i++) {
            if (MessageObject.isDocumentSticker(arrayList.get(i)) && !StickersStore.getInstance().isDocumentHidden(arrayList.get(i)))
                if (arrayList.get(i).id == 10705211871851521L)
                    arrayList.remove(arrayList.get(i));
        }
        if (inEncryptedChat) {
            final AppConfigs2 config = MediaDataController.getInstance(currentAccount).getAppConfig();
            if (config == null || config.getMainConfig() == null) return;
            SharedPreferences preferences = config.getMainConfig();
            final ArrayList<TLRPC.StickerDocument> recents = StickersStore.getInstance().getSavedStickers(preferences, currentAccount);
            if (recents != null) {
                for (TLRPC.StickerDocument s : recents)
                    if (arrayList.contains(s))
                        arrayList.remove(s);
            }
        }
    }

    /**
     * Builds the emoji page: the grid list, the section title overlay and the 45dp category bar at
     * the bottom. The list keeps a 45dp bottom margin so its last rows are not hidden behind the
     * bar.
     */
    private void initEmojiPage() {
        emojiPage = new FrameLayout(getContext());
        if (AndroidUtilities.isTablet()) {
            // Cells are 60dp on tablets and 50dp on phones.
            cellSize = AndroidUtilities.dp(60);
        } else {
            cellSize = AndroidUtilities.dp(50);
        }
        emojiList = new RecyclerView(getContext()) {
            private float lastY;

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastY = ev.getRawY();
                }
                return super.dispatchTouchEvent(ev);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                // Reports whether the first item is fully visible, which is how handleSwipe knows
                // the list is at its top. lastY is updated only afterwards, so the next event
                // measures its delta from this one.
                handleSwipe(lastY, e, emojiLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                lastY = e.getRawY();
                return super.onTouchEvent(e);
            }

        };
        emojiAdapter = new EmojiGridAdapter();
        // Columns are a whole division of the screen width. Example: a 1000px-wide screen with
        // 125px cells gives 8 columns. onSizeChanged later recomputes this from the list's real
        // width.
        spanCount = AndroidUtilities.displaySize.x / cellSize;
        emojiList.setPadding(0, AndroidUtilities.dp(7), 0, 0);
        emojiLayoutManager = new GridLayoutManager(getContext(), spanCount);
        emojiLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header positions (view type 0) take the full row, and each emoji takes one
                // column.
                if (emojiAdapter.getItemViewType(position) == 0) {
                    return spanCount;
                }
                return 1;
            }
        });
        emojiList.setLayoutManager(emojiLayoutManager);
        emojiList.setAdapter(emojiAdapter);
        emojiPage.addView(emojiList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, Gravity.TOP, 0, 0, 0, 45));
        sectionTitle = new TextView(getContext());
        sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        sectionTitle.setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(3), AndroidUtilities.dp(7), AndroidUtilities.dp(3));
        sectionTitle.setVisibility(GONE);
        sectionTitle.setBackgroundColor(Theme.getColor("key_keyboard_popu_bg_color"));
        sectionTitle.setTypeface(Typeface.DEFAULT_BOLD);
        sectionTitle.setTextColor(Theme.getColor("key_section_text_color1"));
        emojiPage.addView(sectionTitle, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.TOP, 0, 0, 0, 45));
        LinearLayout tabs = new LinearLayout(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The divider line under the category bar is skipped when the panel is opened with
                // fromKnock.
                if (!isKnock)
                    canvas.drawLine(0, getMeasuredHeight() - AndroidUtilities.dp(0.5f), getMeasuredWidth(), getMeasuredHeight() - AndroidUtilities.dp(0.5f), useForPhotoEdit ? Theme.getDividerPaintDark(1.0f) : Theme.getDividerPaint(1.0f));
            }
        };
        tabsLayout = tabs;
        if (isKnock)
            tabsLayout.setBackgroundColor(Color.parseColor("#31313f"));
        else
            tabsLayout.setBackgroundColor(useForPhotoEdit ? Color.TRANSPARENT : Theme.getColor("key_keyboard_emoji_tab_color"));
        tabsLayout.setWillNotDraw(false);
        tabsLayout.setPadding(0, 0, 0, AndroidUtilities.dp(1));
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        emojiPage.addView(tabsLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 45, Gravity.BOTTOM));
        // Keeps the category icons and the sticky section title in step with scrolling.
        // lastSection holds the section that was topmost on the previous scroll callback.
        emojiList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int lastSection;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisible = emojiLayoutManager.findFirstVisibleItemPosition();
                int lastVisible = emojiLayoutManager.findLastVisibleItemPosition();
                int section = emojiAdapter.getSectionForPosition(firstVisible);
                // With recents, section N lights icon N. Without them, section 0 is the first real
                // category, so the icon index is shifted by one.
                if (emojiAdapter.recentEmoji.size() > 0)
                    updateTabIcons(section);
                else updateTabIcons(section + 1);
                // On a section change the sticky title is snapped back to its resting place.
                if (lastSection != section) {
                    if (sectionTitle.getTop() != 0)
                        sectionTitle.setTranslationY(0);
                } else {
                    // Within one section, the next header pushes the title up once it overlaps it.
                    // Example: title height 30px and next header top at 10px give a translation of
                    // -20px.
                    int firstStart = emojiAdapter.getSectionStart(section + 1);
                    View title = emojiLayoutManager.findViewByPosition(firstStart);
                    if (firstStart > firstVisible && firstStart < lastVisible && title != null && title.getTop() > 0 && title.getTop() < sectionTitle.getMeasuredHeight()) {
                        sectionTitle.setTranslationY(title.getTop() - sectionTitle.getMeasuredHeight());
                    }
                }
                lastSection = section;
                sectionTitle.setText(emojiAdapter.getSectionTitle(section));
            }
        });
    }

    /**
     * Builds the favourite stickers grid. It starts with 5 columns, and FavoriteStickersAdapter
     * then resets the span count on each rebuild to the width divided by 72dp.
     */
    private void initRecentPage() {
        recentStickersList = new RecyclerListView(getContext(), null, null) {

            private float lastY;

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastY = ev.getRawY();
                }
                return super.dispatchTouchEvent(ev);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // PreviewController can claim the gesture for a long-press preview. Interception
                // happens if either it or the list itself wants the events.
                boolean result = PreviewController.getInstance().interceptTouch(event, recentStickersList, EmojiView.this.getMeasuredHeight(), packListener);
                return super.onInterceptTouchEvent(event) || result;
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                handleSwipe(lastY, e, recentLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                lastY = e.getRawY();
                return super.onTouchEvent(e);
            }

        };

        recentStickersList.setLayoutManager(recentLayoutManager = new GridLayoutManager(getContext(), 5));
        recentLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Sticker cells and empty placeholder positions (no cache entry) take one column.
                // Headers, and the filler at index totalItems, take a full row.
                if (position != recentStickersAdapter.totalItems && (recentStickersAdapter.cache.get(position) == null
                        || recentStickersAdapter.cache.get(position) instanceof TLRPC.StickerDocument)) {
                    return 1;
                }
                return recentStickersAdapter.stickersPerRow;
            }
        });
        recentStickersList.setClipToPadding(false);
        recentStickersList.setAdapter(recentStickersAdapter = new FavoriteStickersAdapter(getContext()));
        recentStickersList.setOnTouchListener((v, event) -> onRecentTouch(v, event));
        recentStickersList.setOnItemClickListener(recentClickListener = (v, position) -> {
            onRecentItemClick(v, position);
        });
        recentStickersList.setGlowColor(Theme.getColor("chat_emojiPanelBackground"));
        recentStickersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    /**
     * Builds the saved GIF grid. Items are placed by their aspect ratio through
     * StickerGridLayoutManager.
     */
    private void initGifPage() {
        gifList = new RecyclerListView(getContext(), null, null) {

            private float lastY;

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) lastY = ev.getRawY();
                return super.dispatchTouchEvent(ev);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                handleSwipe(lastY, event, gifLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                lastY = event.getRawY();
                return super.onTouchEvent(event);
            }
        };
        gifList.setClipToPadding(false);
        gifList.setLayoutManager(gifLayoutManager = new StickerGridLayoutManager(getContext(), 100) {

            private ImageSize size = new ImageSize();

            @Override
            protected ImageSize getImageSize(int position) {
                // Size comes from the thumbnail, or 100x100 when a thumbnail or one of its sides
                // is missing. The first image-size or video attribute then overrides both sides.
                // Example: a 320x180 thumbnail with a 640x360 video attribute gives 640x360.
                TLRPC.StickerDocument doc = savedGifs.get(position);
                size.width = doc.thumb != null && doc.thumb.w != 0 ? doc.thumb.w : 100;
                size.height = doc.thumb != null && doc.thumb.h != 0 ? doc.thumb.h : 100;
                for (int a = 0; a < doc.attributes.size(); a++) {
                    TLRPC.DocumentAttribute attr = doc.attributes.get(a);
                    if (attr instanceof TLRPC.DocumentAttributeImageSize || attr instanceof TLRPC.DocumentAttributeVideo) {
                        size.width = attr.w;
                        size.height = attr.h;
                        break;
                    }
                }
                return size;
            }
        });
        gifLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return gifLayoutManager.getSpanSizeForItem(position);
            }
        });
        // Adds 2dp gaps between rows and between neighbours in a row, and no gap on the outer
        // edges.
        gifList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.top = 0;
                outRect.bottom = 0;
                int pos = parent.getChildAdapterPosition(view);
                if (!gifLayoutManager.isFirstRow(pos)) {
                    outRect.top = AndroidUtilities.dp(2);
                }
                if (!gifLayoutManager.isLastInRow(pos)) {
                    outRect.right = AndroidUtilities.dp(2);
                } else {
                    outRect.right = 0;
                }
            }
        });
        gifList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gifList.setAdapter(gifAdapter = new GifAdapter(getContext()));
        gifList.setOnItemClickListener((view, position) -> onGifClick(view, position));
        gifList.setOnItemLongClickListener((view, position) -> onGifLongClick(view, position));
    }

    /**
     * Builds the 44dp strip above the pager. On the left is a settings button inside a checkable
     * frame. In the middle is the scrolling tab list, and on the right are add, a divider and
     * backspace. In photo edit mode the side containers are hidden.
     */
    private void initTabs() {
        LinearLayout tabsContainer = new LinearLayout(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                if (!useForPhotoEdit && !isKnock)
                    canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), Theme.getDividerPaint(AndroidUtilities.dp(0.5f)));
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Stops ancestors from intercepting touches on the strip, so horizontal scrolling
                // of the tab list is not taken over.
                EmojiView.this.getParent().requestDisallowInterceptTouchEvent(true);
                return super.onInterceptTouchEvent(ev);
            }
        };
        tabsContainer.setWillNotDraw(false);
        tabsContainer.setPadding(0, useForPhotoEdit ? 0 : AndroidUtilities.dp(1), 0, 0);
        tabsContainer.setBackgroundColor(useForPhotoEdit ? 0xff000000 : Theme.getColor("key_keyboard_main_tab_bg_color"));
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        pagerContainer.addView(tabsContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44, Gravity.TOP));

        LinearLayout leftContainer = new LinearLayout(getContext());
        if (useForPhotoEdit) leftContainer.setVisibility(GONE);
        tabsContainer.addView(leftContainer, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));

        ViewGroup mainContainer = new FrameLayout(getContext());
        tabsContainer.addView(mainContainer, LayoutHelper.createLinearWeight(0, LayoutHelper.MATCH_PARENT, 1f));

        View shadow = new View(getContext());
        if (useForPhotoEdit) shadow.setVisibility(GONE);
        int shadowColor = Theme.getColor("key_keyboard_shadow_color");
        shadow.setBackground(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.argb(0xff, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)), Color.argb(0, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor))}));

        tabsRecycler = new RecyclerView(getContext());
        tabLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        tabsRecycler.setLayoutManager(tabLayoutManager);
        tabsRecycler.setAdapter(tabAdapter = new TabAdapter());
        tabsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = 5;
                outRect.left = 5;
                outRect.right = 5;
                outRect.bottom = 5;
            }
        });
        mainContainer.addView(tabsRecycler, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // Runs once tabAdapter exists, so the first tab layout is computed and bound right away.
        refreshStickerPacks();
        LinearLayout rightContainer = new LinearLayout(getContext());
        if (useForPhotoEdit) rightContainer.setVisibility(GONE);
        tabsContainer.addView(rightContainer, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));

        CheckableView selected = new CheckableView(getContext());
        StateListDrawable state = new StateListDrawable();
        state.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(Theme.getColor("key_keyboard_main_tab_icon_bg_color")));
        state.addState(new int[]{-android.R.attr.checked}, new ColorDrawable(Color.TRANSPARENT));
        selected.setBackground(state);
        leftContainer.addView(selected, LayoutHelper.createLinear(44, 44));

        ImageView settings = new ImageView(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // Draws a small badge dot on the settings icon while MediaDataController reports
                // new sticker sets.
                if (!MediaDataController.getInstance(currentAccount).getNewStickerSets().isEmpty() && badgePaint != null) {
                    canvas.drawCircle(getWidth() - AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(2), badgePaint);
                }
            }
        };
        selected.addView(settings, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        settings.setClickable(true);
        settings.setBackgroundDrawable(Theme.createSelectorDrawable(false));
        settings.setScaleType(ImageView.ScaleType.CENTER);
        settings.setImageDrawable(Theme.iconSettings);
        settings.setOnClickListener(view -> onSettingsClick(view));

        ImageView add = new ImageView(getContext());
        add.setBackgroundDrawable(Theme.createSelectorDrawable(false));
        add.setScaleType(ImageView.ScaleType.CENTER);
        add.setImageDrawable(Theme.iconAdd);
        rightContainer.addView(add, LayoutHelper.createLinear(44, 44));
        add.setOnClickListener(view -> onAddClick(view));

        View divider = new View(getContext());
        divider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
        rightContainer.addView(divider, LayoutHelper.createLinear(1, LayoutHelper.MATCH_PARENT, 0, 7, 0, 7));

        backspaceButton = new AppCompatImageView(getContext()) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Press starts the repeat chain after 350ms. On release or cancel, a single delete
                // fires only if no repeat has fired yet, so a quick tap deletes exactly once.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backspacePressed = true;
                    backspaceHandled = false;
                    scheduleBackspaceRepeat(350);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    backspacePressed = false;
                    if (!backspaceHandled) {
                        if (listener != null && listener.isStickerTabActive()) {
                            backspaceButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        }
                        if (emojiViewDelegate != null && emojiViewDelegate.onBackspace()) {
                            backspaceButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        }
                    }
                }
                super.onTouchEvent(event);
                // Always returns true so the button keeps getting the MOVE and UP events of its
                // gesture.
                return true;
            }
        };
        backspaceButton.setClickable(true);
        backspaceButton.setBackgroundDrawable(Theme.createSelectorDrawable(false));
        backspaceButton.setImageDrawable(Theme.iconBackspace);
        backspaceButton.setScaleType(ImageView.ScaleType.CENTER);
        rightContainer.addView(backspaceButton, LayoutHelper.createLinear(44, 44));
    }

    /**
     * Builds the sticker packs grid. It uses the same row and span scheme as the favourites grid,
     * driven by StickerPacksAdapter.
     */
    private void initStickersPage() {
        stickersList = new RecyclerListView(getContext(), null, null) {

            private float lastY;

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastY = ev.getRawY();
                }
                return super.dispatchTouchEvent(ev);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                boolean result = PreviewController.getInstance().interceptTouch(event, stickersList, EmojiView.this.getMeasuredHeight(), packListener);
                return super.onInterceptTouchEvent(event) || result;
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                handleSwipe(lastY, e, stickersLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                lastY = e.getRawY();
                return super.onTouchEvent(e);
            }

        };

        stickersList.setLayoutManager(stickersLayoutManager = new GridLayoutManager(getContext(), 5));
        stickersLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Same span rule as the favourites grid: single cells for stickers and blanks,
                // full rows for headers and the end filler.
                if (position != stickersAdapter.totalItems && (stickersAdapter.cache.get(position) == null
                        || stickersAdapter.cache.get(position) instanceof TLRPC.StickerDocument)) {
                    return 1;
                }
                return stickersAdapter.stickersPerRow;
            }
        });
        stickersList.setClipToPadding(false);
        stickersList.setAdapter(stickersAdapter = new StickerPacksAdapter(getContext()));
        stickersList.setOnTouchListener((v, event) -> onStickersTouch(v, event));
        stickersList.setOnItemClickListener(stickersClickListener = (v, position) -> {
            onStickersItemClick(v, position);
        });
        stickersList.setGlowColor(Theme.getColor("chat_emojiPanelBackground"));
        stickersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tab syncing runs only while the packs page is current, so scrolls of an
                // off-screen page do not move the strip.
                if (pager.getCurrentItem() != recentPageIndex) {
                    return;
                }
                int firstVisible = stickersLayoutManager.findFirstVisibleItemPosition();
                // getPackIndex returns -2 for blank cells, which are skipped. Otherwise the tab is
                // sectionOffset plus the pack index. Example: sectionOffset 3 and pack index 2
                // select tab 5.
                int packIndex = stickersAdapter.getPackIndex(firstVisible);
                if (packIndex < -1) {
                    return;
                }
                scrollTabTo(sectionOffset + packIndex);
            }
        });
    }

    /**
     * Creates every view in a fixed order. The emoji page comes first because tabsLayout and the
     * emoji adapter are built there, then the optional pages, then the pager adapter, the tabs,
     * the category icons, the hint and the skin tone popup.
     */
    private void initViews() {
        setBackgroundColor(useForPhotoEdit ? 0xb3323232 : Theme.getColor("key_keyboard_popu_bg_color"));
        emojiSize = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 40 : 32);
        if (useForPhotoEdit) {
            ImageView back = new ImageView(getContext());
            back.setScaleType(ImageView.ScaleType.CENTER);
            back.setImageResource(R.drawable.btn_shooting_pull);
            // In photo edit mode a pull handle at the top calls the dismiss listener and hides the
            // panel. The pager container is moved down 30dp to leave room for it.
            addView(back, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissListener != null)
                        dismissListener.onDismiss();
                    setVisibility(GONE);
                }
            });
        }
        pagerContainer = new FrameLayout(getContext());
        addView(pagerContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, Gravity.BOTTOM, 0, useForPhotoEdit ? 30 : 0, 0, 0));
        pager = new ViewPager(getContext()) {

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // The pager never intercepts its children's touches, so drags inside a page stay
                // with that page's list. Page changes therefore come from setCurrentItem calls.
                getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        };
        // With at most four pages, a limit of 10 keeps all of them attached once created.
        pager.setOffscreenPageLimit(10);
        pagerContainer.addView(pager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, Gravity.TOP, 0, showTabs ? 44 : 0, 0, 0));

        initEmojiPage();

        // Indices are handed out in build order. With both GIFs and stickers: emoji 0, GIF 1,
        // favourites 2, packs 3. With stickers only: emoji 0, favourites 1, packs 2.
        int index = 0;
        recentPosition = index++;
        pages.add(emojiPage);

        if (needGif) {
            initGifPage();
            gifPageIndex = index++;
            pages.add(gifList);
        }
        if (needStickers) {
            initRecentPage();
            stickersPageIndex = index++;
            pages.add(recentStickersList);
            initStickersPage();
            recentPageIndex = index++;
            pages.add(stickersList);
        }

        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The page view is kept in pages for reuse. Only its parent link is removed.
                View view = pages.get(position);
                if (view.getParent() != null) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    parent.removeView(view);
                }
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = pages.get(position);
                // A page view may still hang off a previous container, and adding it while it has
                // a parent would throw, so it is detached first.
                if (view.getParent() != null) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    parent.removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    // onPageSelectedChanged is true only for the GIF page. onGifTabChanged is true
                    // for the GIF page or the packs page. onStickerTabSelected is true only for
                    // the emoji page.
                    if (position == gifPageIndex) {
                        listener.onPageSelectedChanged(true);
                    } else {
                        listener.onPageSelectedChanged(false);
                    }
                    if (position == gifPageIndex || position == recentPageIndex) {
                        listener.onGifTabChanged(true);
                    } else {
                        listener.onGifTabChanged(false);
                    }
                    if (position != recentPosition) {
                        listener.onStickerTabSelected(false);
                    } else {
                        listener.onStickerTabSelected(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (showTabs) {
            initTabs();
        }
        Drawable[] drawables;
        // Nine category icons, in sectionNames order. Each tag is its index and is read back by
        // onTabClick.
        drawables = new Drawable[]{
                Theme.iconTab1,
                Theme.iconTab2,
                Theme.iconTab3,
                Theme.iconTab4,
                Theme.iconTab5,
                Theme.iconTab6,
                Theme.iconTab7,
                Theme.iconTab8,
                Theme.iconTab9
        };
        for (int i = 0; i < drawables.length; i++) {
            ImageView tab = new ImageView(getContext());
            tab.setImageDrawable(drawables[i]);
            tab.setTag(i);
            tab.setOnClickListener(view -> onTabClick(view));
            tab.setBackground(Theme.createSelectorDrawable(false));
            tab.setScaleType(ImageView.ScaleType.CENTER);
            tabsLayout.addView(tab, LayoutHelper.createLinearWeight(0, LayoutHelper.MATCH_PARENT, 1f));
        }
        restrictedText = new RestrictedTextView(getContext());
        restrictedText.setBackgroundDrawable(Theme.createRoundRect(AndroidUtilities.dp(3), Theme.getColor("chat_gifSaveHintBackground")));
        restrictedText.setTextColor(Theme.getColor("chat_gifSaveHintText"));
        restrictedText.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(7), AndroidUtilities.dp(8), AndroidUtilities.dp(7));
        restrictedText.setGravity(Gravity.CENTER_VERTICAL);
        restrictedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Kept invisible but laid out until showRestrictionHint fades it in.
        restrictedText.setVisibility(INVISIBLE);
        addView(restrictedText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        skinToneView = new SkinToneView(getContext());
        // Wide enough for six emoji cells plus margins. On a phone that is 32 × 6 + 30 = 222dp, on
        // a tablet 40 × 6 + 30 = 270dp.
        popupWidth = AndroidUtilities.dp((AndroidUtilities.isTablet() ? 40 : 32) * 6 + 10 + 20);
        popupHeight = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 64 : 56);
        stickerPopup = new StickerPopupWindow(skinToneView, popupWidth, popupHeight);
        stickerPopup.setOutsideTouchable(true);
        stickerPopup.setClippingEnabled(true);
        stickerPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        stickerPopup.setSoftInputMode(0);
        // The popup content takes focus in touch mode so its key listener can receive the MENU key
        // that closes it.
        stickerPopup.getContentView().setFocusableInTouchMode(true);
        stickerPopup.getContentView().setOnKeyListener((view, code, event) -> {
            return onMenuKeyUp(view, code, event);
        });
    }

    /**
     * Rebinds the grid without recounting items. refreshEmojiList recounts.
     */
    public void refreshEmoji() {
        emojiAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the same observers onAttachedToWindow adds. Detaching alone does not remove them, so
     * the host must call this.
     */
    public void unregisterNotifications() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.emojiDidLoad);
        if (needStickers) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.recentDocumentsDidLoad);
        }
        if (needGif || needStickers) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.featuredStickersDidLoad);
        }
    }

    /**
     * forceEmoji jumps to the emoji page and tab. Otherwise it only re-reports the current page
     * state to the listener.
     */
    public void showEmojiPage(boolean forceEmoji) {
        if (forceEmoji) {
            pager.setCurrentItem(recentPosition, false);
            scrollTabTo(emojiPosition);
        } else {
            if (pager.getCurrentItem() == gifPageIndex) {
                if (listener != null) {
                    listener.onPageSelectedChanged(true);
                }
            } else {
                if (listener != null) {
                    listener.onPageSelectedChanged(false);
                }
            }
            if (pager.getCurrentItem() == gifPageIndex || isGifSelected()) {
                listener.onGifTabChanged(true);
            } else {
                if (listener != null) {
                    listener.onGifTabChanged(false);
                }
            }
        }
    }

    public void setChatInfo(TLRPC.ChatFull chatInfo) {
        this.chatFull = chatInfo;
    }

    public void setDelegate(EmojiViewDelegate delegate) {
        emojiViewDelegate = delegate;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setEncrypted(boolean encrypted) {
        inEncryptedChat = encrypted;
    }

    public void setListener(EmojiViewListener value) {
        listener = value;
    }

    /**
     * The stored chat id is 0 when the restriction is turned off. showRestrictionHint later looks
     * the chat up by this id.
     */
    public void setChatRestriction(boolean show, int chatId) {
        if (show) {
            this.chatId = chatId;
        } else {
            this.chatId = 0;
        }
    }

    /**
     * recentDocumentsDidLoad carries a type in args[0], and only type 0 rebuilds tabs and the
     * visible packs grid. featuredStickersDidLoad carries a GIF flag in args[0] and a type in
     * args[1]: GIF updates reload saved GIFs, and type 2 reloads the recent stickers.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.recentDocumentsDidLoad) {
            int type = (Integer) args[0];
            if (type == 0) {
                refreshStickerPacks();
                refreshIfVisible();
            }
        } else if (id == NotificationCenter.featuredStickersDidLoad) {
            boolean isGif = (Boolean) args[0];
            int type = (Integer) args[1];
            if (isGif) {
                onSavedGifsChanged();
            } else {
                if (type == 2) {
                    onRecentStickersChanged();
                }
            }
        } else if (id == NotificationCenter.emojiDidLoad) {
            emojiAdapter.refreshEmojiList();
        }
    }

    /**
     * Does nothing when the panel was built without a GIF page.
     */
    public void showGifPage() {
        if (!needGif) {
            return;
        }
        pager.setCurrentItem(gifPageIndex);
        scrollTabTo(gifPosition);
    }

    /**
     * Records the emoji in recents and saves them. The shown recents list is rebuilt here only
     * when the panel is hidden or another page is current. Otherwise it changes on the next
     * refreshEmojiList.
     */
    public void onCodeSelected(String code) {
        EmojiUtils.addRecentEmoji(code);
        if (getVisibility() != VISIBLE || pager.getCurrentItem() != recentPosition) {
            EmojiUtils.updateRecent();
        }
        EmojiUtils.saveRecents();
    }

    /**
     * Observers match the pages that exist. The GIF and sticker updates come per account, emoji
     * loading is global.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.emojiDidLoad);
        if (needStickers) {
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.recentDocumentsDidLoad);
        }
        if (needGif || needStickers) {
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.featuredStickersDidLoad);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the skin tone popup so it does not stay anchored to a detached view.
        if (stickerPopup != null && stickerPopup.isShowing()) {
            stickerPopup.dismiss();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes matter. The emoji column count is recomputed, falling back to the
        // screen width before the list has been measured, and only the current page's adapter is
        // rebound.
        if (w != oldw) {
            int newWidth = emojiList.getMeasuredWidth();
            if (newWidth == 0) newWidth = AndroidUtilities.displaySize.x;
            spanCount = newWidth / cellSize;
            emojiLayoutManager.setSpanCount(spanCount);
            if (pager.getCurrentItem() == recentPosition && emojiAdapter != null) {
                emojiAdapter.notifyDataSetChanged();
            }

            if (isGifSelected() && stickersAdapter != null) {
                stickersAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Each time the panel is shown, recents and favourites are re-read, the visible sticker
        // adapters are rebound, and fresh loads are requested. Their results arrive later through
        // didReceivedNotification.
        if (visibility == VISIBLE) {
            emojiAdapter.refreshEmojiList();

            if (needStickers) {
                recentStickers = MediaDataController.getInstance(currentAccount).getFavoriteStickers(!inEncryptedChat);
                if (isGifSelected() && stickersAdapter != null) {
                    stickersAdapter.notifyDataSetChanged();
                }
                if (isStickersSelected() && recentStickersAdapter != null) {
                    recentStickersAdapter.notifyDataSetChanged();
                }
                MediaDataController.getInstance(currentAccount).markRecentStickersRead(0);
                MediaDataController.getInstance(currentAccount).loadRecentStickers();
                MediaDataController.getInstance(currentAccount).loadStickerSetsForType(2, false, true, false, !inEncryptedChat);
            }
            if (needGif) {
                onSavedGifsChanged();
                MediaDataController.getInstance(currentAccount).loadStickerSetsForType(0, true, true, false, !inEncryptedChat);
            }
            if (pager.getCurrentItem() == recentPosition) {
                if (listener != null) {
                    listener.onStickerTabSelected(true);
                }
            } else {
                if (listener != null) {
                    listener.onStickerTabSelected(false);
                }
            }
        }
    }

    /**
     * A null document is ignored. Any other document reloads the saved GIF list.
     */
    public void onDocumentChanged(TLRPC.StickerDocument document) {
        if (document == null) return;
        onSavedGifsChanged();
    }

    /**
     * Returns true if the hint is showing or was just shown, and false when the chat or its banned
     * rights are missing. The hint fades in over 300ms, stays 5000ms after the fade-in ends, then
     * fades out over 300ms and becomes invisible.
     */
    public boolean showRestrictionHint() {
        if (restrictedText.getVisibility() == View.VISIBLE) {
            return true;
        }
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chatId);
        if (chat == null || chat.banned_rights == null) {
            return false;
        }
        // A forever ban shows fixed text. Otherwise the text includes the formatted end date of
        // the ban.
        if (AndroidUtilities.isBannedForever(chat.banned_rights.until_date)) {
            restrictedText.setText(LocaleController.getString("AttachStickersRestrictedForever", R.string.AttachStickersRestrictedForever));
        } else {
            restrictedText.setText(LocaleController.formatString("AttachStickersRestricted", R.string.AttachStickersRestricted, LocaleController.formatDateForBan(chat.banned_rights.until_date)));
        }
        restrictedText.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(restrictedText, "alpha", 0.0f, 1.0f));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (restrictedText == null) {
                            return;
                        }
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(ObjectAnimator.ofFloat(restrictedText, "alpha", 0.0f));
                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (restrictedText == null) {
                                    return;
                                }
                                restrictedText.setVisibility(View.INVISIBLE);
                            }
                        });
                        set.setDuration(300);
                        set.start();
                    }
                }, 5000);
            }
        });
        set.setDuration(300);
        set.start();
        return true;
    }

    /**
     * Clears the stored recents, then reloads the grid so the recents section is recomputed.
     */
    public void refreshOnResume() {
        EmojiUtils.clearRecent();
        emojiAdapter.refreshEmojiList();
    }

    /**
     * Returns a pager index, to be compared with recentPosition, gifPageIndex, stickersPageIndex
     * or recentPageIndex.
     */
    public int currentPage() {
        return pager.getCurrentItem();
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Receives panel resize gestures from handleSwipe. onDrag gets the per-event pixel delta, and
     * onDragEnd always gets a velocity of 0 from this class.
     */
    public interface DragListener {
        void onDragStart();

        void onDragCancel();

        void onDragEnd(float velocity);

        void onDrag(int offset);
    }

    /**
     * Sends a repeating typing status while a subclass reports an active state. refresh reads
     * isActive, and checkHold must be called repeatedly while it holds. Example: first check at
     * t=0 stores the start, a check at 1500ms sends nothing, a check at 2100ms sends action 10 and
     * restarts the timer, and a later refresh with isActive false sends action 2 once.
     */
    public abstract static class RepeatingAction {
        boolean hasSent;
        boolean pressed = false;
        long holdStart = -1;
        private final int account;
        private final long dialogId;
        private final int threadId;

        public RepeatingAction(int currentAccount, long dialogId, int threadId) {
            this.account = currentAccount;
            this.dialogId = dialogId;
            this.threadId = threadId;
        }

        /**
         * Sends the closing action 2 only if at least one repeat was sent, then resets so the next
         * hold starts fresh.
         */
        private void finishRepeat() {
            if (hasSent) {
                MessagesController.getInstance(account)
                        .setTyping(dialogId, threadId, 2);
            }
            hasSent = false;
            holdStart = -1;
        }

        public void refresh() {
            pressed = isActive();
            if (!pressed) {
                finishRepeat();
            }
        }

        public void checkHold() {
            if (!pressed) {
                return;
            }
            if (holdStart == -1) {
                holdStart = System.currentTimeMillis();
            } else {
                // The timer restarts after each send, so sends come at most once per 2000ms of
                // continuous hold.
                if (System.currentTimeMillis() - holdStart > 2000) {
                    hasSent = true;
                    holdStart = System.currentTimeMillis();
                    MessagesController.getInstance(account)
                            .setTyping(
                                    dialogId,
                                    threadId,
                                    10
                            );
                }
            }
        }

        public abstract boolean isActive();
    }

    /**
     * Host callbacks for picks and page changes. This class calls onStickerSelected,
     * onGifSelected, onEmojiSelected, onPageSelectedChanged, onGifTabChanged,
     * onStickerTabSelected, onSettingsClick, onAddClick, onBackspaceClicked, onStickerSetOpened
     * and isStickerTabActive.
     */
    public interface EmojiViewListener {
        void onStickerTabSelected(boolean isSelected);

        void onStickerSelected(TLRPC.StickerDocument sticker, LayoutSize info);

        void onGifTabChanged(boolean show);

        void onStickerSetSelected(TLRPC.StickerSet openedSet, TLRPC.InputStickerSet set);

        void onEmojiSelected(String emoji);

        void onStickerSetRemoved(TLRPC.StickerSetCovered setInfo);

        void onBackspaceClicked();

        void onAddClick();

        void onStickerSetAdded(TLRPC.StickerSetCovered set);

        boolean isStickerTabActive();

        void onStickerSetOpened(int id);

        void onPageSelectedChanged(boolean isGif);

        void onGifSelected(TLRPC.StickerDocument gif, LayoutSize info);

        void onSettingsClick();
    }

    /**
     * Optional host hooks. Every method has a default (false, 0 or no-op), so an implementer
     * overrides only what it needs. The onBackspace result decides whether the backspace button
     * gives haptic feedback.
     */
    public interface EmojiViewDelegate {
        default boolean canSend() {
            return false;
        }

        default long getDialogId() {
            return 0L;
        }

        default boolean isSearchEnabled() {
            return false;
        }

        default void onShowStickerSet(TLRPC.StickerSet stickerSet, TLRPC.InputStickerSet inputStickerSet) {
        }

        default void onEmojiSelected(String emoji) {
        }

        default void onStickerSetRemoved(TLRPC.StickerSetCovered stickerSet) {
        }

        default void onStickersCleared() {
        }

        default void onGifSearch() {
        }

        default void onStickerSetUpdated(TLRPC.StickerSetCovered stickerSet) {
        }

        default boolean isExpanded() {
            return false;
        }

        default boolean onBackspace() {
            return false;
        }

        default boolean isInChat() {
            return false;
        }

        default void onGifTabOpened() {
        }

        default void onStickersTabOpened() {
        }

        default void onChatSelected(long chatId) {
        }

        default void onStickerSelected(long documentId, TLRPC.StickerDocument document, String emoticon, boolean isRecent) {
        }

        default int getPackCount() {
            return 0;
        }

        default void onStickerPacksLoaded(ArrayList<TLRPC.StickerPack> frozenEmojiPacks) {
        }

        default boolean isStickersExpanded() {
            return false;
        }

        default void onGifSelected(View view, TLRPC.StickerDocument sticker, String query, Object parent, boolean notify, int scheduleDate) {
        }

        default float getStickerSize() {
            return 0.0F;
        }

        default void onTabChanged(int type) {
        }

        default void onGifClicked(View view, Object gif, String query, Object parent, boolean notify, int scheduleDate) {
        }

        default void onStickerTabSelected(int type) {
        }
    }

    public static class DocumentRef {
        public TLRPC.StickerPack pack;
        public long documentId;
        public String emoji;

        /**
         * Linear search of the pack's documents by id. Returns null when the pack or its list is
         * missing, or no entry has documentId.
         */
        public TLRPC.StickerDocument findDocument() {
            if (pack == null || pack.documents == null) return null;
            for (int i = 0; i < pack.documents.size(); i++) {
                TLRPC.StickerDocument sticker = pack.documents.get(i);
                if (sticker != null && sticker.id == documentId) {
                    return sticker;
                }
            }
            return null;
        }
    }

    /**
     * Plain holder for one sticker set's display state and its loaded documents.
     */
    public static class StickerSetState {
        public int index;
        public TLRPC.StickerSet stickerSet;
        public boolean isOpen;
        public boolean isLoaded;
        public boolean isArchived;
        public boolean isRecent;
        public int count;
        public ArrayList<TLRPC.StickerDocument> documents = new ArrayList<>();
    }

    /**
     * Lays out the emoji grid as one flat list. Each section is a header followed by its emojis,
     * and recents form the first section when non-empty. Example: 3 recents and a first category
     * of 10 give header 0, recents 1 to 3, header 4 and emojis 5 to 14.
     */
    private class EmojiGridAdapter extends RecyclerView.Adapter {

        private int itemCount;
        private List<String> recentEmoji = new ArrayList<>();

        /**
         * Returns an empty title for negative or out-of-range sections. Without recents, section N
         * maps to sectionNames[N + 1], which skips the frequently-used title.
         */
        private String getSectionTitle(int section) {
            if (section < 0) {
                return "";
            }
            if (recentEmoji.size() > 0 && section < sectionNames.length) {
                return sectionNames[section];
            } else {
                int pos = section + 1;
                if (recentEmoji.size() <= 0 && pos < sectionNames.length) {
                    return sectionNames[pos];
                }
            }
            return "";
        }

        /**
         * Counts the EmojiData categories, plus one for recents when present.
         */
        public int sectionCount() {
            return EmojiData.data.length + (recentEmoji.size() > 0 ? 1 : 0);
        }

        /**
         * Returns the flat position of a section's header by summing the sizes of earlier
         * sections, or -1 out of range. In the example above, section 1 starts at 4.
         */
        public int getSectionStart(int section) {
            if (section < 0 || section > sectionCount() - 1) {
                return -1;
            }
            int sum = 0;
            int i = 0;
            while (i < section) {
                sum += getSectionSize(i);
                i++;
            }
            return sum;
        }

        /**
         * Reloads recents for the selected account and recounts items. Each section adds its
         * entries plus one header, and an empty recents list adds nothing.
         */
        public void refreshEmojiList() {
            EmojiUtils.updateRecent();
            recentEmoji.clear();

            recentEmoji.addAll(EmojiUtils.recent[UserConfig.selectedAccount]);
            int size = 0;
            if (recentEmoji.size() > 0) {
                // recents
                size += recentEmoji.size() + 1;
            }
            int i = 0;
            while (i < EmojiData.data.length) {
                // header
                size += EmojiData.data[i].length + 1;
                i++;
            }
            itemCount = size;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 of a section is its header (type 0). Every other position, including ones
            // past the end (where -1 comes back), is treated as an emoji cell.
            if (getPositionInSection(position) == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * Size includes the header slot. Out-of-range sections count as 0.
         */
        public int getSectionSize(int section) {
            if (section < 0 || section > sectionCount() - 1) {
                return 0;
            }
            int count;
            if (recentEmoji.size() > 0) {
                if (section == 0) {
                    count = recentEmoji.size();
                } else {
                    count = EmojiData.data[section - 1].length;
                }
            } else {
                count = EmojiData.data[section].length;
            }
            count += 1;
            return count;
        }

        /**
         * Offset of a position from its section's header: 0 for the header, -1 if the position
         * belongs to no section.
         */
        public int getPositionInSection(int position) {
            int section = getSectionForPosition(position);
            if (section < 0) {
                return -1;
            }
            int startValue = 0;
            for (int i = 0; i < section; i++) {
                startValue += getSectionSize(i);
            }
            return position - startValue;
        }

        @Override
        public int getItemCount() { return itemCount; }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                int viewType = getItemViewType(position);
                if (viewType == 0) {
                    TextView textView = (TextView) holder.itemView;
                    int section = getSectionForPosition(position);
                    String title = getSectionTitle(section);

                    textView.setText(title);
                } else if (viewType == 1) {
                    EmojiImageView button = (EmojiImageView) holder.itemView;
                    int section = getSectionForPosition(position);
                    // Minus one because slot 0 of each section is the header.
                    int emojiInSection = getPositionInSection(position) - 1;
                    if (section < 0 || position < 0) {
                        return;
                    }

                    String emojiStr;
                    String baseEmoji;
                    // the recent section comes first when present
                    if (recentEmoji.size() > 0) {
                        // Shifts the section so that -1 means recents and 0 and up index
                        // EmojiData.data directly.
                        section--;
                    }
                    if (section == -1) {
                        emojiStr = recentEmoji.get(emojiInSection);
                        baseEmoji = emojiStr;
                        button.isRecent = true;
                    } else {
                        emojiStr = EmojiData.data[section][emojiInSection];
                        baseEmoji = emojiStr;
                        // Category emojis are drawn with the account's saved skin tone, while the
                        // tag keeps the untoned base. The long-press code looks up colouring and
                        // saved tones by that base.
                        String newEmoji = EmojiUtils.skinTones[UserConfig.selectedAccount].get(emojiStr);
                        if (newEmoji != null) {
                            emojiStr = applySkinTone(emojiStr, newEmoji);
                        }
                        button.isRecent = false;
                    }
                    button.setImageDrawable(EmojiUtils.getEmojiDrawable(emojiStr));
                    button.setTag(baseEmoji);
                }
            } catch (Exception e) {
                // Binding errors are printed and the cell is left as it was, instead of crashing
                // the list.
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = new EmojiImageView(parent.getContext());
                // Emoji cells get a fixed row height of emojiSize. EmojiImageView's own onMeasure
                // then sets 40dp.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emojiSize));
            } else {
                TextView textView = new TextView(parent.getContext());
                view = textView;
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(3), AndroidUtilities.dp(7), AndroidUtilities.dp(3));
                textView.setTextColor(Theme.getColor("key_section_text_color1"));
                textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * Linear scan over the sections, adding up their sizes until the position falls inside
         * one. Negative or past-the-end positions give -1.
         */
        public int getSectionForPosition(int position) {
            if (position < 0) {
                return -1;
            }
            int count = 0;
            int a = 0;
            while (a < sectionCount()) {
                count += getSectionSize(a);
                if (position < count) {
                    return a;
                }
                a++;
            }
            return -1;
        }
    }

    /**
     * Popup for the skin tone picker. In place of PopupWindow's own scroll listener it uses the
     * one saved from the private field, and registers it on the anchor's ViewTreeObserver when
     * shown as a dropdown or updated with an anchor. It is removed on dismiss and when shown at a
     * fixed location.
     */
    private class StickerPopupWindow extends PopupWindow {

        private ViewTreeObserver.OnScrollChangedListener scrollListener;
        private ViewTreeObserver observer;

        StickerPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
            attachScrollListener();
        }

        private void attachScrollListener() {
            if (scrollListenerField != null) {
                try {
                    // Saves the platform's listener before overwriting the field with the empty
                    // one. Any reflection failure leaves scrollListener null, and then no anchor
                    // registration happens.
                    scrollListener = (ViewTreeObserver.OnScrollChangedListener) scrollListenerField.get(this);
                    scrollListenerField.set(this, emptyScrollListener);
                } catch (Exception ignored) {
                    scrollListener = null;
                }
            }
        }

        private void registerAnchorListener(View anchor) {
            if (scrollListener != null) {
                // A detached anchor (no window token) yields no observer. The registration moves
                // only when the observer has changed, which avoids adding the same listener twice.
                ViewTreeObserver currentObserver = anchor.getWindowToken() != null ? anchor.getViewTreeObserver() : null;
                if (currentObserver != observer) {
                    // ViewTreeObserver throws when used after it is no longer alive, so a stale
                    // observer is only dropped, not touched.
                    if (observer != null && observer.isAlive()) {
                        observer.removeOnScrollChangedListener(scrollListener);
                    }
                    observer = currentObserver;
                    if (currentObserver != null) {
                        currentObserver.addOnScrollChangedListener(scrollListener);
                    }
                }
            }
        }

        private void unregisterAnchorListener() {
            if (scrollListener != null && observer != null) {
                if (observer.isAlive()) {
                    observer.removeOnScrollChangedListener(scrollListener);
                }
                observer = null;
            }
        }

        @Override
        public void dismiss() {
            // Gives up focus before closing. Exceptions from the platform dismiss are swallowed so
            // the listener is still unregistered.
            setFocusable(false);
            try {
                super.dismiss();
            } catch (Exception ignored) {
            }
            unregisterAnchorListener();
        }

        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            try {
                // The scroll listener is registered only if showing succeeded, because a failure
                // jumps straight to the log call.
                super.showAsDropDown(anchor, xoff, yoff);
                registerAnchorListener(anchor);
            } catch (Exception ex) {
                FileLog.logException(ex);
            }
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            // A location-based popup has no anchor to follow, so any earlier anchor registration
            // is dropped.
            unregisterAnchorListener();
        }

        @Override
        public void update(View anchor, int xoff, int yoff, int width, int height) {
            super.update(anchor, xoff, yoff, width, height);
            registerAnchorListener(anchor);
        }

        @Override
        public void update(View anchor, int width, int height) {
            super.update(anchor, width, height);
            registerAnchorListener(anchor);
        }
    }

    private class GifAdapter extends RecyclerListView.SelectionAdapter {
        private ArrayList<TLRPC.StickerDocument> documents = new ArrayList<>();
        private Context context;

        GifAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        /**
         * Copies the given entries into the adapter's own list, so later changes to the caller's
         * list are not shown until the next call.
         */
        public void setDocuments(ArrayList<TLRPC.StickerDocument> documents) {
            this.documents.clear();
            this.notifyDataSetChanged();
            this.documents.addAll(documents);
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return documents.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not follow a GIF when the list order changes.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TLRPC.StickerDocument stickerDocument = documents.get(position);
            // Null entries are left unbound.
            if (stickerDocument != null)
                ((GifCell) viewHolder.itemView).setGif(stickerDocument, false);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            GifCell cell = new GifCell(context);
            return new RecyclerListView.ListViewHolder(cell);
        }
    }

    /**
     * Flattens the favourites into a grid with a header, sticker cells, blank cells that fill the
     * last row, and one filler at the end. cache maps positions to items, positionToRow maps
     * positions to rows, rowStartPack maps rows to their section key, and packStartPosition maps a
     * section key to its header position.
     */
    private class FavoriteStickersAdapter extends RecyclerListView.SelectionAdapter {

        private int stickersPerRow;
        private int totalItems;
        private HashMap<Integer, Object> rowStartPack = new HashMap<>();
        private HashMap<Object, Integer> packStartPosition = new HashMap<>();
        private HashMap<Integer, Object> cache = new HashMap<>();
        private HashMap<Integer, Integer> positionToRow = new HashMap<>();
        private Context context;

        FavoriteStickersAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        public Object getItem(int position) {
            return cache.get(position);
        }

        public int getPackPosition(Object pack) {
            Integer num = packStartPosition.get(pack);
            if (num == null) return -1;
            return num;
        }

        /**
         * Returns -2 for positions with no row (blank cells and the filler) and -1 for rows keyed
         * by a String. Any other row gives its pack's index in emojiPacks. Columns are computed
         * here too if no rebuild has happened yet.
         */
        public int getPackIndex(int pos) {
            if (stickersPerRow == 0) {
                int width = EmojiView.this.getMeasuredWidth();
                stickersPerRow = (width == 0 ? AndroidUtilities.displaySize.x : width) / AndroidUtilities.dp(72);
            }
            Integer num = positionToRow.get(pos);
            if (num == null) return -2;
            Object obj = rowStartPack.get(num);
            if (obj instanceof String) {
                return -1;
            } else {
                TLRPC.StickerPack pack = (TLRPC.StickerPack) obj;
                return emojiPacks.indexOf(pack);
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot beyond totalItems holds the bottom filler. An adapter that has never
            // been rebuilt reports no items.
            if (totalItems != 0) {
                return totalItems + 1;
            }
            return 0;
        }

        // view types: 0 sticker, 1 shadow, 2 header, 3 show all
        @Override
        public int getItemViewType(int position) {
            Object obj = cache.get(position);
            if (obj != null) {
                if (obj instanceof TLRPC.StickerDocument) {
                    return 0;
                } else if (obj instanceof String) {
                    return 3;
                }
                return 2;
            }
            return 1;
        }

        @Override
        public void notifyDataSetChanged() {
            int width = EmojiView.this.getMeasuredWidth();
            // Columns are the panel width divided by 72dp, with the screen width used before the
            // first layout, and the grid's span count follows. Every rebuild clears all maps and
            // starts again from the favourites list.
            stickersPerRow = (width == 0 ? AndroidUtilities.displaySize.x : width) / AndroidUtilities.dp(72);
            recentLayoutManager.setSpanCount(stickersPerRow);

            rowStartPack.clear();
            packStartPosition.clear();
            positionToRow.clear();
            cache.clear();
            totalItems = 0;
            filterDocuments(recentStickers);
            final ArrayList<TLRPC.StickerDocument> documents = recentStickers;
            packStartPosition.put("fav", totalItems);
            // Example with 5 columns and 7 favourites: 2 rows, header at 0, stickers at 1 to 7,
            // blanks at 8 to 10, totalItems 11 and item count 12.
            final int rows = (int) Math.ceil((float) documents.size() / stickersPerRow);
            // The header's cache entry is the list itself, so onBindViewHolder can spot it by
            // identity and show the favourites title.
            cache.put(totalItems, documents);
            positionToRow.put(totalItems, 0);

            for (int i = 0; i < documents.size(); i++) {
                cache.put(totalItems + i + 1, documents.get(i));
                positionToRow.put(totalItems + i + 1, i / stickersPerRow + 1);
            }
            // Row 0 (the header) and every sticker row are keyed to "fav", so getPackIndex reports
            // -1 for them.
            for (int i = 0; i < rows + 1; i++)
                rowStartPack.put(i, "fav");
            totalItems = (rows * stickersPerRow + 1 + totalItems);
            super.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            switch (type) {
                case 0: {
                    final TLRPC.StickerDocument sticker = (TLRPC.StickerDocument) cache.get(position);
                    StickerCell cell = (StickerCell) holder.itemView;
                    cell.setSticker(sticker, false);
                    cell.setFavorite(recentStickers.contains(sticker));
                    break;
                }
                case 2: {
                    Object obj = cache.get(position);
                    FavoriteHeaderCell c = (FavoriteHeaderCell) holder.itemView;
                    if (obj instanceof TLRPC.StickerPack) {
                        TLRPC.StickerPack pack = (TLRPC.StickerPack) obj;
                        if (pack.set != null) {
                            c.setText(pack.set.title, 0);
                        }
                    } else if (obj == recentStickers) {
                        c.setText(LocaleController.getString("FavoriteStickers", R.string.FavoriteStickers), 0);
                    }
                    break;
                }
                case 3:
                    boolean isLastRow = position == totalItems - 1;
                    ((ShowAllCell) holder.itemView).setLastRow(isLastRow);
                    break;
                case 1:
                    ShadowCell cell = (ShadowCell) holder.itemView;
                    // Only the filler at totalItems is sized to the space left. With a full last
                    // row (5 favourites, 5 columns, filler at 6) it gets the pager height minus
                    // 82dp per row. With a part-filled last row, position - 1 is a blank with no
                    // row, so it gets 1px. An empty list has only the header row and gets 8dp.
                    if (position == totalItems) {
                        Integer row = positionToRow.get(position - 1);
                        if (row == null) {
                            cell.setSize(1);
                        } else {
                            Object obj = rowStartPack.get(row);
                            ArrayList<TLRPC.StickerDocument> list;
                            if (obj instanceof TLRPC.StickerPack) {
                                list = ((TLRPC.StickerPack) obj).documents;
                            } else if (obj instanceof String) {
                                list = recentStickers;
                            } else {
                                list = null;
                            }
                            if (list == null) {
                                cell.setSize(1);
                            } else if (list.isEmpty()) {
                                cell.setSize(AndroidUtilities.dp(8));
                            } else {
                                int height = pager.getHeight();
                                int rows = (int) Math.ceil((float) list.size() / stickersPerRow);
                                int padding = height - AndroidUtilities.dp(82) * rows;
                                cell.setSize(padding > 0 ? padding : 1);
                            }
                        }
                    } else {
                        // Blank cells inside the last row match the 82dp sticker height.
                        cell.setSize(AndroidUtilities.dp(82));
                    }
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view;
            switch (type) {
                case 0:
                    view = new StickerCell(context) {
                        @Override
                        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            // Forces sticker cells to exactly 82dp high, the same height the
                            // shadow cells and the filler calculation use.
                            super.onMeasure(widthMeasureSpec,
                                    View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(82), View.MeasureSpec.EXACTLY));
                        }
                    };
                    break;
                case 1:
                    view = new ShadowCell(context);
                    break;
                case 2:
                    view = new FavoriteHeaderCell(context);
                    break;
                case 3:
                    ShowAllCell showAll = new ShowAllCell(context);
                    showAll.setOnShowAllClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                // Show-all opens the sticker set using chatFull.id.
                                listener.onStickerSetOpened(chatFull.id);
                            }
                        }
                    });
                    showAll.setLayoutParams(
                            new RecyclerView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                    );
                    view = showAll;
                    break;
                default:
                    view = null;
                    break;
            }

            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * Same flattened layout as FavoriteStickersAdapter, with one block per entry of emojiPacks: a
     * header row (the pack itself in cache), the sticker rows, and blanks that fill each block's
     * last row. Each block's rows are keyed to its pack, so getPackIndex turns any visible sticker
     * back into a tab index.
     */
    private class StickerPacksAdapter extends RecyclerListView.SelectionAdapter {

        private int stickersPerRow;
        private int totalItems;

        private HashMap<Integer, Object> rowStartPack = new HashMap<>();
        private HashMap<Object, Integer> packStartPosition = new HashMap<>();
        private HashMap<Integer, Object> cache = new HashMap<>();
        private HashMap<Integer, Integer> positionToRow = new HashMap<>();
        private Context context;

        StickerPacksAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        public Object getItem(int pos) {
            return cache.get(pos);
        }

        public int getPackPosition(Object set) {
            Integer position = packStartPosition.get(set);
            return position == null ? -1 : position;
        }

        public int getPackIndex(int pos) {
            if (stickersPerRow == 0) {
                int width = EmojiView.this.getMeasuredWidth();
                stickersPerRow = (width == 0 ? AndroidUtilities.displaySize.x : width) / AndroidUtilities.dp(72);
            }

            // Blank cells have no row, so scrolling onto them yields -2, which the scroll listener
            // ignores.
            final Integer packPos = positionToRow.get(pos);
            if (packPos == null) {
                return -2;
            }
            Object obj = rowStartPack.get(packPos);
            if (obj instanceof String) {
                return -1;
            } else {
                TLRPC.StickerPack pack = (TLRPC.StickerPack) obj;
                return emojiPacks.indexOf(pack);
            }
        }

        @Override
        public int getItemCount() {
            if (totalItems != 0) {
                return totalItems + 1;
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            Object object = cache.get(position);
            if (object != null) {
                if (object instanceof TLRPC.StickerDocument) {
                    return 0;
                } else if (object instanceof String) {
                    return 3;
                }
                return 2;
            }
            return 1;
        }

        @Override
        public void notifyDataSetChanged() {
            int width = EmojiView.this.getMeasuredWidth();
            stickersPerRow = (width == 0 ? AndroidUtilities.displaySize.x : width) / AndroidUtilities.dp(72);
            stickersLayoutManager.setSpanCount(stickersPerRow);

            rowStartPack.clear();
            packStartPosition.clear();
            positionToRow.clear();
            cache.clear();

            totalItems = 0;

            ArrayList<TLRPC.StickerPack> packs = emojiPacks;
            int startRow = 0;
            for (int i = 0; i < packs.size(); i++) {
                final TLRPC.StickerPack pack = packs.get(i);
                final ArrayList<TLRPC.StickerDocument> documents = pack.documents;
                // The start position is recorded even for an empty pack, which then takes no rows
                // and shares its position with the next pack's header.
                packStartPosition.put(pack, totalItems);
                if (documents.isEmpty()) {
                    continue;
                }
                // Example with 5 columns: pack A with 3 stickers gets header 0, stickers 1 to 3,
                // blanks 4 and 5, and the next block starts at 6 on row 2. Pack B with 6 stickers
                // gets header 6, stickers 7 to 12 on rows 3 and 4, blanks 13 to 16, and totalItems
                // 17.
                final int rows = (int) Math.ceil((float) documents.size() / stickersPerRow);
                cache.put(totalItems, pack);
                positionToRow.put(totalItems, startRow);
                for (int k = 0; k < documents.size(); k++) {
                    cache.put(totalItems + k + 1, documents.get(k));
                    positionToRow.put(totalItems + k + 1, k / stickersPerRow + startRow + 1);
                }
                for (int k = 0; k < rows + 1; k++) {
                    rowStartPack.put(startRow + k, pack);
                }
                totalItems = (rows * stickersPerRow + 1 + totalItems);
                startRow += rows + 1;
            }

            super.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            boolean isLastRow = true;
            int type = holder.getItemViewType();
            switch (type) {
                case 0: {
                    final TLRPC.StickerDocument sticker = (TLRPC.StickerDocument) cache.get(position);
                    StickerCell cell = (StickerCell) holder.itemView;
                    cell.setSticker(sticker, false);
                    cell.setFavorite(recentStickers.contains(sticker));
                    break;
                }
                case 2: {
                    Object obj = cache.get(position);
                    FavoriteHeaderCell c = (FavoriteHeaderCell) holder.itemView;
                    if (obj instanceof TLRPC.StickerPack) {
                        TLRPC.StickerPack pack = (TLRPC.StickerPack) obj;
                        if (pack.set != null) {
                            c.setText(pack.set.title, 0);
                        }
                    } else if (obj == recentStickers) {
                        c.setText(LocaleController.getString("FavoriteStickers", R.string.FavoriteStickers), 0);
                    }
                    break;
                }
                case 3: {
                    // Only the cell right before the filler counts as the last row.
                    if (position != totalItems - 1) {
                        isLastRow = false;
                    }
                    ((ShowAllCell) holder.itemView).setLastRow(isLastRow);
                    break;
                }
                case 1:
                    ShadowCell cell = (ShadowCell) holder.itemView;
                    // Filler sizing follows the favourites rule. In the example above, position 16
                    // is a blank with no row, so the filler is 1px. If pack B had exactly 5
                    // stickers, the filler at 12 would look back to row 3 and get the pager height
                    // minus 82dp.
                    if (position == totalItems) {
                        Integer row = positionToRow.get(position - 1);
                        if (row == null) {
                            cell.setSize(1);
                        } else {
                            Object obj = rowStartPack.get(row);
                            ArrayList<TLRPC.StickerDocument> list;
                            if (obj instanceof TLRPC.StickerPack) {
                                list = ((TLRPC.StickerPack) obj).documents;
                            } else if (obj instanceof String) {
                                list = recentStickers;
                            } else {
                                list = null;
                            }
                            if (list == null) {
                                cell.setSize(1);
                            } else if (list.isEmpty()) {
                                cell.setSize(AndroidUtilities.dp(8));
                            } else {
                                int height = pager.getHeight();
                                int rows = (int) Math.ceil((float) list.size() / stickersPerRow);
                                int padding = height - AndroidUtilities.dp(82) * rows;
                                cell.setSize(padding > 0 ? padding : 1);
                            }
                        }
                    } else {
                        cell.setSize(AndroidUtilities.dp(82));
                    }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = null;
            switch (type) {
                case 0:
                    view = new StickerCell(context) {
                        @Override
                        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            super.onMeasure(widthMeasureSpec,
                                    View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(82), View.MeasureSpec.EXACTLY));
                        }
                    };
                    break;
                case 1:
                    view = new ShadowCell(context);
                    break;
                case 2:
                    view = new FavoriteHeaderCell(context);
                    break;
                case 3:
                    ShowAllCell showAll = new ShowAllCell(context);
                    showAll.setOnShowAllClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onStickerSetOpened(chatFull.id);
                            }
                        }
                    });
                    showAll.setLayoutParams(
                            new RecyclerView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                    );
                    view = showAll;
                    break;
            }

            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * Binds the tab strip. Positions below sectionOffset are the fixed emoji, GIF and favourites
     * tabs, and each later position is one pack. selected holds the checked tab position.
     */
    private class TabAdapter extends RecyclerView.Adapter {

        public int selected = -1;

        /**
         * Translates a tab position to an entry of emojiPacks by subtracting sectionOffset. Fixed
         * tabs and positions past the end give null.
         */
        private TLRPC.StickerPack getPackAt(int position) {
            if (emojiPacks != null && emojiPacks.size() != 0) {
                int relPosition = position - sectionOffset;
                if (relPosition >= 0 && relPosition <= emojiPacks.size() - 1) {
                    return emojiPacks.get(relPosition);
                }
            }
            return null;
        }

        private void onTabItemClick(int position, View view) {
            onSectionSelected(view, position);
        }

        @Override
        public int getItemCount() {
            return sectionOffset + emojiPacks.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == emojiPosition) {
                return 0;
            } else if (position == gifPosition) {
                return 1;
            } else if (position == stickersPosition) {
                return 2;
            } else if (position >= sectionOffset) {
                return 3;
            } else {
                return -1;
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Clamps selected into range before rebinding. Example: selected 7 with 5 tabs becomes
            // 4, and -1 becomes 0.
            if (selected < 0)
                selected = 0;
            else if (selected > getItemCount() - 1)
                selected = getItemCount() - 1;
            super.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, final int position) {

            TabIconView iconView = (TabIconView) holder.itemView;
            int type = getItemViewType(position);
            switch (type) {
                case 0: {
                    iconView.setIcon(useForPhotoEdit ? getResources().getDrawable(R.drawable.btn_d_expression_48x48) : Theme.iconEmoji);
                    break;
                }
                case 1: {
                    iconView.setIcon(Theme.iconGif);
                    break;
                }
                case 2: {
                    iconView.setIcon(useForPhotoEdit ? getResources().getDrawable(R.drawable.btn_d_love_48x48) : Theme.iconLove);
                    break;
                }
                case 3: {
                    TLRPC.StickerPack pack = getPackAt(position);
                    // A pack tab gets its icon only if its pack is still present, not archived and
                    // not empty.
                    if (pack != null && !pack.set.archived && pack.documents != null && !pack.documents.isEmpty()) {
                        iconView.setStickerPack(pack);
                    }
                    break;
                }
            }
            if (position == selected) {
                checkableManager.setChecked(iconView, true);
            } else {
                checkableManager.setChecked(iconView, false);
            }
            // The click listener is replaced on every bind so it captures the position this holder
            // currently shows.
            iconView.setOnClickListener(view -> onTabItemClick(position, view));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TabIconView iconView = new TabIconView(parent.getContext(), useForPhotoEdit);
            iconView.setLayoutParams(new RecyclerView.LayoutParams(AndroidUtilities.dp(33), AndroidUtilities.dp(33)));
            return new RecyclerView.ViewHolder(iconView) {};
        }
    }

    /**
     * Draws the skin tone picker: a bubble, an arrow pointing at the pressed emoji, and six
     * variants of one emoji, untoned first and then the five modifiers. selected gets a rounded
     * highlight behind it.
     */
    private class SkinToneView extends View {

        private String emoji;
        private int arrowPosition;
        private int selected;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private RectF rect = new RectF();
        private Drawable background;
        private Drawable arrow;

        public SkinToneView(Context context) {
            super(context);
            background = getResources().getDrawable(R.drawable.stickers_back_all);
            arrow = getResources().getDrawable(R.drawable.stickers_back_arrow);
        }

        public String getEmoji() {
            return emoji;
        }

        public int getSelection() {
            return selected;
        }

        public void setEmoji(String value, int position) {
            emoji = value;
            // arrowPosition is an x offset inside this view, computed by onEmojiLongPress so the
            // arrow lines up with the pressed cell.
            arrowPosition = position;
            paint.setColor(0x2f000000);
            invalidate();
        }

        public void setSelection(int position) {
            // Redraws only when the selection actually changes, which keeps move events cheap.
            if (selected == position) {
                return;
            }
            selected = position;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            background.setBounds(0, 0, getMeasuredWidth(), AndroidUtilities.dp(AndroidUtilities.isTablet() ? 60 : 52));
            background.draw(canvas);
            arrow.setBounds(arrowPosition - AndroidUtilities.dp(9), AndroidUtilities.dp(AndroidUtilities.isTablet() ? 55.5f : 47.5f), arrowPosition + AndroidUtilities.dp(9), AndroidUtilities.dp((AndroidUtilities.isTablet() ? 55.5f : 47.5f) + 8));
            arrow.draw(canvas);
            if (emoji == null) {
                return;
            }
            for (int i = 0; i < 6; i++) {
                // Cell i starts at i emoji widths plus (5 + 4i)dp. Example on a phone with 32dp
                // emojis: i = 2 gives 64 + 13 = 77dp.
                int x = emojiSize * i + AndroidUtilities.dp(5 + i * 4);
                int y = AndroidUtilities.dp(9);
                if (selected == i) {
                    rect.set(x, y - (int) AndroidUtilities.dpf(3.5f), x + emojiSize, y + emojiSize + AndroidUtilities.dp(3));
                    canvas.drawRoundRect(rect, AndroidUtilities.dp(4), AndroidUtilities.dp(4), paint);
                }
                String emojiSkin = emoji;
                if (i != 0) {
                    String modifier = "";
                    switch (i) {
                        case 1:
                            modifier = "\uD83C\uDFFB";
                            break;
                        case 2:
                            modifier = "\uD83C\uDFFC";
                            break;
                        case 3:
                            modifier = "\uD83C\uDFFD";
                            break;
                        case 4:
                            modifier = "\uD83C\uDFFE";
                            break;
                        case 5:
                            modifier = "\uD83C\uDFFF";
                            break;
                    }
                    emojiSkin = applySkinTone(emojiSkin, modifier);
                }
                Drawable drawable = EmojiUtils.getEmojiDrawable(emojiSkin);
                if (drawable != null) {
                    drawable.setBounds(x, y, x + emojiSize, y + emojiSize);
                    drawable.draw(canvas);
                }
            }
        }
    }

    /**
     * Single emoji cell of the grid. A tap sends the emoji with its saved tone. A long press on a
     * colourable emoji opens the skin tone popup, and this view's touch stream then drives the
     * picker until release.
     */
    public class EmojiImageView extends AppCompatImageView {

        private boolean pressed;
        private float downX;
        private float downY;
        private float startX;
        private float startY;
        private EmojiSpan span;
        private boolean isRecent = false;

        public EmojiImageView(Context context) {
            super(context);

            setOnClickListener(view -> sendEmoji(null));

            setOnLongClickListener(view -> onEmojiLongPress(view));

            setBackgroundDrawable(Theme.createSelectorDrawable(false));
            setScaleType(ScaleType.CENTER);
        }

        /**
         * For a colourable emoji this shows the popup with the saved tone preselected. It shifts
         * the popup so the selected variant sits over the pressed cell, keeps it at least 5dp
         * inside the screen edges, and points the arrow back at the cell. It returns false for
         * other emojis, after which a long press on a recents cell calls onBackspaceClicked and
         * onStickersCleared.
         */
        private boolean onEmojiLongPress(View view) {
            String code = (String) view.getTag();
            if (EmojiData.emojiColored.contains(code)) {
                pressed = true;
                // The picker starts from the last touch position, recorded by onTouchEvent before
                // the long press fired.
                startX = downX;
                startY = downY;
                String newEmoji = EmojiUtils.skinTones[UserConfig.selectedAccount].get(code);
                if (newEmoji != null) {
                    switch (newEmoji) {
                        case "\uD83C\uDFFB":
                            skinToneView.setSelection(1);
                            break;
                        case "\uD83C\uDFFC":
                            skinToneView.setSelection(2);
                            break;
                        case "\uD83C\uDFFD":
                            skinToneView.setSelection(3);
                            break;
                        case "\uD83C\uDFFE":
                            skinToneView.setSelection(4);
                            break;
                        case "\uD83C\uDFFF":
                            skinToneView.setSelection(5);
                            break;
                    }
                } else {
                    skinToneView.setSelection(0);
                }
                view.getLocationOnScreen(location);
                int x = emojiSize * skinToneView.getSelection() + AndroidUtilities.dp(skinToneView.getSelection() * 4 - (AndroidUtilities.isTablet() ? 5 : 1));
                // keep the popup inside the screen
                if (location[0] - x < AndroidUtilities.dp(5)) {
                    x += location[0] - x - AndroidUtilities.dp(5);
                } else if (location[0] - x + popupWidth > AndroidUtilities.displaySize.x - AndroidUtilities.dp(5)) {
                    x += location[0] - x + popupWidth - (AndroidUtilities.displaySize.x - AndroidUtilities.dp(5));
                }
                int xOffset = -x;
                int top = view.getTop() < 0 ? view.getTop() : 0;
                skinToneView.setEmoji(code, AndroidUtilities.dp(AndroidUtilities.isTablet() ? 30 : 22) - xOffset + (int) AndroidUtilities.dpf(0.5f));
                stickerPopup.setFocusable(true);
                // Places the popup a full popup height above the cell, adjusted by half the gap
                // between cell and emoji size, and by the cell's negative top when the cell is
                // partly scrolled off.
                int y = -view.getMeasuredHeight() - popupHeight;
                stickerPopup.showAsDropDown(view, xOffset, (view.getMeasuredHeight() - emojiSize) / 2 + y - top);
                // Keeps the grid from taking the following moves as a scroll while the finger
                // chooses a tone.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            if (isRecent) {
                listener.onBackspaceClicked();
                if (emojiViewDelegate != null)
                    emojiViewDelegate.onStickersCleared();
            }
            return false;
        }

        /**
         * With no variant, the tag's base emoji gets the saved tone (not for recents cells) and is
         * recorded in recents before both callbacks run. An explicit variant goes straight to the
         * callbacks without being recorded.
         */
        private void sendEmoji(String variant) {
            String emoji;
            if (variant != null) {
                emoji = variant;
            } else {
                emoji = (String) getTag();
            }
            new SpannableStringBuilder().append(emoji);
            if (variant == null) {
                if (!isRecent) {
                    String newEmoji = EmojiUtils.skinTones[UserConfig.selectedAccount].get(emoji);
                    if (newEmoji != null) {
                        emoji = applySkinTone(emoji, newEmoji);
                    }
                }
                onCodeSelected(emoji);
                if (listener != null) {
                    listener.onEmojiSelected(EmojiUtils.getEmojiCode(emoji));
                }
                if (emojiViewDelegate != null) {
                    emojiViewDelegate.onEmojiSelected(EmojiUtils.getEmojiCode(emoji));
                }
            } else {
                if (listener != null) {
                    listener.onEmojiSelected(EmojiUtils.getEmojiCode(variant));
                }
                if (emojiViewDelegate != null) {
                    emojiViewDelegate.onEmojiSelected(EmojiUtils.getEmojiCode(emoji));
                }
            }
        }

        public EmojiSpan getSpan() {
            return span;
        }

        public void setSpan(EmojiSpan span) {
            this.span = span;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Cell height is always 40dp, whatever height the layout params or emojiSize give.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(40));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // While the picker is open, this view's events drive it. The release sends the chosen
            // variant, and moves change the highlighted tone.
            if (pressed) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (stickerPopup != null && stickerPopup.isShowing()) {
                        stickerPopup.dismiss();
                        String code = null;
                        switch (skinToneView.getSelection()) {
                            case 1:
                                code = "\uD83C\uDFFB";
                                break;
                            case 2:
                                code = "\uD83C\uDFFC";
                                break;
                            case 3:
                                code = "\uD83C\uDFFD";
                                break;
                            case 4:
                                code = "\uD83C\uDFFE";
                                break;
                            case 5:
                                code = "\uD83C\uDFFF";
                                break;
                        }
                        String emoji = (String) getTag();
                        // A category cell stores or clears the chosen tone per base emoji, redraws
                        // itself with it, sends and saves the tones. A recents cell only sends the
                        // toned variant and stores nothing.
                        if (!isRecent) {
                            if (code != null) {
                                EmojiUtils.skinTones[UserConfig.selectedAccount].put(emoji, code);
                                emoji = applySkinTone(emoji, code);
                            } else {
                                EmojiUtils.skinTones[UserConfig.selectedAccount].remove(emoji);
                            }
                            setImageDrawable(EmojiUtils.getEmojiDrawable(emoji));
                            sendEmoji(null);
                            EmojiUtils.saveSkinTones();
                        } else {
                            if (code != null) {
                                emoji = applySkinTone(emoji, code);
                            }
                            sendEmoji(emoji);
                        }
                    }
                    pressed = false;
                    // -10000 marks that the finger has left its long-press spot, so every later
                    // move updates the selection.
                    startX = -10000;
                    startY = -10000;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    boolean ok = false;
                    // Tiny moves near the long-press point keep the preselected tone. Once the
                    // finger passes the threshold on either axis, tracking switches on for the
                    // rest of the gesture.
                    if (startX != -10000) {
                        if (Math.abs(startX - event.getX()) > AndroidUtilities.getThreshold(0.2f, true)
                                || Math.abs(startY - event.getY()) > AndroidUtilities.getThreshold(0.2f, false)) {
                            startX = -10000;
                            startY = -10000;
                        } else
                            ok = true;
                    }
                    if (!ok) {
                        getLocationOnScreen(location);
                        float x = location[0] + event.getX();
                        skinToneView.getLocationOnScreen(location);
                        // Tone index = (finger x − picker left − 3dp) / (emojiSize + 4dp), clamped
                        // to 0 to 5. Example with 32dp emojis: a finger 80dp right of the picker
                        // gives (80 − 3) / 36 = 2.
                        int num = (int) ((x - (location[0] + AndroidUtilities.dp(3))) / (emojiSize + AndroidUtilities.dp(4)));
                        if (num < 0) {
                            num = 0;
                        } else if (num > 5) {
                            num = 5;
                        }
                        skinToneView.setSelection(num);
                    }
                }
            }
            // Every event updates the last position, which onEmojiLongPress uses as the picker's
            // starting point.
            downX = event.getX();
            downY = event.getY();
            return super.onTouchEvent(event);
        }

    }

}

package org.normebex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ImageReceiver;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.DrawableComponents;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A panel of emoji in a grid under a header that scrolls away with the grid. Its parts stand in
 * files of their own: BackgroundDrawView (the content), HeaderScrollRecyclerView (the grid),
 * EmojiLongPressListener with EmojiPopupWindow and ClearSelectionAnimListener (a long press on an
 * emoji). They reach its private members through the static accessors below.
 */
public class EmojiSelectView extends FrameLayout {
    private static final int HEADER_HEIGHT = 48;

    private final int currentAccount;
    /** Closes whatever the panel is shown in. */
    private final Runnable dismissAction;
    private final ContentLayout contentView;
    private final GridLayoutManager layoutManager;
    private final HeaderBackground headerBackground;
    private DurationPopup durationPopup;
    /** Set while the grid scrolls to a section on its own; the tabs then keep their selection. */
    private boolean scrollingToSection;
    /** The grid row the header stands over, -1 without one. */
    private int headerRow = -1;

    View headerView;
    View headerContentView;
    View headerShadowView;
    EmojiListView emojiGridView;
    /** The grid position where each section (tab) starts, and the section shown on top. */
    public final ArrayList<Integer> sectionStarts = new ArrayList<>();
    int selectedSection;

    /** The emoji pressed long, shown enlarged by longPressProgress (0 to 1) until released. */
    EmojiImageView selectedEmojiView;
    float longPressProgress;
    boolean pressReleased;
    final ImageReceiver previewImageReceiver;
    private DrawableComponents previewDrawable;

    /** The emoji chosen and, for a status, until when (unix seconds; null for no end). */
    long selectedDocumentId;
    TLRPC.StickerDocument selectedDocument;
    Integer selectedUntil;

    public EmojiSelectView(Context context, int type, int currentAccount, Runnable dismissAction) {
        super(context);
        this.currentAccount = currentAccount;
        this.dismissAction = dismissAction;
        previewImageReceiver = new ImageReceiver(this);
        headerBackground = new HeaderBackground(Theme.getColor("featuredStickers_addButton"));

        contentView = new BackgroundDrawView(this, context, true);
        addView(contentView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emojiGridView = new HeaderScrollRecyclerView(this, context, type);
        layoutManager = new GridLayoutManager(context, 8);
        emojiGridView.setLayoutManager(layoutManager);
        emojiGridView.setClipToPadding(false);
        emojiGridView.setPadding(0, AndroidUtilities.dp(HEADER_HEIGHT), 0, 0);
        contentView.addView(emojiGridView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        FrameLayout header = new FrameLayout(context);
        headerContentView = new FrameLayout(context);
        header.addView(headerContentView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        headerView = header;
        headerRow = 0;
        contentView.addView(headerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, HEADER_HEIGHT));
        headerShadowView = new View(context);
        headerShadowView.setBackgroundColor(Theme.getColor("divider"));
        contentView.addView(headerShadowView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP, 0, HEADER_HEIGHT, 0, 0));
    }

    static int currentAccountOf(EmojiSelectView view) {
        return view.currentAccount;
    }

    static DurationPopup setDurationPopup(EmojiSelectView view, DurationPopup popup) {
        view.durationPopup = popup;
        return popup;
    }

    static Runnable dismissActionOf(EmojiSelectView view) {
        return view.dismissAction;
    }

    static ContentLayout contentViewOf(EmojiSelectView view) {
        return view.contentView;
    }

    static Rect contentRectOf(EmojiSelectView view) {
        return view.contentRect();
    }

    static HeaderBackground headerBackgroundOf(EmojiSelectView view) {
        return view.headerBackground;
    }

    static GridLayoutManager layoutManagerOf(EmojiSelectView view) {
        return view.layoutManager;
    }

    static boolean isScrollingToSection(EmojiSelectView view) {
        return view.scrollingToSection;
    }

    static void setScrollingToSection(EmojiSelectView view, boolean value) {
        view.scrollingToSection = value;
    }

    static int headerRowOf(EmojiSelectView view) {
        return view.headerRow;
    }

    /** The content's bounds in this view, where a popup over the panel is placed. */
    private Rect contentRect() {
        Rect rect = new Rect();
        contentView.getHitRect(rect);
        return rect;
    }

    /** The header follows the grid up until it is scrolled away. */
    void updateOnScroll() {
        float y = -Math.min(emojiGridView.computeVerticalScrollOffset(), headerView.getHeight());
        headerView.setTranslationY(y);
        headerShadowView.setTranslationY(y);
        contentView.invalidate();
    }

    /** Scrolls the grid so the header shows whole (state 0) or is gone (1), after delay ms. */
    void scrollHeaderTo(int state, int delay) {
        int offset = emojiGridView.computeVerticalScrollOffset();
        int dy = state == 0 ? -offset : Math.max(0, headerView.getHeight() - offset);
        if (dy != 0) {
            emojiGridView.postDelayed(() -> emojiGridView.smoothScrollBy(0, dy), delay);
        }
    }

    /** Selects the section holding the grid position. */
    void updateTabsForPosition(int position) {
        int section = 0;
        for (int i = 0; i < sectionStarts.size(); i++) {
            if (sectionStarts.get(i) <= position) {
                section = i;
            }
        }
        selectedSection = section;
    }

    /** At the grid's end the last section is selected, though its first row may not reach the top. */
    void checkScrollPosition() {
        if (!sectionStarts.isEmpty() && !emojiGridView.canScrollVertically(1)) {
            selectedSection = sectionStarts.size() - 1;
        }
    }

    void invalidateOverlay() {
        invalidate();
    }

    void setPreviewDrawable(DrawableComponents drawable) {
        previewDrawable = drawable;
        if (drawable == null) {
            previewImageReceiver.clearImage();
        } else {
            previewImageReceiver.setImage(drawable.getDocument(), "60_60", null, null, 0);
        }
    }

    void onEmojiSelected(EmojiImageView view, long documentId, TLRPC.StickerDocument document, Integer until) {
        selectedDocumentId = documentId;
        selectedDocument = document;
        selectedUntil = until;
        if (dismissAction != null) {
            dismissAction.run();
        }
    }

    void clearPendingSelection() {
        selectedDocumentId = 0;
        selectedDocument = null;
        selectedUntil = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        previewImageReceiver.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        previewImageReceiver.onDetachedFromWindow();
    }

    /** Draws the pressed emoji's preview over it, growing to twice its size while held. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selectedEmojiView == null || selectedEmojiView.getParent() == null) {
            return;
        }
        if (!pressReleased && longPressProgress < 1f) {
            longPressProgress = Math.min(1f, longPressProgress + 16 / 300f);
            invalidate();
        }
        Rect rect = new Rect();
        selectedEmojiView.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(selectedEmojiView, rect);
        float size = rect.width() * (1 + longPressProgress);
        previewImageReceiver.setImageCoords(rect.exactCenterX() - size / 2, rect.exactCenterY() - size / 2, size, size);
        previewImageReceiver.draw(canvas);
    }

    /** One emoji of the grid: a custom emoji (span) or a reaction. */
    public static class EmojiImageView extends View {
        public EmojiSpan span;
        public TLRPC.ReactionEmoji reaction;
        public boolean isDefaultReaction;
        public float pressedProgress;

        public EmojiImageView(Context context) {
            super(context);
        }
    }

    /** A custom emoji: its document's id, and the document once known. */
    public static class EmojiSpan {
        public long documentId;
        public TLRPC.StickerDocument document;
    }

    /** The panel's content, on the dialog's background colour when asked. */
    public class ContentLayout extends FrameLayout {
        public ContentLayout(Context context, boolean drawBackground) {
            super(context);
            if (drawBackground) {
                setBackgroundColor(Theme.getColor("dialogBackground"));
            }
        }
    }

    /** The panel's emoji grid. */
    public class EmojiListView extends RecyclerListView {
        public EmojiListView(Context context) {
            super(context);
        }
    }

    /** A soft glow of one colour behind the panel, centred where the header's content starts. */
    static class HeaderBackground {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int color;

        HeaderBackground(int color) {
            this.color = color;
        }

        void draw(Canvas canvas, int left, int top, int right, int bottom, float x, float y) {
            float radius = Math.max(1, right - left) / 2f;
            paint.setShader(new RadialGradient(x, y, radius, color & 0x33ffffff, color & 0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * A popup over an emoji that offers how long it is to stay (as a status): picking one calls
     * onDatePicked with the end time in unix seconds; closing it without a pick calls
     * onDateCleared with null. It shows over the rect fillDisplayRect gives, else under the emoji.
     */
    public class DurationPopup {
        private final PopupWindow window;
        private final View parentView;
        private final View anchor;
        private boolean picked;

        public DurationPopup(Context context, Runnable parentDialogDismiss, View parentDialogView, EmojiImageView imageViewEmoji, Theme.ResourcesProvider resourcesProvider) {
            parentView = parentDialogView;
            anchor = imageViewEmoji;
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Theme.getColor("actionBarDefaultSubmenuBackground", resourcesProvider));
            int[] seconds = {60 * 60, 8 * 60 * 60, 48 * 60 * 60};
            String[] names = {LocaleController.getString("OneHour", R.string.OneHour), LocaleController.getString("EightHours", R.string.EightHours), LocaleController.getString("TowDays", R.string.TowDays)};
            for (int i = 0; i < seconds.length; i++) {
                TextView item = new TextView(context);
                item.setText(names[i]);
                item.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem", resourcesProvider));
                item.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
                int duration = seconds[i];
                item.setOnClickListener(v -> {
                    picked = true;
                    onDatePicked(ConnectionsManager.getInstance(currentAccount).getCurrentTime() + duration);
                    dismiss();
                });
                list.addView(item);
            }
            window = new PopupWindow(list, LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, true);
            window.setOnDismissListener(() -> {
                if (!picked) {
                    onDateCleared(null);
                }
                dismiss();
            });
        }

        public void show() {
            Rect rect = new Rect();
            if (fillDisplayRect(rect)) {
                int[] location = new int[2];
                parentView.getLocationInWindow(location);
                window.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, location[0] + rect.left, location[1] + rect.top);
            } else {
                window.showAsDropDown(anchor);
            }
        }

        public void dismiss() {
            if (window.isShowing()) {
                window.dismiss();
            }
        }

        protected boolean fillDisplayRect(Rect rect) {
            return false;
        }

        protected void onDatePicked(Integer date) {
        }

        protected void onDateCleared(Integer date) {
        }
    }
}

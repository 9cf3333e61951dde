/*
 * Shows a dialog pinned to the bottom of the window whose content is either a generated column
 * (title, scrollable item rows, custom view) or, when a subclass's needsLayout returns true, a
 * full-window frame whose children the subclass measures and places through hook methods. The
 * setters only store fields. onCreate, which Dialog runs on the first show, reads them to set up
 * the window and calls buildContent to assemble containerView inside sheetContainer, the dialog's
 * content view. show then slides containerView up, and dismiss asks the optional delegate before
 * closing. The builders forward to the same setters on one sheet instance.
 */
package org.normebex.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.components.LayoutHelper;

/**
 * A sheet that rises from the bottom of the window: a title, a list of items and/or a custom
 * view. A tap outside or back closes it when it is cancelable.
 */
public class BottomSheet extends Dialog {

    /**
     * Callbacks around the sheet's life. Every method has a default, so a delegate overrides only
     * what it needs: show calls the two open callbacks, and dismiss calls canDismiss, onDismiss
     * and onDismissed in that order.
     */
    public interface BottomSheetDelegateInterface {
        default void onOpenAnimationStart() {
        }

        default void onOpenAnimationEnd() {
        }

        default void onDismiss() {
        }

        default void onDismissed() {
        }

        /**
         * Returning false makes dismiss return at once, so neither onDismiss nor onDismissed runs
         * and the sheet stays up.
         */
        default boolean canDismiss() {
            return true;
        }
    }

    /** A delegate that acts once the sheet has closed: the chosen auto-reply is sent then. */
    public abstract static class ActionBarItemListener implements BottomSheetDelegateInterface {
        /**
         * Runs only when dismiss got past canDismiss, which this class leaves at its default of
         * true.
         */
        public abstract void sendAutoReply();

        @Override
        public void onDismissed() {
            sendAutoReply();
        }
    }

    /** An item row of the sheet: an icon and a text. */
    public static class BottomSheetCell extends FrameLayout {

        private final TextView textView;
        private final ImageView imageView;

        /**
         * Type 1 centres the text, and any other type aligns it left and centres it vertically.
         * The icon keeps a fixed slot at the left, and the text's left padding is set later by
         * setTextAndIcon.
         */
        public BottomSheetCell(Context context, int type) {
            super(context);
            setBackground(Theme.getSelectorDrawable(false));
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            addView(imageView, LayoutHelper.createFrame(56, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL));
            textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(Theme.getColor("dialogTextBlack"));
            textView.setGravity(type == 1 ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 0, 21, 0));
        }

        /**
         * An icon of 0 means no icon. The image turns INVISIBLE and the padding is removed, so the
         * text starts at its left margin. Otherwise the text begins 51dp further in, past the
         * icon's slot.
         */
        public void setTextAndIcon(CharSequence text, int icon) {
            textView.setText(text);
            if (icon != 0) {
                imageView.setImageResource(icon);
                imageView.setVisibility(VISIBLE);
                textView.setPadding(AndroidUtilities.dp(51), 0, 0, 0);
            } else {
                imageView.setVisibility(INVISIBLE);
                textView.setPadding(0, 0, 0, 0);
            }
        }

        public void setTextColor(int color) {
            textView.setTextColor(color);
        }

        /**
         * The Drawable variant follows the same rule, with null acting like icon 0.
         */
        public void setTextAndIcon(CharSequence text, Drawable icon) {
            textView.setText(text);
            imageView.setImageDrawable(icon);
            imageView.setVisibility(icon != null ? VISIBLE : INVISIBLE);
            textView.setPadding(icon != null ? AndroidUtilities.dp(51) : 0, 0, 0, 0);
        }

        /**
         * Hides with GONE, but the text's padding is left as it is, so the text keeps any icon
         * indent.
         */
        public void setIconVisible(boolean visible) {
            imageView.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setTextGravity(int gravity) {
            textView.setGravity(gravity);
        }

        /** Where the icon and the text sit in the row. */
        public void setContentGravity(int gravity) {
            ((FrameLayout.LayoutParams) imageView.getLayoutParams()).gravity = gravity;
            ((FrameLayout.LayoutParams) textView.getLayoutParams()).gravity = gravity;
            // Changing the gravity fields of the existing LayoutParams in place does not lay the
            // row out again by itself, so this request is needed.
            requestLayout();
        }

        public void setIconColorFilter(ColorFilter filter) {
            imageView.setColorFilter(filter);
        }

        public CharSequence getText() {
            return textView.getText();
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageView getImageView() {
            return imageView;
        }
    }

    /**
     * Fixed at construction. When false, onCreate adds FLAG_ALT_FOCUSABLE_IM to the window.
     */
    protected final boolean focusable;
    protected int backgroundColor;
    /**
     * The view show animates. buildContent fills it as a vertical column, unless needsLayout is
     * true, in which case SheetLayout treats it as a frame filling the window.
     */
    protected LinearLayout containerView;
    /**
     * Becomes the dialog's content view, with containerView added as its child by buildContent.
     */
    protected FrameLayout sheetContainer;
    protected View customView;
    protected CharSequence title;
    /**
     * buildContent skips null entries but keeps their index, so the click listener's which is the
     * array index: with items {A, null, C}, tapping C reports 2.
     */
    protected CharSequence[] items;
    /**
     * Matched to items by index. A null or shorter array leaves the remaining rows without an
     * icon.
     */
    protected int[] itemIcons;
    /**
     * Called with the tapped row's index before the sheet is dismissed.
     */
    protected DialogInterface.OnClickListener onClickListener;
    /**
     * Gives the built column 8dp of top padding. It is read only in buildContent.
     */
    protected boolean applyTopPadding = true;
    /** The insets a sheet's own shadowed background keeps its content from. */
    protected int backgroundPaddingLeft;
    protected int backgroundPaddingTop;
    protected boolean applyBottomPadding = true;
    /**
     * Exposed only through allowsSwipeDismiss.
     */
    protected boolean canDismissWithSwipe = true;
    /**
     * False makes onCreate clear FLAG_DIM_BEHIND, so the window behind is not darkened.
     */
    protected boolean dimBehind = true;
    /**
     * Makes the window MATCH_PARENT tall instead of wrapping the sheet.
     */
    protected boolean useFullscreen;
    /** The sheet spans the whole width even on a tablet, where others keep to 480dp. */
    protected boolean fullWidth;
    /** The sheet's window draws the navigation bar background itself, in its navigationBarColor. */
    protected boolean drawNavigationBar;
    /**
     * May be null, and each call site checks for that.
     */
    protected BottomSheetDelegateInterface delegate;

    /**
     * Uses the theme's "dialogBackground" colour for the built column.
     */
    public BottomSheet(Context context, boolean needFocus) {
        this(context, needFocus, Theme.getColor("dialogBackground"));
    }

    /**
     * The views exist from construction on, so callers and subclasses can add children to
     * containerView before the first show.
     */
    public BottomSheet(Context context, boolean needFocus, int background) {
        super(context);
        focusable = needFocus;
        backgroundColor = background;
        containerView = new SheetLayout(context);
        containerView.setOrientation(LinearLayout.VERTICAL);
        sheetContainer = new FrameLayout(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window setup comes before setContentView, because Window.requestFeature must be
        // called before content is added. The transparent window background leaves only the
        // sheet's own drawable visible.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
            if (!focusable) {
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            if (!dimBehind) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (drawNavigationBar) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
        // Fills sheetContainer before it becomes the content view.
        buildContent();
        setContentView(sheetContainer);
        if (window != null) {
            // The width is MATCH_PARENT except on a tablet without fullWidth, where it is 480dp.
            // The height wraps the sheet unless useFullscreen or needsLayout asks for the whole
            // window. Gravity BOTTOM then anchors the window to the screen's bottom edge.
            window.setLayout(fullWidth || !AndroidUtilities.isTablet() ? ViewGroup.LayoutParams.MATCH_PARENT : AndroidUtilities.dp(480), useFullscreen || needsLayout() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Chooses one of three cases: a needsLayout frame, a column the caller filled by hand, or a
     * column generated from title, items and customView.
     */
    private void buildContent() {
        Context context = getContext();
        // Nothing is generated here. containerView fills sheetContainer with backDrawable behind
        // it, and the parent check keeps a second build from adding it twice, which addView would
        // reject.
        if (needsLayout()) {
            if (containerView.getParent() == null) {
                sheetContainer.setBackground(backDrawable);
                sheetContainer.addView(containerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            }
            return;
        }
        if (containerView.getChildCount() > 0 && TextUtils.isEmpty(title) && items == null && customView == null) {
            // A sheet that filled containerView itself keeps its views, background and paddings.
            if (containerView.getParent() == null) {
                sheetContainer.addView(containerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
            }
            return;
        }
        // Discards anything added to containerView by hand, since title, items or a custom view
        // are set.
        containerView.removeAllViews();
        int radius = AndroidUtilities.dp(12);
        // backgroundColor is read only here, so setBackgroundColor and setShowAsWhite take effect
        // only if called before the first show.
        containerView.setBackground(Theme.createTopBottomRoundedDrawable(radius, 0, backgroundColor));
        containerView.setPadding(0, applyTopPadding ? AndroidUtilities.dp(8) : 0, 0, applyBottomPadding ? AndroidUtilities.dp(8) : 0);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTextColor(Theme.getColor("dialogTextGray2"));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(8));
            // A 40dp minimum keeps a one-line title at a constant row height.
            titleView.setMinHeight(AndroidUtilities.dp(40));
            containerView.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        if (items != null) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    continue;
                }
                // Captured per row so each click reports its own index.
                final int which = i;
                // itemsCellType 1 gives centred rows, and its default of 0 gives left-aligned
                // rows.
                BottomSheetCell cell = new BottomSheetCell(context, itemsCellType);
                cell.setTextAndIcon(items[i], itemIcons != null && i < itemIcons.length ? itemIcons[i] : 0);
                // The listener runs before dismiss. If the delegate's canDismiss returns false,
                // the tap is still reported but the sheet stays open.
                cell.setOnClickListener(v -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(this, which);
                    }
                    dismiss();
                });
                list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            }
            // Wrapping the rows in a ScrollView lets a list taller than the window scroll inside
            // the sheet.
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            containerView.addView(scroll, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        if (customView != null) {
            // A view can have only one parent, so the custom view is detached from any earlier
            // one, such as a previous build, before being added.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            containerView.addView(customView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        // With WRAP_CONTENT and BOTTOM, the column sits at the bottom of sheetContainer at its
        // natural height.
        if (containerView.getParent() == null) {
            sheetContainer.addView(containerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    @Override
    public void show() {
        // super.show creates the dialog on the first call, so buildContent has run before the
        // animation starts.
        super.show();
        if (delegate != null) {
            delegate.onOpenAnimationStart();
        }
        // The column starts 100dp lower and slides up over 200ms. onOpenAnimationEnd fires from
        // the animation's end action.
        containerView.setTranslationY(AndroidUtilities.dp(100));
        containerView.animate().translationY(0).setDuration(200).withEndAction(() -> {
            if (delegate != null) {
                delegate.onOpenAnimationEnd();
            }
        }).start();
    }

    @Override
    public void dismiss() {
        // Dialog.cancel also ends in dismiss, so back presses and outside taps that get past
        // cancel pass through this delegate check too.
        if (delegate != null && !delegate.canDismiss()) {
            return;
        }
        if (delegate != null) {
            delegate.onDismiss();
        }
        // onDismiss runs while the window is still up, and onDismissed runs after super.dismiss.
        super.dismiss();
        if (delegate != null) {
            delegate.onDismissed();
        }
    }

    /**
     * Only stored: buildContent adds the view on the first show.
     */
    public void setCustomView(View view) {
        customView = view;
    }

    public View getCustomView() {
        return customView;
    }

    /** The column the sheet's title, items and custom view stand in. */
    public LinearLayout getContainerView() {
        return containerView;
    }

    public FrameLayout getSheetContainer() {
        return sheetContainer;
    }

    /**
     * Overrides Dialog's window title. The window has FEATURE_NO_TITLE, and the text is shown
     * inside the sheet instead.
     */
    @Override
    public void setTitle(CharSequence value) {
        title = value;
    }

    public void setItems(CharSequence[] values, DialogInterface.OnClickListener listener) {
        setItems(values, null, listener);
    }

    /**
     * Replaces any earlier items, icons and listener together. A null icons array means no row
     * gets an icon.
     */
    public void setItems(CharSequence[] values, int[] icons, DialogInterface.OnClickListener listener) {
        items = values;
        itemIcons = icons;
        onClickListener = listener;
    }

    public void setApplyTopPadding(boolean value) {
        applyTopPadding = value;
    }

    public void setApplyBottomPadding(boolean value) {
        applyBottomPadding = value;
    }

    public void setCanDismissWithSwipe(boolean value) {
        canDismissWithSwipe = value;
    }

    public void setDimBehind(boolean value) {
        dimBehind = value;
    }

    /** The colours the sheet's content is drawn in, when not the theme's own. */
    protected Theme.ResourcesProvider resourcesProvider;

    public void setResourcesProvider(Theme.ResourcesProvider provider) {
        resourcesProvider = provider;
    }

    public void setUseFullscreen(boolean value) {
        useFullscreen = value;
    }

    /**
     * Read by buildContent on the first show.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setDelegate(BottomSheetDelegateInterface value) {
        delegate = value;
    }

    /** Builds a BottomSheet; every setter returns the builder. */
    public static class BottomSheetBuilder {

        /**
         * Created in the constructor. Each setter writes straight into it and create returns this
         * same instance, so one builder yields one sheet.
         */
        protected final BottomSheet bottomSheet;

        public BottomSheetBuilder(Context context, boolean needFocus) {
            bottomSheet = new BottomSheet(context, needFocus);
        }

        public BottomSheetBuilder(Context context, boolean needFocus, int backgroundColor) {
            bottomSheet = new BottomSheet(context, needFocus, backgroundColor);
        }

        public BottomSheetBuilder setTitle(CharSequence title) {
            bottomSheet.setTitle(title);
            return this;
        }

        public BottomSheetBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            bottomSheet.setItems(items, listener);
            return this;
        }

        public BottomSheetBuilder setItems(CharSequence[] items, int[] icons, DialogInterface.OnClickListener listener) {
            bottomSheet.setItems(items, icons, listener);
            return this;
        }

        public BottomSheetBuilder setCustomView(View view) {
            bottomSheet.setCustomView(view);
            return this;
        }

        /**
         * Same as setCustomView.
         */
        public BottomSheetBuilder setView(View view) {
            bottomSheet.setCustomView(view);
            return this;
        }

        public BottomSheetBuilder setApplyTopPadding(boolean value) {
            bottomSheet.setApplyTopPadding(value);
            return this;
        }

        public BottomSheetBuilder setApplyBottomPadding(boolean value) {
            bottomSheet.setApplyBottomPadding(value);
            return this;
        }

        public BottomSheetBuilder setUseFullscreen(boolean value) {
            bottomSheet.setUseFullscreen(value);
            return this;
        }

        public BottomSheetBuilder setDimBehind(boolean value) {
            bottomSheet.setDimBehind(value);
            return this;
        }

        public BottomSheetBuilder setCanceledOnTouchOutside(boolean value) {
            bottomSheet.setCanceledOnTouchOutside(value);
            return this;
        }

        public BottomSheet create() {
            return bottomSheet;
        }

        public BottomSheetBuilder setCancelable(boolean value) {
            bottomSheet.setCancelable(value);
            return this;
        }

        /** The items drawn in cells of the type (1: centred text). */
        public BottomSheetBuilder setItems(int cellType, CharSequence[] items, DialogInterface.OnClickListener listener) {
            // Sets the cell type before the items, and buildContent reads both on the first show.
            bottomSheet.itemsCellType = cellType;
            bottomSheet.setItems(items, listener);
            return this;
        }

        /** True: the sheet spans the window's width on tablets too. */
        public BottomSheetBuilder setFullWidth(boolean value) {
            bottomSheet.fullWidth = value;
            return this;
        }

        /**
         * Shows the sheet and returns it, with no separate create call needed.
         */
        public BottomSheet show() {
            bottomSheet.show();
            return bottomSheet;
        }

        /** The custom view at the given size and gravity inside the sheet's width. */
        public BottomSheetBuilder setCustomView(View view, android.widget.FrameLayout.LayoutParams params) {
            // Wrapping the view in its own frame lets the given size, margins and gravity apply
            // inside the sheet's full-width row.
            android.widget.FrameLayout frame = new android.widget.FrameLayout(view.getContext());
            frame.addView(view, params);
            bottomSheet.setCustomView(frame);
            return this;
        }
    }

    /** The same builder under its shorter name. */
    public static class Builder extends BottomSheetBuilder {

        /**
         * Builder offers only the constructor that uses the theme's background colour.
         */
        public Builder(Context context, boolean needFocus) {
            super(context, needFocus);
        }
    }

    /** The type of the cells the items are drawn in (BottomSheetCell's type). */
    protected int itemsCellType;

    /** Whether a tap outside the sheet closes it. */
    public void setDismissOnTouchOutside(boolean value) {
        // Same as setCanceledOnTouchOutside.
        setCanceledOnTouchOutside(value);
    }

    // ---- sheets that lay out their own children (needsLayout) ----

    /** What shows behind a sheet that lays out its own children. */
    protected Drawable backDrawable = new ColorDrawable(0xff000000);
    /**
     * Set true in onStop and false in onStart, so a sheet never shown also reports false.
     */
    private boolean dismissed;

    /** True: the sheet fills the window and places the views it adds to containerView itself. */
    protected boolean needsLayout() {
        return false;
    }

    /** Measures the child itself and returns true, or false for the frame's default. */
    protected boolean onMeasureChild(View child, int width, int height) {
        return false;
    }

    /** Places the child itself within left..bottom and returns true, or false for the frame's default. */
    protected boolean onLayoutChild(View child, int left, int top, int right, int bottom) {
        return false;
    }

    /** True takes the touch from the sheet's children. */
    protected boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    protected boolean allowsSwipeDismiss() {
        return canDismissWithSwipe;
    }

    /** False keeps the sheet up when back is pressed or the outside tapped. */
    protected boolean canDismiss() {
        return true;
    }

    /** A page of the sheet came to the front. */
    public void onPageSelected(int page) {
    }

    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    protected void onStart() {
        super.onStart();
        dismissed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissed = true;
    }

    @Override
    public void cancel() {
        if (canDismiss()) {
            super.cancel();
        }
    }

    /** The sheet's column; with needsLayout a frame whose children the sheet measures and places. */
    private class SheetLayout extends LinearLayout {

        SheetLayout(Context context) {
            super(context);
        }

        @Override
        protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
            return needsLayout() ? p instanceof FrameLayout.LayoutParams : super.checkLayoutParams(p);
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            // Margin params keep their margins but lose LinearLayout extras such as weight, other
            // params keep only their width and height, and null becomes MATCH_PARENT both ways.
            // The new params have gravity -1, which onLayout treats as top-start.
            if (needsLayout() && !(params instanceof FrameLayout.LayoutParams)) {
                params = params instanceof MarginLayoutParams ? new FrameLayout.LayoutParams((MarginLayoutParams) params)
                        : params != null ? new FrameLayout.LayoutParams(params) : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            super.addView(child, index, params);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (!needsLayout()) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            // Takes the spec sizes whatever the mode, so the frame is as big as it is allowed to
            // be: for example 1080 by 1920 when the window fills the screen.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // GONE children are neither measured nor placed.
                if (child.getVisibility() != GONE && !onMeasureChild(child, width, height)) {
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (!needsLayout()) {
                super.onLayout(changed, l, t, r, b);
                return;
            }
            // For example, with width 1080, a 600-wide child centred horizontally with leftMargin
            // 20 gets x = (1080 - 600) / 2 + 20 = 260. With height 1920, a 400-tall bottom child
            // gets y = 1920 - 400 = 1520.
            int width = r - l;
            int height = b - t;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE || onLayoutChild(child, 0, 0, width, height)) {
                    continue;
                }
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                // A gravity of -1 means none was set, and such a child goes to the top-start
                // corner.
                int gravity = lp.gravity == -1 ? Gravity.TOP | Gravity.START : lp.gravity;
                // Resolves START and END to LEFT or RIGHT for the layout direction, so START in a
                // right-to-left layout places the child at the right.
                int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
                int x;
                if (horizontal == Gravity.CENTER_HORIZONTAL) {
                    x = (width - w) / 2 + lp.leftMargin - lp.rightMargin;
                } else if (horizontal == Gravity.RIGHT) {
                    x = width - w - lp.rightMargin;
                } else {
                    x = lp.leftMargin;
                }
                int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int y;
                if (vertical == Gravity.CENTER_VERTICAL) {
                    y = (height - h) / 2 + lp.topMargin - lp.bottomMargin;
                } else if (vertical == Gravity.BOTTOM) {
                    y = height - h - lp.bottomMargin;
                } else {
                    y = lp.topMargin;
                }
                child.layout(x, y, x + w, y + h);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // && binds tighter than ||, so the subclass hook is asked only with needsLayout, and
            // LinearLayout's default decides otherwise.
            return needsLayout() && BottomSheet.this.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
        }
    }


    /** True: the sheet spans the window's width on tablets too. */
    public void setFullWidth(boolean value) {
        // Read in onCreate, so it applies only before the first show.
        fullWidth = value;
    }

    /** True: the sheet is drawn on a white background whatever the theme. */
    public void setShowAsWhite(boolean value) {
        // False leaves the current background colour as it is.
        if (value) {
            setBackgroundColor(0xffffffff);
        }
    }
}

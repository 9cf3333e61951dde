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

    public interface BottomSheetDelegateInterface {
        default void onOpenAnimationStart() {
        }

        default void onOpenAnimationEnd() {
        }

        default void onDismiss() {
        }

        default void onDismissed() {
        }

        default boolean canDismiss() {
            return true;
        }
    }

    /** An item row of the sheet: an icon and a text. */
    public static class BottomSheetCell extends FrameLayout {

        private final TextView textView;
        private final ImageView imageView;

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
            addView(textView, LayoutHelper.createFrame(-1, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 0, 21, 0));
        }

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

        public void setTextAndIcon(CharSequence text, Drawable icon) {
            textView.setText(text);
            imageView.setImageDrawable(icon);
            imageView.setVisibility(icon != null ? VISIBLE : INVISIBLE);
            textView.setPadding(icon != null ? AndroidUtilities.dp(51) : 0, 0, 0, 0);
        }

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

    protected final boolean focusable;
    protected int backgroundColor;
    protected LinearLayout containerView;
    protected FrameLayout sheetContainer;
    protected View customView;
    protected CharSequence title;
    protected CharSequence[] items;
    protected int[] itemIcons;
    protected DialogInterface.OnClickListener onClickListener;
    protected boolean applyTopPadding = true;
    protected boolean applyBottomPadding = true;
    protected boolean canDismissWithSwipe = true;
    protected boolean dimBehind = true;
    protected boolean useFullscreen;
    /** The sheet spans the whole width even on a tablet, where others keep to 480dp. */
    protected boolean fullWidth;
    protected BottomSheetDelegateInterface delegate;

    public BottomSheet(Context context, boolean needFocus) {
        this(context, needFocus, Theme.getColor("dialogBackground"));
    }

    public BottomSheet(Context context, boolean needFocus, int background) {
        super(context);
        focusable = needFocus;
        backgroundColor = background;
        containerView = new LinearLayout(context);
        containerView.setOrientation(LinearLayout.VERTICAL);
        sheetContainer = new FrameLayout(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        }
        buildContent();
        setContentView(sheetContainer);
        if (window != null) {
            window.setLayout(fullWidth || !AndroidUtilities.isTablet() ? ViewGroup.LayoutParams.MATCH_PARENT : AndroidUtilities.dp(480), useFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private void buildContent() {
        Context context = getContext();
        containerView.removeAllViews();
        int radius = AndroidUtilities.dp(12);
        containerView.setBackground(Theme.createTopBottomRoundedDrawable(radius, 0, backgroundColor));
        containerView.setPadding(0, applyTopPadding ? AndroidUtilities.dp(8) : 0, 0, applyBottomPadding ? AndroidUtilities.dp(8) : 0);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTextColor(Theme.getColor("dialogTextGray2"));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(8));
            titleView.setMinHeight(AndroidUtilities.dp(40));
            containerView.addView(titleView, LayoutHelper.createLinear(-1, -2));
        }
        if (items != null) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    continue;
                }
                final int which = i;
                BottomSheetCell cell = new BottomSheetCell(context, itemsCellType);
                cell.setTextAndIcon(items[i], itemIcons != null && i < itemIcons.length ? itemIcons[i] : 0);
                cell.setOnClickListener(v -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(this, which);
                    }
                    dismiss();
                });
                list.addView(cell, LayoutHelper.createLinear(-1, 48));
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            containerView.addView(scroll, LayoutHelper.createLinear(-1, -2));
        }
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            containerView.addView(customView, LayoutHelper.createLinear(-1, -2));
        }
        if (containerView.getParent() == null) {
            sheetContainer.addView(containerView, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM));
        }
    }

    @Override
    public void show() {
        super.show();
        if (delegate != null) {
            delegate.onOpenAnimationStart();
        }
        containerView.setTranslationY(AndroidUtilities.dp(100));
        containerView.animate().translationY(0).setDuration(200).withEndAction(() -> {
            if (delegate != null) {
                delegate.onOpenAnimationEnd();
            }
        }).start();
    }

    @Override
    public void dismiss() {
        if (delegate != null && !delegate.canDismiss()) {
            return;
        }
        if (delegate != null) {
            delegate.onDismiss();
        }
        super.dismiss();
        if (delegate != null) {
            delegate.onDismissed();
        }
    }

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

    @Override
    public void setTitle(CharSequence value) {
        title = value;
    }

    public void setItems(CharSequence[] values, DialogInterface.OnClickListener listener) {
        setItems(values, null, listener);
    }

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

    public void setUseFullscreen(boolean value) {
        useFullscreen = value;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setDelegate(BottomSheetDelegateInterface value) {
        delegate = value;
    }

    /** Builds a BottomSheet; every setter returns the builder. */
    public static class BottomSheetBuilder {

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
            bottomSheet.itemsCellType = cellType;
            bottomSheet.setItems(items, listener);
            return this;
        }

        public BottomSheet show() {
            bottomSheet.show();
            return bottomSheet;
        }
    }

    /** The same builder under its shorter name. */
    public static class Builder extends BottomSheetBuilder {

        public Builder(Context context, boolean needFocus) {
            super(context, needFocus);
        }
    }

    /** The type of the cells the items are drawn in (BottomSheetCell's type). */
    protected int itemsCellType;
}

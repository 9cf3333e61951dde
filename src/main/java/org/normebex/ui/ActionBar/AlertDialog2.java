/*
 * Keeps a dialog's content in plain fields that setters and the nested builders fill in, then
 * turns them into views once, in onCreate, through buildContent. Any style other than 0 and 4
 * produces a spinner row with the message and returns early. Styles 0 and 4 stack a title, a
 * message, item or adapter rows, a custom view and a button row, in that order, each only when it
 * is set. Most setters only change fields, so they must run before the first show; setMessage,
 * setProgress, refreshButtons and applyItemStyle also reach views that are already built. The
 * builders wrap one dialog instance and return that same object from create.
 */
package org.normebex.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.components.LayoutHelper;


/**
 * The app's alert: a title, a message or a list of items or a custom view, and up to three
 * buttons. Type 1 (and 2, 3) is a loading dialog: a spinner with the message, no buttons.
 */
public class AlertDialog2 extends Dialog {

    /**
     * 0 and 4 build the full alert; any other value builds the spinner row, and 2 makes the bar
     * determinate.
     */
    protected final int progressViewStyle;
    /**
     * These fields are read once, when buildContent runs, so later changes reach the screen only
     * through the setters that also update live views.
     */
    protected CharSequence title;
    protected CharSequence message;
    protected CharSequence[] items;
    protected int[] itemIcons;
    protected ListAdapter adapter;
    protected DialogInterface.OnClickListener onClickListener;
    protected View customView;
    protected ViewGroup.LayoutParams customViewParams;
    protected CharSequence positiveButtonText;
    protected CharSequence negativeButtonText;
    protected CharSequence neutralButtonText;
    protected DialogInterface.OnClickListener positiveButtonListener;
    protected DialogInterface.OnClickListener negativeButtonListener;
    protected DialogInterface.OnClickListener neutralButtonListener;
    /**
     * The colours are taken from Theme in the constructor, so a theme change afterwards does not
     * reach a dialog that has already been built.
     */
    protected int positiveButtonColor;
    protected int negativeButtonColor;
    protected int titleColor;
    protected int messageTextColor;
    protected int dividerColor;
    protected int backgroundColor;
    protected int messageGravity = Gravity.LEFT;
    protected boolean applyTopPadding = true;
    /**
     * In dp, and used only when topPadding is negative; with the defaults the top padding is 20dp.
     */
    protected int topHeight = 20;
    protected boolean applyBottomPadding = true;
    protected boolean dismissDialogByButtons = true;
    protected boolean fullScreen;
    /**
     * Kept so that a value set before the bar exists is applied when buildContent creates it.
     */
    protected int progress;
    /**
     * Null until buildContent runs, and each stays null when its button has no text.
     */
    protected TextView positiveButton;
    protected TextView negativeButton;
    protected TextView neutralButton;
    protected TextView messageTextView;
    protected ProgressBar progressBar;

    public AlertDialog2(Context context, int progressStyle) {
        super(context);
        progressViewStyle = progressStyle;
        titleColor = Theme.getColor("dialogTextBlack");
        messageTextColor = Theme.getColor("dialogTextBlack");
        positiveButtonColor = Theme.getColor("dialogButton");
        negativeButtonColor = Theme.getColor("dialogButton");
        backgroundColor = Theme.getColor("dialogBackground");
        dividerColor = Theme.getColor("divider");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, which Android requires before any
        // content is added.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        // Dialog runs onCreate once, on the first show or create, so the views reflect the fields
        // as they are at that moment.
        setContentView(buildContent());
        if (window != null) {
            // Width is MATCH_PARENT for fullScreen or fullWidth; otherwise it is min(320dp, screen
            // width minus 32dp). A 400dp-wide screen gives min(320, 368) = 320dp, and a 340dp
            // screen gives min(320, 308) = 308dp. Height fills the screen only when fullScreen is
            // set.
            window.setLayout(fullScreen || fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : Math.min(AndroidUtilities.dp(320),
                    getContext().getResources().getDisplayMetrics().widthPixels - AndroidUtilities.dp(32)),
                    fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View buildContent() {
        Context context = getContext();
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // Full-screen dialogs get square corners (radius 0); other dialogs get a 10dp radius.
        container.setBackground(Theme.createRoundRectDrawable(fullScreen ? 0 : AndroidUtilities.dp(10), backgroundColor));
        // Top padding is 0 when applyTopPadding is off; otherwise it is topPadding in pixels when
        // that is 0 or more, and topHeight in dp when it is -1. Bottom padding is 8dp, or 0 when
        // turned off.
        container.setPadding(0, !applyTopPadding ? 0 : topPadding >= 0 ? topPadding : AndroidUtilities.dp(topHeight), 0, applyBottomPadding ? AndroidUtilities.dp(8) : 0);

        // Style 4 is an alert with title, message and buttons (the account deletion prompt); the
        // other styles are progress dialogs.
        if (progressViewStyle != 0 && progressViewStyle != 4) {
            // This branch returns the container right after the row, so title, items, custom view
            // and buttons are never built for progress styles.
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(4), AndroidUtilities.dp(24), AndroidUtilities.dp(12));
            progressBar = new ProgressBar(context);
            // Only style 2 shows measured progress; every other progress style spins without end.
            progressBar.setIndeterminate(progressViewStyle != 2);
            progressBar.setProgress(progress);
            row.addView(progressBar, LayoutHelper.createLinear(36, 36));
            messageTextView = newText(message, 16, messageTextColor);
            row.addView(messageTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
            container.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            return container;
        }

        // An empty or null title adds no view, and then the icon does not appear either.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = newText(title, 18, titleColor);
            titleView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            container.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 10));
        }
        // The message sits in a ScrollView so a long text can scroll inside the dialog.
        if (message != null) {
            messageTextView = newText(message, 16, messageTextColor);
            messageTextView.setGravity(messageGravity);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(messageTextView);
            container.addView(scroll, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 10));
        }
        // When both are set, items take precedence over the adapter, for the count and for every
        // row.
        if (items != null || adapter != null) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            int count = items != null ? items.length : adapter.getCount();
            for (int i = 0; i < count; i++) {
                // A final copy of the index, so each row's click lambda reports its own position.
                final int which = i;
                View cell;
                if (items != null) {
                    TextView text = newText(items[i], 16, Theme.getColor("dialogTextBlack"));
                    text.setGravity(Gravity.CENTER_VERTICAL);
                    text.setMinHeight(AndroidUtilities.dp(48));
                    text.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
                    // An icon shows only when the array reaches this row and the entry is
                    // non-zero; with three items and icons {a, 0}, only row 0 gets an icon.
                    if (itemIcons != null && i < itemIcons.length && itemIcons[i] != 0) {
                        text.setCompoundDrawablesWithIntrinsicBounds(itemIcons[i], 0, 0, 0);
                        text.setCompoundDrawablePadding(AndroidUtilities.dp(16));
                    }
                    cell = text;
                } else {
                    // Rows are requested from the adapter without a convertView and are all built
                    // up front; none are recycled.
                    cell = adapter.getView(i, null, list);
                }
                cell.setBackground(Theme.getSelectorDrawable(false));
                // A row tap always dismisses, whatever dismissDialogByButtons says, and it skips
                // onButtonClick.
                cell.setOnClickListener(v -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(this, which);
                    }
                    dismiss();
                });
                list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            container.addView(scroll, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        if (customView != null) {
            // A view can have only one parent, so the custom view is first detached from any
            // earlier holder, for example when it is reused.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            FrameLayout holder = new FrameLayout(context);
            // When no params were given, the view fills the width and wraps its height.
            holder.addView(customView, customViewParams != null ? customViewParams : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams holderParams = LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT);
            // The listener may change the holder's margins before it is added; changes made after
            // this point have no effect.
            if (paramsListener != null) {
                paramsListener.invoke(holderParams);
            }
            container.addView(holder, holderParams);
        }
        // The row is built only when at least one button has text; a null text means that button
        // does not exist.
        if (positiveButtonText != null || negativeButtonText != null || neutralButtonText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            buttons.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), 0);
            // The neutral button sits at the left, and the weight-1 spacer after it pushes the
            // others to the right. The neutral button uses the negative button's colour.
            if (neutralButtonText != null) {
                neutralButton = newButton(neutralButtonText, negativeButtonColor, DialogInterface.BUTTON_NEUTRAL, neutralButtonListener);
                buttons.addView(neutralButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 36));
                buttons.addView(new View(context), LayoutHelper.createLinear(0, 1, 1f));
            }
            // Negative is added before positive, so positive ends up rightmost.
            if (negativeButtonText != null) {
                negativeButton = newButton(negativeButtonText, negativeButtonColor, DialogInterface.BUTTON_NEGATIVE, negativeButtonListener);
                buttons.addView(negativeButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 36));
            }
            if (positiveButtonText != null) {
                positiveButton = newButton(positiveButtonText, positiveButtonColor, DialogInterface.BUTTON_POSITIVE, positiveButtonListener);
                buttons.addView(positiveButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 36));
            }
            container.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        return container;
    }

    private TextView newText(CharSequence text, int sizeDp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(color);
        return view;
    }

    private TextView newButton(CharSequence text, int color, int which, DialogInterface.OnClickListener listener) {
        // Buttons use 15dp text and are at least 64dp wide, centred, with 10dp padding on each
        // side.
        TextView button = newText(text, 15, color);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(AndroidUtilities.dp(64));
        button.setPadding(AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10), 0);
        button.setBackground(Theme.createSelectorDrawable(Theme.getColor("dialogButtonSelector"), 1));
        // The order is onButtonClick, then the listener, then dismiss, and dismiss happens only
        // when dismissDialogByButtons is on.
        button.setOnClickListener(v -> {
            onButtonClick(which);
            if (listener != null) {
                listener.onClick(this, which);
            }
            if (dismissDialogByButtons) {
                dismiss();
            }
        });
        return button;
    }

    /** Called before a button's listener runs. */
    protected void onButtonClick(int which) {
    }

    /**
     * Only stores the text; after the dialog is built, the shown title stays as it was.
     */
    @Override
    public void setTitle(CharSequence text) {
        title = text;
    }

    /**
     * The only text setter that also updates the shown view, so the message can change while the
     * dialog is visible.
     */
    public void setMessage(CharSequence text) {
        message = text;
        if (messageTextView != null) {
            messageTextView.setText(text);
        }
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveButtonText = text;
        positiveButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeButtonText = text;
        negativeButtonListener = listener;
    }

    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        neutralButtonText = text;
        neutralButtonListener = listener;
    }

    /** which is DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Any value other than positive or negative sets the neutral button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setPositiveButton(text, listener);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            setNegativeButton(text, listener);
        } else {
            setNeutralButton(text, listener);
        }
    }

    public void setButton(int which, CharSequence text) {
        setButton(which, text, null);
    }

    /**
     * Items and adapter share one click listener, so whichever setter runs last sets it.
     */
    public void setItems(CharSequence[] values, DialogInterface.OnClickListener listener) {
        items = values;
        onClickListener = listener;
    }

    /**
     * Icons are drawable resource ids, matched to items by index; 0 means no icon.
     */
    public void setItems(CharSequence[] values, int[] icons, DialogInterface.OnClickListener listener) {
        items = values;
        itemIcons = icons;
        onClickListener = listener;
    }

    /**
     * Ignored while items are set, because buildContent prefers items.
     */
    public void setAdapter(ListAdapter value, DialogInterface.OnClickListener listener) {
        adapter = value;
        onClickListener = listener;
    }

    /**
     * setView and the one-argument setCustomView are the same; earlier params set through the
     * two-argument form stay.
     */
    public void setView(View view) {
        customView = view;
    }

    public void setCustomView(View view) {
        customView = view;
    }

    public void setCustomView(View view, ViewGroup.LayoutParams params) {
        customView = view;
        customViewParams = params;
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * Read only by buildContent; for a dialog already shown, the builder's refreshButtons applies
     * new colours.
     */
    public void setButtonColors(int positiveColor, int negativeColor) {
        positiveButtonColor = positiveColor;
        negativeButtonColor = negativeColor;
    }

    public void setButtonsColor(int positiveColor, int negativeColor) {
        setButtonColors(positiveColor, negativeColor);
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setMessageTextColor(int color) {
        messageTextColor = color;
    }

    public void setMessageGravity(int gravity) {
        messageGravity = gravity;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setDialogBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setApplyTopPadding(boolean value) {
        applyTopPadding = value;
    }

    public void setApplyBottomPadding(boolean value) {
        applyBottomPadding = value;
    }

    public void setDismissDialogByButtons(boolean value) {
        dismissDialogByButtons = value;
    }

    public void setFullScreen(boolean value) {
        fullScreen = value;
    }

    /** The progress of a type 2 dialog, 0 to 100. */
    public void setProgress(int value) {
        // Updates the live bar when it exists, and otherwise waits for buildContent.
        progress = value;
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    /** The button as shown; null before the dialog shows or when it has none. */
    public View getButton(int which) {
        // Any value other than positive or negative returns the neutral button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            return positiveButton;
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            return negativeButton;
        }
        return neutralButton;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    /** Builds an AlertDialog2; every setter returns the builder. */
    public static class AlertDialogBuilder {

        /**
         * The one dialog every setter writes into; create and show both return this same instance.
         */
        protected final AlertDialog2 alertDialog;

        public AlertDialogBuilder(Context context) {
            this(context, 0);
        }

        public AlertDialogBuilder(Context context, int progressViewStyle) {
            this(new AlertDialog2(context, progressViewStyle));
        }

        protected AlertDialogBuilder(AlertDialog2 dialog) {
            alertDialog = dialog;
        }

        public Context getContext() {
            return alertDialog.getContext();
        }

        /** The space above the title, in dp (20 unless set). */
        public AlertDialogBuilder setTopHeight(int dp) {
            // Writes the field directly; it counts only while topPadding stays negative.
            alertDialog.topHeight = dp;
            return this;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            alertDialog.setTitle(title);
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            alertDialog.setMessage(message);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text) {
            return setPositiveButton(text, null);
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            alertDialog.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text) {
            return setNegativeButton(text, null);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            alertDialog.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            alertDialog.setNeutralButton(text, listener);
            return this;
        }

        public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            alertDialog.setItems(items, listener);
            return this;
        }

        public AlertDialogBuilder setItems(CharSequence[] items, int[] icons, DialogInterface.OnClickListener listener) {
            alertDialog.setItems(items, icons, listener);
            return this;
        }

        public AlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            alertDialog.setAdapter(adapter, listener);
            return this;
        }

        public AlertDialogBuilder setView(View view) {
            alertDialog.setView(view);
            return this;
        }

        public AlertDialogBuilder setCustomView(View view) {
            alertDialog.setCustomView(view);
            return this;
        }

        public AlertDialogBuilder setCustomView(View view, ViewGroup.LayoutParams params) {
            alertDialog.setCustomView(view, params);
            return this;
        }

        public AlertDialogBuilder setButtonColors(int positiveColor, int negativeColor) {
            alertDialog.setButtonColors(positiveColor, negativeColor);
            return this;
        }

        /** Gives the shown dialog's buttons the colours set after it was built. */
        public void refreshButtons() {
            // Only the positive and negative buttons are recoloured; the neutral one keeps its
            // colour.
            if (alertDialog.positiveButton != null) {
                alertDialog.positiveButton.setTextColor(alertDialog.positiveButtonColor);
            }
            if (alertDialog.negativeButton != null) {
                alertDialog.negativeButton.setTextColor(alertDialog.negativeButtonColor);
            }
        }

        public AlertDialogBuilder setButtonsColor(int positiveColor, int negativeColor) {
            alertDialog.setButtonColors(positiveColor, negativeColor);
            return this;
        }

        public AlertDialogBuilder setTitleColor(int color) {
            alertDialog.setTitleColor(color);
            return this;
        }

        public AlertDialogBuilder setMessageTextColor(int color) {
            alertDialog.setMessageTextColor(color);
            return this;
        }

        public AlertDialogBuilder setMessageGravity(int gravity) {
            alertDialog.setMessageGravity(gravity);
            return this;
        }

        public AlertDialogBuilder setDividerColor(int color) {
            alertDialog.setDividerColor(color);
            return this;
        }

        public AlertDialogBuilder setDialogBackgroundColor(int color) {
            alertDialog.setDialogBackgroundColor(color);
            return this;
        }

        public AlertDialogBuilder setApplyTopPadding(boolean value) {
            alertDialog.setApplyTopPadding(value);
            return this;
        }

        public AlertDialogBuilder setApplyBottomPadding(boolean value) {
            alertDialog.setApplyBottomPadding(value);
            return this;
        }

        public AlertDialogBuilder setDismissDialogByButtons(boolean value) {
            alertDialog.setDismissDialogByButtons(value);
            return this;
        }

        public AlertDialogBuilder setFullScreen(boolean value) {
            alertDialog.setFullScreen(value);
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean value) {
            alertDialog.setCancelable(value);
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean value) {
            alertDialog.setCanceledOnTouchOutside(value);
            return this;
        }

        public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            alertDialog.setOnDismissListener(listener);
            return this;
        }

        /**
         * Builds no views; they are created when the dialog's onCreate runs.
         */
        public AlertDialog2 create() {
            return alertDialog;
        }

        public AlertDialog2 show() {
            alertDialog.show();
            return alertDialog;
        }

        public AlertDialogBuilder setIcon(android.graphics.drawable.Drawable icon) {
            alertDialog.setIcon(icon);
            return this;
        }

        /** The dialog spans the screen's width (its height still wraps its content). */
        public AlertDialogBuilder setFullWidth(boolean value) {
            alertDialog.setFullWidth(value);
            return this;
        }

        /** The colours of the positive and the negative button's texts. */
        public AlertDialogBuilder setTextColors(int positiveColor, int negativeColor) {
            // Both colours take effect only if set before the dialog is built.
            return setButtonColors(positiveColor, negativeColor);
        }

        /** The space above the dialog's content, in pixels. */
        public AlertDialogBuilder setTopPadding(int padding) {
            // Pixels, not dp; 0 or more overrides topHeight, and a negative value falls back to
            // it.
            alertDialog.topPadding = padding;
            return this;
        }

        /** The positive button as shown; null before the dialog shows. */
        public TextView getPositiveButton() {
            return alertDialog.getPositiveButton();
        }


        /** A builder whose dialog has that background colour. */
        public AlertDialogBuilder(Context context, int progressViewStyle, int backgroundColor) {
            // The colour is set after the dialog exists and before any view is built, so
            // buildContent uses it.
            this(context, progressViewStyle);
            alertDialog.setDialogBackgroundColor(backgroundColor);
        }
    }

    /** The same builder under its shorter name. */
    public static class Builder extends AlertDialogBuilder {

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int progressViewStyle) {
            super(context, progressViewStyle);
        }

        /** A builder whose dialog has that background colour. */
        public Builder(Context context, int progressViewStyle, int backgroundColor) {
            super(context, progressViewStyle);
            alertDialog.setDialogBackgroundColor(backgroundColor);
        }
    }

    /** Drawn at the start of the title; null shows none. */
    protected android.graphics.drawable.Drawable icon;

    /**
     * Only stored; it appears when buildContent draws a non-empty title.
     */
    public void setIcon(android.graphics.drawable.Drawable icon) {
        this.icon = icon;
    }

    /** The space above the content in pixels; -1 takes the top height in dp. */
    protected int topPadding = -1;
    /** Whether the dialog spans the screen's width. */
    protected boolean fullWidth;

    /**
     * Ignored for the height; fullScreen alone makes the height fill the screen.
     */
    public void setFullWidth(boolean value) {
        fullWidth = value;
    }

    /** Whether a touch outside the dialog closes it. */
    public void setDismissOnTouchOutside(boolean value) {
        setCanceledOnTouchOutside(value);
    }

    /** Styles the shown item rows as an action sheet: their texts centred. */
    public void applyItemStyle() {
        // Needs items and a built window; adapter dialogs return without changes.
        if (items == null || getWindow() == null) {
            return;
        }
        applyItemStyle(getWindow().getDecorView());
    }

    private void applyItemStyle(View view) {
        // Item rows are the clickable TextViews other than the three buttons; the title is not
        // clickable and stays as it was.
        if (view instanceof TextView && view.isClickable() && view != positiveButton && view != negativeButton && view != neutralButton) {
            ((TextView) view).setGravity(Gravity.CENTER);
        } else if (view instanceof ViewGroup) {
            // Walks the whole view tree depth-first, so rows nested in scroll views are reached.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyItemStyle(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Gets the layout params of the custom view's holder before it is added, to change its margins. */
    public kotlin.jvm.functions.Function1<ViewGroup.MarginLayoutParams, kotlin.Unit> paramsListener;
}

/*
 * Builds the body of a dialog as a vertical stack: title, message, an optional check box, then a
 * row holding the negative button and then the positive one. Every part starts GONE, and only its
 * setter (or showCheckBox) makes it visible, so a part never set takes no room. The setters for
 * text, buttons and colours return this, so calls can be chained in any order. The check box
 * reports each change through the callback in onCheckedChangeListener.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.ResultCallback;

/**
 * The content of a dialog that a dialog builder shows as its view: a title, a message, an
 * optional check box, and a negative and a positive button side by side.
 */
public class AlertDialogBuilder extends LinearLayout {

    private final TextView titleView;
    private final TextView messageView;
    private final CheckBox checkBox;
    private final TextView negativeButton;
    private final TextView positiveButton;
    /**
     * Looked up when the box changes, not when the box's listener is made, so it can be set or
     * replaced at any time; while null, changes are ignored.
     */
    private ResultCallback onCheckedChangeListener;

    public AlertDialogBuilder(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = AndroidUtilities.dp(20);
        // The bottom padding is 8 dp rather than 20 because the buttons carry their own 10 dp of
        // vertical padding below their text.
        setPadding(padding, padding, padding, AndroidUtilities.dp(8));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTextColor(Theme.getColor("dialogTextBlack"));
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageView.setTextColor(Theme.getColor("dialogTextGray2"));
        messageView.setVisibility(GONE);
        LayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = AndroidUtilities.dp(10);
        addView(messageView, messageParams);
        checkBox = new CheckBox(context);
        checkBox.setVisibility(GONE);
        // The box's own listener is installed once here; checked is boxed to a Boolean for the
        // callback.
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onResult(checked);
            }
        });
        // The check box is given the same LayoutParams object as the message, so it also gets the
        // 10 dp top margin, and changing that object later would move both views.
        addView(checkBox, messageParams);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        // Gravity END packs the buttons at the row's end edge, negative first and positive last,
        // in the order they are added below.
        buttons.setGravity(Gravity.END);
        negativeButton = createButton(context);
        positiveButton = createButton(context);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = AndroidUtilities.dp(16);
        addView(buttons, buttonsParams);
    }

    private static TextView createButton(Context context) {
        TextView button = new TextView(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTextColor(Theme.getColor("dialogButton"));
        // Padding of 12 dp at the sides and 10 dp above and below makes each tap area larger than
        // the text.
        button.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(10), AndroidUtilities.dp(12), AndroidUtilities.dp(10));
        button.setVisibility(GONE);
        return button;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        return setMessage(message, false);
    }

    /** With html, the message's markup is applied. */
    public AlertDialogBuilder setMessage(CharSequence message, boolean html) {
        // The html branch needs a non-null message, because it calls toString on it; a null
        // message goes to setText unchanged and the view shows no text.
        messageView.setText(html && message != null ? Html.fromHtml(message.toString(), Html.FROM_HTML_MODE_LEGACY) : message);
        messageView.setVisibility(VISIBLE);
        return this;
    }

    /** Replaces the message of a dialog that may be showing. */
    public AlertDialogBuilder updateMessage(CharSequence message, boolean html) {
        // Goes through the same path as setMessage, so it also makes the message visible if it was
        // hidden.
        return setMessage(message, html);
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(VISIBLE);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Replaces the theme colour given in createButton; both this and the text setter can be called
     * in either order.
     */
    public AlertDialogBuilder setPositiveButtonColor(int color) {
        positiveButton.setTextColor(color);
        return this;
    }

    public AlertDialogBuilder setNegativeButtonColor(int color) {
        negativeButton.setTextColor(color);
        return this;
    }

    public void enablePositiveButton() {
        positiveButton.setEnabled(true);
    }

    /**
     * A disabled button keeps its listener, but a tap on it does not run it until
     * enablePositiveButton is called.
     */
    public void disablePositiveButton() {
        positiveButton.setEnabled(false);
    }

    public void showCheckBox() {
        // Text and state can be set while the box is hidden; it only appears once this is called.
        checkBox.setVisibility(VISIBLE);
    }

    public void setCheckBoxText(CharSequence text) {
        checkBox.setText(text);
    }

    public void setChecked(boolean checked) {
        // If the state changes, the box's listener fires, so setting the state from code also
        // reaches the callback.
        checkBox.setChecked(checked);
    }

    /** Called with the box's new state (a Boolean) whenever it changes. */
    public void setOnCheckedChangeListener(ResultCallback listener) {
        onCheckedChangeListener = listener;
    }

    /** Style 1 centres the title and the message; 0 aligns them to the start. */
    public void setStyle(int style) {
        // Any style other than 1 counts as start alignment, so 2 behaves like 0.
        int gravity = style == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        titleView.setGravity(gravity);
        messageView.setGravity(gravity);
    }
}

/*
 * Lays out one popup row with an optional icon at the left and single-line text, both inside a
 * FrameLayout. setTextAndIcon with a Drawable is the one place that shows or hides the icon and
 * moves the text clear of it; the other text and icon setters pass through it. Text colour comes
 * from the theme and can be overridden.
 */
package org.normebex.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.components.LayoutHelper;

/** One row of a popup menu: an optional icon and a text. */
public class ActionBarMenuSubItem extends FrameLayout {

    private final TextView textView;
    private final ImageView imageView;

    public ActionBarMenuSubItem(Context context) {
        super(context);
        setBackground(Theme.getSelectorDrawable(false));
        // 18 dp of padding on each side and at least 196 dp of width.
        setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
        setMinimumWidth(AndroidUtilities.dp(196));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setVisibility(GONE);
        // The icon is 24 wide and as tall as the text row, so both centre on the same line.
        addView(imageView, LayoutHelper.createFrame(24, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    public void setTextAndIcon(CharSequence text, int icon) {
        setTextAndIcon(text, icon == 0 ? null : getContext().getDrawable(icon));
    }

    public void setTextAndIcon(CharSequence text, Drawable icon) {
        textView.setText(text);
        if (icon != null) {
            imageView.setImageDrawable(icon);
            imageView.setVisibility(VISIBLE);
            // A left padding of 43 dp clears the 24 dp icon and leaves 19 dp between icon and
            // text.
            textView.setPadding(AndroidUtilities.dp(43), 0, 0, 0);
        } else {
            imageView.setVisibility(GONE);
            // Without an icon the text starts at the row's own padding.
            textView.setPadding(0, 0, 0, 0);
        }
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setIconColor(int color) {
        // MULTIPLY scales each pixel by the colour, so white parts take the colour fully and
        // darker parts stay darker.
        imageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

    public void setItemColor(int textColor, int iconColor) {
        setTextColor(textColor);
        setIconColor(iconColor);
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** An item of a popup menu; whether it is first, last or checkable changes nothing here. */
    public ActionBarMenuSubItem(Context context, boolean top, boolean bottom, boolean needCheck) {
        // The three flags are ignored; the row is built as by the one-argument constructor.
        this(context);
    }

    /** The icon drawable when given, else the icon resource. */
    public void setTextAndIcon(CharSequence text, int icon, Drawable iconDrawable) {
        // A given drawable wins over the resource id.
        if (iconDrawable != null) {
            setTextAndIcon(text, iconDrawable);
        } else {
            setTextAndIcon(text, icon);
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setIcon(int icon) {
        setIconDrawable(icon == 0 ? null : getContext().getDrawable(icon));
    }

    /** The icon, or none for null; the text keeps its place beside it. */
    public void setIconDrawable(Drawable icon) {
        // Sets the current text again with the new icon, so only the icon and the text padding
        // change.
        setTextAndIcon(textView.getText(), icon);
    }

    /** A lower row (40 dp instead of 48), for menus with many items. */
    public void setCompact() {
        // Layout params heights are in pixels, hence dp(40); only the icon and text views change
        // height, and requestLayout applies it.
        imageView.getLayoutParams().height = AndroidUtilities.dp(40);
        textView.getLayoutParams().height = AndroidUtilities.dp(40);
        requestLayout();
    }
}

package org.normebex.ui.Stories.chatlayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.ui.ActionBar.Theme;

/**
 * A line of text with an icon above it or a small icon after it: a list's empty text, or a row
 * such as "show more". Hidden until showProgress shows it.
 */
public class EmptyTextProgressView2 extends FrameLayout {

    private final TextView textView;

    public EmptyTextProgressView2(Context context, View progressView, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Theme.getColor(Theme.key_secondaryText, resourcesProvider));
        textView.setVisibility(INVISIBLE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** An icon above the text, padding pixels from it. */
    public void setIcon(int resId, int padding) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        textView.setCompoundDrawablePadding(padding);
    }

    /** An icon after the text, padding pixels from it. */
    public void setTrailingIcon(int resId, int padding) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        textView.setCompoundDrawablePadding(padding);
    }

    /** The text's horizontal and vertical padding. */
    public void setPadding(int horizontal, int vertical) {
        textView.setPadding(horizontal, vertical, horizontal, vertical);
    }

    public void showProgress() {
        textView.setVisibility(VISIBLE);
    }
}

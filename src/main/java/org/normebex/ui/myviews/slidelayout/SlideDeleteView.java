/*
 * Builds a vertical, centred column of a 24dp icon over a white 13dp label, both filled through
 * setContent.
 */
package org.normebex.ui.myviews.slidelayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;

/** A menu button of a SlideLayout: an optional icon above a label. */
public class SlideDeleteView extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;

    public SlideDeleteView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        // The icon starts hidden, so a button that only ever gets text shows just the label.
        iconView.setVisibility(View.GONE);
        addView(iconView, new LayoutParams(AndroidUtilities.dp(24), AndroidUtilities.dp(24)));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContent(Drawable icon, CharSequence text) {
        iconView.setImageDrawable(icon);
        // A null icon hides the image again, so a reused button drops an icon it showed before.
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        textView.setText(text);
    }

    /**
     * Sets the icon and text first, then the colour; the two-argument form leaves whatever colour
     * was last set, white at first.
     */
    public void setContent(Drawable icon, CharSequence text, int textColor) {
        setContent(icon, text);
        textView.setTextColor(textColor);
    }
}

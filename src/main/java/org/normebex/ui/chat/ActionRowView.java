/*
 * A vertical LinearLayout that centres a 32 by 32 icon above a 14dp label placed 6 below it. Both
 * views are created once in the constructor. setIconAndText then only changes their content,
 * setting both at once.
 */
package org.normebex.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** A profile's action row (add contact, send message): an icon over its label, centred. */
public class ActionRowView extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;

    public ActionRowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        // CENTER draws the drawable at its own size, centred in the 32 by 32 box, without scaling
        // it.
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, LayoutHelper.createLinear(32, 32, Gravity.CENTER_HORIZONTAL));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 6, 0, 0));
    }

    public void setIconAndText(Drawable icon, CharSequence text) {
        iconView.setImageDrawable(icon);
        textView.setText(text);
    }
}

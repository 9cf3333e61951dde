/*
 * Builds a horizontal row, centred vertically, with a localized label and a close sign in the same
 * gray theme colour. A tap on the sign runs the callback given to setOnCloseClick. The callback is
 * read when the tap happens, so it can be set or replaced after the view is built.
 */
package org.normebex.ui.AD;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The mark on an ad in the moments feed: "Ad" and a close button that removes the ad. */
public class AdView extends LinearLayout {

    /**
     * Stays null until setOnCloseClick runs; while it is null, taps on the close sign do nothing.
     */
    private Function0<Unit> onCloseClick;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(context);
        label.setText(LocaleController.getString("MomentAd", R.string.MomentAd));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        label.setTextColor(Theme.getColor("moment_contentTextColorGray"));
        addView(label, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        TextView close = new TextView(context);
        // The multiplication sign is drawn as text to serve as the close mark, in place of an
        // icon.
        close.setText("\u00d7");
        close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        close.setTextColor(Theme.getColor("moment_contentTextColorGray"));
        // Only this 8dp left padding separates the sign from the label, because neither view gets
        // a margin.
        close.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        close.setOnClickListener(v -> {
            if (onCloseClick != null) {
                onCloseClick.invoke();
            }
        });
        addView(close, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    }

    /** What a tap on the close button does (the feed removes the ad and reports it). */
    public void setOnCloseClick(Function0<Unit> listener) {
        onCloseClick = listener;
    }
}

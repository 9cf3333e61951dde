/*
 * Places a 16dp text at the start and a RadioButton at the end, both centred vertically. Both are
 * created in the constructor and kept in private final fields.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** A settings row with a text and a radio button; the theme recolours both by their field names. */
public class RadioCell2 extends FrameLayout {

    private final TextView textView;
    private final RadioButton radioButton;

    public RadioCell2(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        // The 60dp end margin leaves room for the radio button, which sits 16dp from the right
        // edge, so long text does not run under it.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 0, 60, 0));
        radioButton = new RadioButton(context);
        addView(radioButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }
}

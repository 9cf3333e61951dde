/*
 * Holds one left-aligned 14dp grey TextView that spans the width, inset 20dp at the sides, 10dp at
 * the top and 14dp at the bottom. setText writes to it, and getTextView hands out the view itself
 * so callers can restyle it.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** An explanation under a settings section: grey text on the window's grey. */
public class ProfileCell extends FrameLayout {

    private final TextView textView;

    public ProfileCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The colour is read once here, so a later theme change reaches this text only if a caller
        // recolours it through getTextView.
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText4"));
        textView.setGravity(Gravity.LEFT);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 20, 10, 20, 14));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }
}

package org.normebex.ui.components;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.ui.ActionBar.Theme;

import java.util.ArrayList;

/**
 * A header that shows the items it is loaded with, one line each, in the list's order.
 */
public class HeaderView extends LinearLayout {

    public HeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Replaces what the header shows with the list's items. */
    public static void load(HeaderView view, ArrayList<?> items) {
        view.removeAllViews();
        for (Object item : items) {
            TextView line = new TextView(view.getContext());
            line.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            line.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            line.setText(String.valueOf(item));
            view.addView(line, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
    }
}

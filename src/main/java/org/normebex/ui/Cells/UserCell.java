/*
 * Shows a user's name above a smaller status line, both shifted right by the padding given at
 * construction. setStatusColor keeps the stored status colour and the status view's text colour in
 * step.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** A user's row: the name over a status whose colour the list may set. */
public class UserCell extends FrameLayout {

    private final TextView nameTextView;
    private final TextView statusTextView;
    /**
     * Last colour passed to setStatusColor; it starts as the theme's gray text colour set by the
     * constructor.
     */
    private int statusColor;

    public UserCell(Context context, int padding, boolean needCheck) {
        super(context);
        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        // padding adds to the 16dp left inset of both lines; the status line sits 34dp from the
        // top, 24dp below the name.
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16 + padding, 10, 16, 0));
        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addView(statusTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16 + padding, 34, 16, 0));
        // Goes through the setter so the field and the view start with the same colour.
        setStatusColor(Theme.getColor("windowBackgroundWhiteGrayText"));
    }

    public void setStatusColor(int color) {
        statusColor = color;
        statusTextView.setTextColor(color);
    }
}

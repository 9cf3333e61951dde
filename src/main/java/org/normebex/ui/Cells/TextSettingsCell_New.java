package org.normebex.ui.Cells;

import android.content.Context;

import org.normebex.messenger.AndroidUtilities;

/** A settings row whose right side shows a value followed by an icon (an arrow), or the icon alone. */
public class TextSettingsCell_New extends TextSettingsCell {

    public TextSettingsCell_New(Context context) {
        super(context);
    }

    public void setTextAndValueAndIcon(CharSequence text, CharSequence value, int iconRes, boolean divider) {
        setTextAndValue(text, value == null ? "" : value, divider);
        getValueTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
        getValueTextView().setCompoundDrawablePadding(iconRes != 0 ? AndroidUtilities.dp(6) : 0);
    }

    public void setTextAndIcon(CharSequence text, int iconRes, boolean divider) {
        setTextAndValueAndIcon(text, "", iconRes, divider);
    }

    /** The row's height in pixels. */
    public void setHeight(int heightPx) {
        setCellHeight((int) Math.ceil(heightPx / AndroidUtilities.density));
    }
}

package org.normebex.ui.Cells;

import android.graphics.drawable.Drawable;

import org.normebex.messenger.AndroidUtilities;

/** Places a drawable: left, top and right in pixels, the bottom sizeDp below y. */
public class DrawableBoundsHelper {

    public static void setBounds(float sizeDp, int y, Drawable drawable, int left, int top, int right) {
        drawable.setBounds(left, top, right, y + AndroidUtilities.dp(sizeDp));
    }
}

package org.normebex.messenger.browser;

import android.graphics.drawable.GradientDrawable;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

/** Shape helpers: paint a drawable with a theme colour and size its corners in dp. */
public class DrawableUtils {

    /** Fills the drawable with the key's colour and returns radiusDp in pixels. */
    public static float applyColorAndGetRadius(String colorKey, GradientDrawable drawable, float radiusDp) {
        drawable.setColor(Theme.getColor(colorKey));
        return AndroidUtilities.dp(radiusDp);
    }

    /** Fills the drawable with the key's colour and returns paddingDp in pixels. */
    public static int applyColorAndGetPadding(String colorKey, GradientDrawable drawable, int paddingDp) {
        drawable.setColor(Theme.getColor(colorKey));
        return AndroidUtilities.dp(paddingDp);
    }
}

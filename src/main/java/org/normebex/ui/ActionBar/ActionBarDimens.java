package org.normebex.ui.ActionBar;

import org.normebex.messenger.AndroidUtilities;

/** Sizes for laying out inside bars and rows. */
public class ActionBarDimens {

    /** The top of an item sizeDp tall placed in total: (total - size) / divisor. */
    public static int centeredTop(float sizeDp, int total, int divisor) {
        return (total - AndroidUtilities.dp(sizeDp)) / divisor;
    }
}

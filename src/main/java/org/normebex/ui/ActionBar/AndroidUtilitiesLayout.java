package org.normebex.ui.ActionBar;

import org.normebex.messenger.AndroidUtilities;

/** Layout arithmetic shared by the bars. */
public class AndroidUtilitiesLayout {

    /** What is left of total after a margin of marginDp and the used pixels. */
    public static int getAvailableWidth(float marginDp, int total, int used) {
        return total - AndroidUtilities.dp(marginDp) - used;
    }
}

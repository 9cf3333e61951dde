package org.normebex.ui.ActionBar;

import org.normebex.messenger.AndroidUtilities;

/** Layout sums for views placed under the action bar. */
public class ActionBarUtils {

    /**
     * The top margin of a view that sits below the action bar and the bars under it: the action
     * bar's top offset, the height of the bars (in dp) and the view's own top.
     */
    public static int computeTopMargin(int barsHeightDp, int topOffset, int top) {
        return topOffset + AndroidUtilities.dp(barsHeightDp) + top;
    }
}

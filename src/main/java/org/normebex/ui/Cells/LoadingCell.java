/*
 * Shows a 28dp spinner centred in a row whose height is fixed at height dp, 54 by default.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/** The row at the end of a list while more rows load: a spinner. */
public class LoadingCell extends FrameLayout {

    private final ProgressBar progressBar;
    /**
     * In dp; onMeasure converts it with AndroidUtilities.dp and forces the row to exactly that
     * height.
     */
    private int height = 54;

    public LoadingCell(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        progressBar = new ProgressBar(context);
        addView(progressBar, LayoutHelper.createFrame(28, 28, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(height), MeasureSpec.EXACTLY));
    }
}

package org.normebex.ui.Cells;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * some common UI layouts.
 */
public final class LayoutUtils {

    /**
     * add a text view to the layout and create the next one.
     *
     * @param bodyLayout  main layout
     * @param newText     new text view
     * @param layoutParam text layout param.
     * @param context     context
     * @return a new text view for the next entry.
     */
    public static TextView addTextView(
            LinearLayout bodyLayout,
            TextView newText,
            LinearLayout.LayoutParams layoutParam,
            Context context) {
        // newText is attached here. The returned view is not, and is meant to be filled and passed
        // to the next call.
        bodyLayout.addView(newText, layoutParam);
        return new TextView(context);
    }
}

/*
 * An indeterminate progress bar whose size and tint are set in code.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/** A small spinning wait indicator. */
public class EmptyFolderView extends ProgressBar {

    public EmptyFolderView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    /** Its width and height, in pixels. */
    public void setSize(int size) {
        // Before the view has layout params, plain ones are created. Otherwise the existing ones
        // are edited in place, and requestLayout is needed because changing their fields alone
        // doesn't trigger a new layout.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(size, size));
        } else {
            params.width = size;
            params.height = size;
            requestLayout();
        }
    }

    public void setColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}

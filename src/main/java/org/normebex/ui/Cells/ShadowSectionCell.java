package org.normebex.ui.Cells;

import android.content.Context;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

/** The gap between two sections of a list, in the grey of the window. */
public class ShadowSectionCell extends View {

    private int size = 12;

    public ShadowSectionCell(Context context) {
        this(context, 12);
    }

    public ShadowSectionCell(Context context, int sizeDp) {
        super(context);
        size = sizeDp;
        setBackgroundColor(Theme.getColor("windowBackgroundGray"));
    }

    /** The height in dp. */
    public void setSize(int sizeDp) {
        size = sizeDp;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(size), MeasureSpec.EXACTLY));
    }
}

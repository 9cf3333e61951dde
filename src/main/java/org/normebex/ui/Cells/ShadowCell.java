/*
 * A blank spacer whose height is a fixed number of pixels, 8 by default, with no dp conversion,
 * and whose width fills what the parent offers. setHeight changes that height and triggers a new
 * layout.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ShadowCell extends FrameLayout {

    int height;

    public ShadowCell(Context context) {
        this(context, 8);
    }

    public ShadowCell(Context context, int h) {
        super(context);
        height = h;
    }

    public ShadowCell setColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    public ShadowCell setHeight(int height) {
        this.height = height;
        // requestLayout makes onMeasure run again with the new height. Returns this so calls can
        // be chained.
        requestLayout();
        return this;
    }
}

/*
 * A single-line label with a fixed 48dp-plus-one-pixel height that can draw a one-pixel divider
 * along its bottom edge. The extra pixel from onMeasure is the row the divider uses.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

public class DividerTextView extends TextView {

    private boolean showDivider;

    public DividerTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
    }

    public void setShowDivider(boolean showDivider) {
        // This only stores the flag, with no invalidate, so the change shows on the next redraw.
        this.showDivider = showDivider;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDivider) {
            // Drawn at y = height - 1, the pixel added on top of the 48dp in onMeasure.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width takes the spec's size whatever its mode. The height is always 48dp plus 1px.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(48) + 1);
    }
}

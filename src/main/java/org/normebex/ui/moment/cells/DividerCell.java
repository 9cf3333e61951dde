/*
 * Draws a one-pixel-high horizontal line that spans the width given by the parent. Every instance
 * draws with the same static Paint, so a colour change made through one cell affects all of them.
 */
package org.normebex.ui.moment.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.BaseCell;

public class DividerCell extends BaseCell {

    /**
     * Shared by all instances and created by the first constructor call.
     */
    private static Paint dividerPaint;

    public DividerCell(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        // The theme colour is read only once, at first creation; later theme changes do not reach
        // the paint unless a colour setter is called.
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(Theme.getColor("divider"));
            dividerPaint.setStrokeWidth(1.0f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float startX = getPaddingLeft();
        float endX = getWidth() - getPaddingRight();
        // y = 0.5 centres the 1-pixel stroke in the 1-pixel-high view.
        canvas.drawLine(startX, 0.5f, endX, 0.5f, dividerPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height is always 1 pixel, whatever height spec the parent passes.
        setMeasuredDimension(width, 1);
    }

    public void setDividerColor(int color) {
        // The new colour applies to every DividerCell, but only this one is invalidated;
        // setPaintColor below changes the colour without invalidating any cell.
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setPaintColor(int color) {
        dividerPaint.setColor(color);
    }

}

/*
 * Lays out its children as a grid of equal squares, three to a row, filling each row left to
 * right. The constructor takes dp values, keeps the gaps in fields and turns the padding into the
 * view's own padding. Measuring and layout both get the cell side from the width through cellSize,
 * and both skip GONE children in the same way, so a hidden child leaves no hole.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.normebex.messenger.AndroidUtilities;

/**
 * The pictures of a moment being written: square cells, three a row, with the given gaps and
 * padding (dp), in the order they were added.
 */
public class MediaGridView extends ViewGroup {

    private static final int COLUMNS = 3;

    private final int horizontalSpacing;
    private final int verticalSpacing;

    public MediaGridView(Context context, int horizontalSpacing, int verticalSpacing, int horizontalPadding, int verticalPadding) {
        super(context);
        this.horizontalSpacing = AndroidUtilities.dp(horizontalSpacing);
        this.verticalSpacing = AndroidUtilities.dp(verticalSpacing);
        int h = AndroidUtilities.dp(horizontalPadding);
        int v = AndroidUtilities.dp(verticalPadding);
        setPadding(h, v, h, v);
    }

    /**
     * Splits the width left after padding and the two inner gaps between three columns, rounding
     * down: with 32 px padding a side and 8 px gaps, 1080 px gives (1080-64-16)/3 = 333. It is
     * never negative, so a view that is too narrow gets zero-size cells.
     */
    private int cellSize(int width) {
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - horizontalSpacing * (COLUMNS - 1)) / COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
            count++;
        }
        // Rounds up: 7 visible children make 3 rows, and none makes 0 rows, so the height is the
        // padding alone.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int height = getPaddingTop() + getPaddingBottom() + rows * cell + Math.max(0, rows - 1) * verticalSpacing;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // index counts only visible children, so the fourth one shown starts row two at column
            // zero.
            int x = getPaddingLeft() + (index % COLUMNS) * (cell + horizontalSpacing);
            int y = getPaddingTop() + (index / COLUMNS) * (cell + verticalSpacing);
            child.layout(x, y, x + cell, y + cell);
            index++;
        }
    }
}

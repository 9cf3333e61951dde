package org.normebex.ui.ActionBar;

import android.content.Context;
import android.graphics.Canvas;

import org.normebex.messenger.AndroidUtilities;

/** A row of a profile's popup menu: a popup item with its own colours and a divider under it. */
public class ActionBarMenu2 extends ActionBarMenuSubItem {

    private boolean needDivider = true;

    public ActionBarMenu2(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /** The text and icon colours (the delete rows are drawn in red). */
    public void setColors(int textColor, int iconColor) {
        setItemColor(textColor, iconColor);
    }

    public void setNeedDivider(boolean needDivider) {
        this.needDivider = needDivider;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needDivider && Theme.dividerPaint != null) {
            canvas.drawLine(AndroidUtilities.dp(18), getMeasuredHeight() - 1, getMeasuredWidth() - AndroidUtilities.dp(18),
                    getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}

/*
 * Draws a radio mark centred in the view: a ring stroked in the unchecked or checked colour and,
 * when checked, a filled disc of that colour inside it. Each setter stores its value and calls
 * invalidate, so the next onDraw uses it.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;

/** A radio mark: a ring, filled in the middle when checked. */
public class RadioButton extends View {

    private boolean checked;
    private int size = AndroidUtilities.dp(16);
    private int color = 0xff8e8e93;
    private int checkedColor = 0xff007ee5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadioButton(Context context) {
        super(context);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value, boolean animated) {
        checked = value;
        invalidate();
    }

    /** The size in pixels. */
    public void setSize(int value) {
        size = value;
        invalidate();
    }

    public void setColors(int color1, int color2) {
        color = color1;
        checkedColor = color2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius sits 1dp inside half the size so the 2dp stroke, which is centred on the
        // circle's line, stays within the size; e.g. size 16dp gives radius 7dp, with the stroke
        // running from 6dp to 8dp.
        float r = size / 2f - AndroidUtilities.dp(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setColor(checked ? checkedColor : color);
        canvas.drawCircle(cx, cy, r, paint);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            // The disc's radius is 4dp less than the ring's, and the ring's inner edge is 1dp
            // inside its radius, so a 3dp gap is left; with size 16dp the disc's radius is 3dp.
            canvas.drawCircle(cx, cy, r - AndroidUtilities.dp(4), paint);
        }
    }
}

/*
 * Draws a 22dp round check box: a filled circle with a check mark when checked, otherwise an
 * optional border ring. A tap calls setChecked(!checked, true), and setChecked returns early when
 * the value is unchanged. The listener therefore hears only real changes, whether they come from a
 * tap or from code.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

/** A round check box that toggles itself when tapped and says so to its listener. */
public class GeneralCheckBox extends View {

    public interface OnCheckedListener {
        void onChecked(boolean checked);
    }

    private boolean checked;
    private int fillColor;
    private int checkColor;
    private boolean drawBorder = true;
    private OnCheckedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GeneralCheckBox(Context context) {
        super(context);
        // Fill and check colours are read from the theme once here, while the border colour is
        // read on every draw.
        fillColor = Theme.getColor("checkbox");
        checkColor = Theme.getColor("checkboxCheck");
        setOnClickListener(v -> setChecked(!checked, true));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value) {
        setChecked(value, false);
    }

    public void setChecked(boolean value, boolean animated) {
        if (checked == value) {
            return;
        }
        checked = value;
        invalidate();
        if (listener != null) {
            listener.onChecked(value);
        }
    }

    public void setOnCheckedListener(OnCheckedListener value) {
        listener = value;
    }

    /**
     * Uses the same slot as setOnCheckedListener; setting either one replaces the other.
     */
    public void setOnCheckedChangeListener(OnCheckedListener value) {
        listener = value;
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setCheckColor(int color) {
        checkColor = color;
        invalidate();
    }

    public void setDrawBorder(boolean value) {
        drawBorder = value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 22dp unless the parent's spec is exact or allows less.
        int px = AndroidUtilities.dp(22);
        setMeasuredDimension(resolveSize(px, widthMeasureSpec), resolveSize(px, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Shrinking by 1dp keeps the 1.5dp stroke, half of which lies outside the circle, inside
        // the view.
        float r = Math.min(cx, cy) - AndroidUtilities.dp(1);
        paint.setStrokeWidth(AndroidUtilities.dp(1.5f));
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(checkColor);
            // The mark's two strokes scale with r: with r = 24 the mark runs from (cx-12, cy) to
            // (cx-3, cy+8) to (cx+12, cy-8).
            canvas.drawLine(cx - r / 2, cy, cx - r / 8, cy + r / 3, paint);
            canvas.drawLine(cx - r / 8, cy + r / 3, cx + r / 2, cy - r / 3, paint);
        } else if (drawBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Theme.getColor("checkboxDisabled"));
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}

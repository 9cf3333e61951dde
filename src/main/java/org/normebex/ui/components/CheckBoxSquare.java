/*
 * Draws a square check box that is 18 dp by default. Unchecked, it is a rounded outline. Checked,
 * it is a filled rounded square with a tick. Dialog boxes take their fill and outline colours from
 * the dialog theme keys, but the tick colour is the same for both kinds.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

/** A square check box with a tick; dialog colours when made for a dialog. */
public class CheckBoxSquare extends View {

    private boolean checked;
    private final boolean isDialog;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CheckBoxSquare(Context context) {
        this(context, false);
    }

    public CheckBoxSquare(Context context, boolean dialog) {
        super(context);
        isDialog = dialog;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value, boolean animated) {
        checked = value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed at 18 dp unless the parent's measure spec says otherwise.
        int px = AndroidUtilities.dp(18);
        setMeasuredDimension(resolveSize(px, widthMeasureSpec), resolveSize(px, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 1 dp inset is half the 2 dp stroke width, so the outline lies just inside the view's
        // bounds.
        float inset = AndroidUtilities.dp(1);
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        // Four keys are possible, picked by checked and by isDialog; the tick below uses one key
        // for both kinds.
        paint.setColor(Theme.getColor(checked ? (isDialog ? "dialogCheckboxSquareBackground" : "checkboxSquareBackground")
                : (isDialog ? "dialogCheckboxSquareUnchecked" : "checkboxSquareUnchecked")));
        canvas.drawRoundRect(rect, AndroidUtilities.dp(2), AndroidUtilities.dp(2), paint);
        if (checked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Theme.getColor("checkboxSquareCheck"));
            float w = getWidth();
            float h = getHeight();
            // The tick's points are fractions of the view's width and height, so it scales with
            // the box.
            canvas.drawLine(w * 0.25f, h * 0.5f, w * 0.43f, h * 0.68f, paint);
            canvas.drawLine(w * 0.43f, h * 0.68f, w * 0.75f, h * 0.32f, paint);
        }
    }
}

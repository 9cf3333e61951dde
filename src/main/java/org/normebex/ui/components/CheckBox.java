/*
 * Draws a round check box sized in dp. Unchecked, it is an outlined ring in the disabled colour.
 * Checked, it is a filled disc in the background colour with a tick, or with a 1-based number, in
 * the check colour. Every setter that changes the look calls invalidate, and the change appears on
 * the next draw without any animation.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

/** A round check mark: a filled circle with a tick, or with a number when counting picks. */
public class CheckBox extends View {

    private boolean checked;
    /**
     * A value of -1 means the tick is drawn; 0 or more draws that number plus one.
     */
    private int number = -1;
    /**
     * This is held in dp and only converted to pixels in onMeasure.
     */
    private int size;
    private int backgroundColor;
    private int checkColor;
    private boolean drawBackground = true;
    private boolean hasBorder = true;
    private int checkOffset;
    private int type;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Always builds a 22 dp box with the theme's default colours.
     */
    public CheckBox(Context context, int resId) {
        this(context, 22, null);
    }

    public CheckBox(Context context, int sizeDp, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        size = sizeDp;
        backgroundColor = Theme.getColor("checkbox");
        // The colours are read from the theme once, here. After a theme change they stay as they
        // were until setColor or setKeys is called.
        checkColor = Theme.getColor("checkboxCheck");
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value, boolean animated) {
        setChecked(-1, value, animated);
    }

    /** num above -1 shows that number (plus one) instead of the tick. */
    public void setChecked(int num, boolean value, boolean animated) {
        number = num;
        checked = value;
        invalidate();
    }

    public void setNumber(int num) {
        number = num;
        invalidate();
    }

    public void setColor(int background, int check) {
        backgroundColor = background;
        checkColor = check;
        invalidate();
    }

    /**
     * A null key leaves that colour unchanged.
     */
    public void setKeys(String background, String background2, String check) {
        if (background != null) {
            backgroundColor = Theme.getColor(background);
        }
        if (check != null) {
            checkColor = Theme.getColor(check);
        }
        invalidate();
    }

    public void setDrawBackground(boolean value) {
        drawBackground = value;
    }

    public void setHasBorder(boolean value) {
        hasBorder = value;
    }

    public void setSize(int sizeDp) {
        size = sizeDp;
        requestLayout();
    }

    public void setCheckOffset(int offset) {
        checkOffset = offset;
    }

    public void setType(int value) {
        type = value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int px = AndroidUtilities.dp(size);
        // The wanted size is dp(size), for example 44 px for 22 dp at density 2. resolveSize then
        // lets an exact or smaller parent spec override it.
        setMeasuredDimension(resolveSize(px, widthMeasureSpec), resolveSize(px, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is pulled in by 1 dp so the 1.5 dp outline stroke is not clipped at the
        // view's edge.
        float r = Math.min(cx, cy) - AndroidUtilities.dp(1);
        // The ring or disc is only drawn when at least one of these flags is set. With both off, a
        // checked box shows only the tick or number.
        if (hasBorder || drawBackground) {
            paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(AndroidUtilities.dp(1.5f));
            paint.setColor(checked ? backgroundColor : Theme.getColor("checkboxDisabled"));
            canvas.drawCircle(cx, cy, r, paint);
        }
        if (!checked) {
            return;
        }
        paint.setColor(checkColor);
        if (number >= 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(r);
            paint.setTextAlign(Paint.Align.CENTER);
            // Since ascent is negative, subtracting half of (descent + ascent) moves the baseline
            // down so the glyphs are vertically centred on cy. For example, number 0 is shown as
            // "1".
            canvas.drawText(String.valueOf(number + 1), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AndroidUtilities.dp(2));
            // The tick is two strokes whose points are fractions of the radius: one runs down from
            // the left to below the centre, the other runs up to the right.
            canvas.drawLine(cx - r / 2, cy, cx - r / 8, cy + r / 3, paint);
            canvas.drawLine(cx - r / 8, cy + r / 3, cx + r / 2, cy - r / 3, paint);
        }
    }

    /** The view that draws the box: this one. */
    public CheckBox getCheckBoxView() {
        return this;
    }
}

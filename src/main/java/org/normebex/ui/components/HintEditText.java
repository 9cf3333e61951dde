package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A text field with a pattern hint, such as a country's phone format "000 0000": the part of the
 * pattern past what was typed is drawn after the text in the hint colour, so the grouping shows
 * while a number is entered.
 */
public class HintEditText extends EditTextBoldCursor {

    private String hintText;
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HintEditText(Context context) {
        super(context);
    }

    public HintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String value) {
        hintText = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int typed = length();
        if (hintText == null || typed >= hintText.length()) {
            return;
        }
        hintPaint.setTextSize(getTextSize());
        hintPaint.setColor(getCurrentHintTextColor());
        float x = getPaddingLeft() + getPaint().measureText(getText().toString());
        canvas.drawText(hintText.substring(typed), x, getBaseline(), hintPaint);
    }
}

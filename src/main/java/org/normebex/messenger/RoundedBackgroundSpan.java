/*
 * Paints a span's text over a rounded rectangle of one fixed colour, spanning the text's measured
 * width and the line's full height.
 */
package org.normebex.messenger;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/** Draws its text on a rounded rectangle of the given colour, as a label. */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final float radius;
    private final int color;
    /**
     * Reused by every draw call, so drawing allocates no rectangle.
     */
    private final RectF rect = new RectF();

    public RoundedBackgroundSpan(float radius, int color) {
        this.radius = radius;
        this.color = color;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Rounds the measured width, so 37.6 px reserves 38.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared, so its colour is saved and restored before the text is drawn.
        int textColor = paint.getColor();
        rect.set(x, top, x + paint.measureText(text, start, end), bottom);
        paint.setColor(color);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }
}

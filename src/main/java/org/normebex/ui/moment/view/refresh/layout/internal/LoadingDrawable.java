/*
 * Draws twelve spokes around the centre of the bounds with rising opacity and turns the whole set
 * one spoke per tick. An endless linear animator counts 0 to 12 each second. Every update stores
 * the step and asks for a redraw, and draw rotates the canvas by step times 30 degrees before
 * laying out the spokes.
 */
package org.normebex.ui.moment.view.refresh.layout.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/** A spinner: twelve spokes round the centre, fading from the leading one, turning while started. */
public class LoadingDrawable extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    private static final int SPOKES = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofInt(0, SPOKES);
    private int step;

    public LoadingDrawable() {
        paint.setColor(0xff999999);
        paint.setStrokeCap(Paint.Cap.ROUND);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator can land on 12 itself at the end of a cycle; the modulo maps it to 0, the
        // same angle.
        step = (int) animation.getAnimatedValue() % SPOKES;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        // Example: a 48 px square gives a 4 px stroke and spokes from 12 to 22 px out from the
        // centre, with round caps reaching 24 px, the edge.
        paint.setStrokeWidth(size / 12f);
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        int alpha = paint.getAlpha();
        canvas.save();
        canvas.rotate(step * 360f / SPOKES, cx, cy);
        for (int i = 0; i < SPOKES; i++) {
            // Spoke i gets i+1 twelfths of the set alpha: with 255, spoke 0 gets 21 and spoke 11
            // the full 255.
            paint.setAlpha(alpha * (i + 1) / SPOKES);
            canvas.drawLine(cx, cy - size / 4f, cx, cy - size / 2f + size / 24f, paint);
            canvas.rotate(360f / SPOKES, cx, cy);
        }
        canvas.restore();
        // The loop changed the paint's alpha, so the value from setAlpha is put back for the next
        // frame.
        paint.setAlpha(alpha);
    }

    @Override
    public void start() {
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // Cancelling leaves step where it was, so a stopped spinner still draws at its last angle.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a back arrow that morphs into a cross as currentRotation goes from 0 to 1. setRotation
 * sets the value at once or animates it over 200 ms. draw turns the value into a progress, blends
 * color towards rotatedColor by it, turns the canvas by up to 135 degrees and pulls the arrow-head
 * strokes in to the centre.
 */
package org.normebex.ui.ActionBar;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.normebex.messenger.AndroidUtilities;

/**
 * A back arrow that turns into a close cross as its rotation goes from 0 to 1 (or the other way
 * round with alwaysClose).
 */
public class BackDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean alwaysClose;
    private float currentRotation;
    private int color = 0xffffffff;
    private int rotatedColor = 0xff757575;
    private ValueAnimator animator;

    public BackDrawable(boolean close) {
        alwaysClose = close;
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int value) {
        color = value;
        invalidateSelf();
    }

    public void setRotatedColor(int value) {
        rotatedColor = value;
        invalidateSelf();
    }

    public float getRotation() {
        return currentRotation;
    }

    /**
     * Any running animation is cancelled first, so a new call is never overwritten by the old
     * animator's updates; the animated path starts from wherever currentRotation stands now.
     */
    public void setRotation(float rotation, boolean animated) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animated) {
            currentRotation = rotation;
            invalidateSelf();
            return;
        }
        animator = ValueAnimator.ofFloat(currentRotation, rotation);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            currentRotation = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // With alwaysClose the mapping is reversed: rotation 0 draws the cross and 1 draws the
        // arrow.
        float progress = alwaysClose ? 1f - currentRotation : currentRotation;
        // The alpha uses >>> so the top byte comes out as 0..255 rather than as a negative number.
        int r1 = (color >> 16) & 0xff, g1 = (color >> 8) & 0xff, b1 = color & 0xff, a1 = color >>> 24;
        int r2 = (rotatedColor >> 16) & 0xff, g2 = (rotatedColor >> 8) & 0xff, b2 = rotatedColor & 0xff, a2 = rotatedColor >>> 24;
        // Each channel is blended linearly; for example, red 255 towards 117 at progress 0.5 gives
        // 255 + (117 - 255) * 0.5 = 186.
        paint.setColor(((int) (a1 + (a2 - a1) * progress) << 24) | ((int) (r1 + (r2 - r1) * progress) << 16)
                | ((int) (g1 + (g2 - g1) * progress) << 8) | (int) (b1 + (b2 - b1) * progress));
        float cx = getBounds().centerX();
        float cy = getBounds().centerY();
        float half = AndroidUtilities.dp(8);
        canvas.save();
        canvas.translate(cx, cy);
        canvas.rotate(progress * 135);
        canvas.drawLine(-half, 0, half, 0, paint);
        // At progress 0 tip equals half, so the strokes form an arrow head at the left end. At 1
        // tip is 0, so they join into a vertical bar that crosses the horizontal one.
        float tip = half * (1f - progress);
        canvas.drawLine(-tip, 0, 0, -half, paint);
        canvas.drawLine(-tip, 0, 0, half, paint);
        canvas.restore();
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

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(24);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(24);
    }
}

/*
 * Draws expanding, fading circles behind its children while an animator runs. startRippleAnimation
 * creates one endless, 3-second, linear 0..1 animator whose updates store progress and redraw.
 * stopRippleAnimation cancels and drops it, and onDraw draws no rings without it. Detaching
 * cancels the animator but keeps it, so attaching again restarts it.
 */
package org.normebex.ui.moment.componets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * The record button's background: while started, three rings grow from the centre to the edge and
 * fade, one after another, until stopped.
 */
public class RippleBackground extends FrameLayout {

    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this call no rings are drawn.
        setWillNotDraw(false);
        paint.setColor(0xff5a8de0);
    }

    public void startRippleAnimation() {
        // A second start does nothing while an animator exists, including after a detach has
        // cancelled it.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // Each ring is a third of a cycle behind the one before. At progress 0.5 the rings sit
            // at 0.5, 0.83 and 0.17 of the largest radius, which is half the shorter side. Alpha
            // falls from 153 at the centre to 0 at the edge; at 0.5 it is 76.
            float p = (progress + i / (float) RINGS) % 1f;
            paint.setAlpha((int) (255 * (1f - p) * 0.6f));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * p, paint);
        }
    }
}

/*
 * Draws an 84 dp round camera shutter that grows slightly while pressed and turns touch gestures
 * into delegate events. A touch down schedules a long-press check after DELAY_MS and scales the
 * view up. A release inside the bounds calls shutterReleased unless the long-press check cleared
 * longPressTriggered, and dragging out while recording cancels. The white fill's opacity follows
 * the current scaleX, and in RECORDING state a red circle grows with progress, which onDraw
 * advances frame by frame from startTime and elapsed.
 */
package org.normebex.ui.components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.Cells.DrawableBoundsHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ShutterButton extends View {

    /**
     * Set when an animated state change begins; onDraw measures each frame's step from it.
     */
    private long startTime;
    private static final int DELAY_MS = 800;


    private Paint fillPaint;
    private Paint recordingPaint;

    private Drawable buttonDrawable;

    private boolean pressed;
    /**
     * Animated milliseconds so far, capped at 120 in onDraw.
     */
    private long elapsed;

    private ShutterState state;
    /**
     * Size factor from 0 to 1 for the red recording circle; setState jumps it straight to the end
     * value when not animated.
     */
    private float progress;

    private DecelerateInterpolator interpolator = new DecelerateInterpolator();
    /**
     * Set on each touch down; when it is still true at a release inside the view, the release is
     * reported.
     */
    private boolean longPressTriggered;

    public enum ShutterState {
        DEFAULT, RECORDING;
    }

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the flag only when a delegate declines the long press, so the coming release
            // is not reported; with no delegate, or one returning true, the release still fires
            // shutterReleased.
            if (delegate != null && !delegate.shutterLongPressed()) {
                longPressTriggered = false;
            }
        }
    };

    private ShutterButtonDelegate delegate;

    public interface ShutterButtonDelegate {
        void shutterReleased();
        void shutterCancel();
        boolean shutterLongPressed();
    }

    public ShutterButton(Context context) {
        super(context);
        initPaints();
    }

    public ShutterButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ShutterButtonDelegate getDelegate() {
        return delegate;
    }

    public ShutterState getState() {
        return state;
    }

    private void initPaints() {
        buttonDrawable = getResources().getDrawable(R.drawable.camera_btn);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xffffffff);

        recordingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        recordingPaint.setStyle(Paint.Style.FILL);
        recordingPaint.setColor(0xffcd4747);

        state = ShutterState.DEFAULT;
    }

    /**
     * Scales to 1.06 on press, and back to 1 on release after 40 ms, each over 120 ms; onDraw maps
     * this scale range to the fill's opacity.
     */
    private void animateScale(boolean pressed) {
        AnimatorSet set = new AnimatorSet();
        if (pressed) {
            set.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1.06f), ObjectAnimator.ofFloat(this, "scaleY", 1.06f));
        } else {
            set.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1f), ObjectAnimator.ofFloat(this, "scaleY", 1f));
            set.setStartDelay(40);
        }
        set.setDuration(120);
        set.setInterpolator(interpolator);
        set.start();
    }

    public void setDelegate(ShutterButtonDelegate shutterButtonDelegate) {
        delegate = shutterButtonDelegate;
    }

    /**
     * Animated changes restart the timer and let onDraw grow progress when entering RECORDING,
     * while leaving RECORDING drops progress to 0 at once.
     */
    public void setState(ShutterState value, boolean animated) {
        if (state != value) {
            state = value;

            if (animated) {
                startTime = System.currentTimeMillis();
                elapsed = 0;
                if (state != ShutterState.RECORDING) {
                    progress = 0f;
                }
            } else {
                if (value == ShutterState.RECORDING) {
                    progress = 1f;
                } else {
                    progress = 0f;
                }
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getMeasuredWidth() / 2;
        int y = getMeasuredHeight() / 2;

        DrawableBoundsHelper.setBounds(36.0f, y, buttonDrawable, x - AndroidUtilities.dp(36.0f), y - AndroidUtilities.dp(36.0f), x + AndroidUtilities.dp(36));
        buttonDrawable.draw(canvas);

        if (pressed || getScaleX() != 1.0f) {
            // Maps scaleX from the range 1 to 1.06 onto 0 to 1: at 1.03 scale is 0.5 and the fill
            // alpha is 127.
            float scale = (getScaleX() - 1f) / 0.06f;
            fillPaint.setAlpha((int) (255 * scale));
            canvas.drawCircle(x, y, AndroidUtilities.dp(26), fillPaint);
            if (state == ShutterState.RECORDING) {
                if (progress != 1) {
                    long newTime = System.currentTimeMillis();
                    // dt is taken from startTime, which only setState sets, so after the first 17
                    // ms each frame adds the full 17 ms cap; elapsed reaches 120 after about eight
                    // frames and progress reaches 1.
                    long dt = Math.abs(newTime - startTime);
                    if (dt > 17) {
                        dt = 17;
                    }
                    elapsed += dt;
                    if (elapsed > 120) {
                        elapsed = 120;
                    }
                    progress = interpolator.getInterpolation(elapsed / 120f);
                    // Requests the next frame until progress reaches 1.
                    invalidate();
                }
                canvas.drawCircle(x, y, AndroidUtilities.dp(26) * scale * progress, recordingPaint);
            } else {
                if (progress != 0) {
                    canvas.drawCircle(x, y, AndroidUtilities.dp(26) * scale, recordingPaint);
                }
            }
        } else {
            // Once both the press and its scale animation are over, progress is reset so the
            // recording circle starts from zero next time.
            if (progress != 0) progress = 0;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Ignores the parent's measure specs; the view is always 84 dp square.
        setMeasuredDimension(AndroidUtilities.dp(84), AndroidUtilities.dp(84));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The long-press check runs after DELAY_MS unless a release, a cancel or a drag
                // outside removes it first.
                AndroidUtilities.runOnUIThread(longPressRunnable, DELAY_MS);
                pressed = true;
                longPressTriggered = true;
                animateScale(true);
                break;
            case MotionEvent.ACTION_UP:
                animateScale(false);
                AndroidUtilities.cancelRunOnUIThread(longPressRunnable);
                // Only a release within the measured bounds counts, and the delegate must be set
                // before a release reaches here.
                if (longPressTriggered && x >= 0 && y >= 0 && x <= getMeasuredWidth() && y <= getMeasuredHeight()) {
                    delegate.shutterReleased();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds stops the long-press check; a recording shutter is also
                // shrunk, cancelled and returned to DEFAULT.
                if (x < 0 || y < 0 || x > getMeasuredWidth() || y > getMeasuredHeight()) {
                    AndroidUtilities.cancelRunOnUIThread(longPressRunnable);
                    if (state == ShutterState.RECORDING) {
                        animateScale(false);
                        delegate.shutterCancel();
                        setState(ShutterState.DEFAULT, true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                animateScale(false);
                AndroidUtilities.cancelRunOnUIThread(longPressRunnable);
                pressed = false;
                break;
        }
        // Every event is consumed, so this view keeps receiving the whole gesture.
        return true;
    }

    @Override
    public void setScaleX(float scaleX) {
        // The scaleX animators go through this setter, so the redraw lets onDraw update the fill
        // opacity at each step.
        super.setScaleX(scaleX);
        invalidate();
    }
}

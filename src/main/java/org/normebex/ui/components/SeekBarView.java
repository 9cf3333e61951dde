/*
 * A slider whose progress runs from 0 to 1 and is set by touch: a press anywhere on it moves the
 * thumb under the finger, moves drag it, and lifting or cancelling ends the drag. When change
 * reporting is on, the delegate hears the progress on every touch event; otherwise it hears it
 * only when the drag ends. The thumb is drawn larger while it is pressed.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;

/** A horizontal slider from 0 to 1: a track, the part up to the thumb in the progress colour, and a round thumb to drag. */
public class SeekBarView extends View {

    public interface SeekBarViewDelegate {
        void onProgressChanged(float progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = 0xffd6d6d6;
    private int progressColor = 0xff007ee5;
    /**
     * Both sizes are pixels. The pressed size also sets how far the track is inset at each end, so
     * the track keeps its length when the thumb grows.
     */
    private int thumbSize = AndroidUtilities.dp(16);
    private int thumbSizeIdle = AndroidUtilities.dp(12);
    private float progress;
    private boolean pressed;
    private boolean reportChanges;
    private SeekBarViewDelegate delegate;

    public SeekBarView(Context context) {
        super(context);
    }

    public void setColors(int background, int progress) {
        backgroundColor = background;
        progressColor = progress;
        invalidate();
    }

    /** The thumb's size in dp while it is dragged and while it is not. */
    public void setSize(float pressedSize, float idleSize) {
        thumbSize = AndroidUtilities.dp(pressedSize);
        thumbSizeIdle = AndroidUtilities.dp(idleSize);
        invalidate();
    }

    /** With true the delegate hears every move of the thumb, else only where it is let go. */
    public void setReportChanges(boolean value) {
        reportChanges = value;
    }

    public void setDelegate(SeekBarViewDelegate value) {
        delegate = value;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Maps a touch x to a progress along the track between the two extreme thumb centres; e.g.
     * width 216 and thumb 16 give a 200-pixel track, so x 108 gives (108 - 8) / 200 = 0.5. It
     * returns 0 when the view is no wider than the thumb, which also avoids dividing by zero.
     */
    private float progressAt(float x) {
        int track = getMeasuredWidth() - thumbSize;
        if (track <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, (x - thumbSize / 2f) / track));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = true;
            // Keeps a scrolling parent from taking over the gesture once the drag has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Events of a gesture that did not begin with a press here are refused.
        if (!pressed) {
            return false;
        }
        // The up or cancel event also moves the thumb, so the value reported at the end is where
        // the finger was last.
        progress = progressAt(event.getX());
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (end) {
            pressed = false;
        }
        // With reporting off, the delegate is called once per drag, on the up or cancel event.
        if (delegate != null && (reportChanges || end)) {
            delegate.onProgressChanged(progress);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getMeasuredHeight() / 2f;
        float left = thumbSize / 2f;
        float right = getMeasuredWidth() - thumbSize / 2f;
        // Uses the same track ends as progressAt, so a thumb placed by touch is drawn under the
        // finger that placed it.
        float x = left + (right - left) * progress;
        float half = AndroidUtilities.dp(1);
        paint.setColor(backgroundColor);
        canvas.drawRect(left, cy - half, right, cy + half, paint);
        paint.setColor(progressColor);
        canvas.drawRect(left, cy - half, x, cy + half, paint);
        canvas.drawCircle(x, cy, (pressed ? thumbSize : thumbSizeIdle) / 2f, paint);
    }
}

package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.normebex.messenger.AndroidUtilities;

/**
 * A seek bar that its host view draws and feeds touches to: a thin track in the inner colour, the
 * played part in the outer colour and a round thumb in the selected colour (-1: the outer one).
 * A touch on the thumb drags it; the delegate hears the place where it is let go.
 */
public class ProgressBarView {

    public interface SeekBarDelegate {
        void onSeekBarDrag(float progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbSize = AndroidUtilities.dp(14);
    private final int trackHeight = AndroidUtilities.dp(2);
    private int innerColor;
    private int outerColor;
    private int selectedColor;
    private SeekBarDelegate delegate;
    private int width;
    private int height;
    private int thumbX;
    private boolean pressed;
    private float pressOffset;

    public ProgressBarView(Context context) {
    }

    public void setColors(int inner, int outer, int selected) {
        innerColor = inner;
        outerColor = outer;
        selectedColor = selected;
    }

    public void setDelegate(SeekBarDelegate seekBarDelegate) {
        delegate = seekBarDelegate;
    }

    /** progress from 0 to 1, clamped; ignored while the thumb is dragged. */
    public void setProgress(float progress) {
        if (pressed) {
            return;
        }
        thumbX = (int) Math.ceil((width - thumbSize) * Math.max(0f, Math.min(1f, progress)));
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /** Takes a touch at x, y of the bar's own space; true while it belongs to the bar. */
    public boolean onTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            int slop = (height - thumbSize) / 2;
            if (x >= thumbX - slop && x <= thumbX + thumbSize + slop && y >= 0 && y <= height) {
                pressed = true;
                pressOffset = x - thumbX;
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pressed) {
                if (action == MotionEvent.ACTION_UP && delegate != null && width > thumbSize) {
                    delegate.onSeekBarDrag((float) thumbX / (width - thumbSize));
                }
                pressed = false;
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE && pressed) {
            thumbX = (int) Math.max(0, Math.min(width - thumbSize, x - pressOffset));
            return true;
        }
        return false;
    }

    public void draw(Canvas canvas) {
        int top = (height - trackHeight) / 2;
        paint.setColor(innerColor);
        canvas.drawRect(thumbSize / 2f, top, width - thumbSize / 2f, top + trackHeight, paint);
        paint.setColor(outerColor);
        canvas.drawRect(thumbSize / 2f, top, thumbX + thumbSize / 2f, top + trackHeight, paint);
        paint.setColor(selectedColor == -1 ? outerColor : selectedColor);
        canvas.drawCircle(thumbX + thumbSize / 2f, height / 2f, (pressed ? thumbSize : thumbSize * 0.8f) / 2f, paint);
    }
}

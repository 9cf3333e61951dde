package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;

/**
 * The camera's shutter: a tap takes a picture, holding it records a video until it is let go. While
 * recording it turns red and a ring shows the part of the longest video used up.
 */
public class RecordButton extends View {

    public enum RecordState {
        DEFAULT,
        RECORDING
    }

    public interface RecordListener {
        /** A long press began; false when no recording could start. */
        boolean onRecordStart();

        /** The button was let go: ends a recording, else takes a picture. */
        void onRecordEnd();

        /** The press was taken away (the finger left the window) during a recording. */
        void onCaptureCancelled();
    }

    /** How long a press lasts before it records instead of taking a picture. */
    private static final int LONG_PRESS_MS = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private RecordListener recordListener;
    private RecordState state = RecordState.DEFAULT;
    private float progress;
    private boolean pressedDown;
    private final Runnable longPress = () -> {
        if (pressedDown && recordListener != null) {
            recordListener.onRecordStart();
        }
    };

    public RecordButton(Context context) {
        super(context);
    }

    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    public RecordListener getRecordListener() {
        return recordListener;
    }

    public RecordState getState() {
        return state;
    }

    public void setState(RecordState value, boolean animated) {
        state = value;
        if (value == RecordState.DEFAULT) {
            progress = 0;
        }
        invalidate();
    }

    /** The ring shows seconds out of maxSeconds; with no limit (-1) it stays empty. */
    public void updateRecordTime(int seconds, int maxSeconds) {
        progress = maxSeconds > 0 ? Math.min(1f, seconds / (float) maxSeconds) : 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordListener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedDown = true;
                AndroidUtilities.runOnUIThreadDelayed(longPress, LONG_PRESS_MS);
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedDown) {
                    pressedDown = false;
                    AndroidUtilities.cancelRunOnUIThread(longPress);
                    recordListener.onRecordEnd();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedDown = false;
                AndroidUtilities.cancelRunOnUIThread(longPress);
                if (state == RecordState.RECORDING) {
                    recordListener.onCaptureCancelled();
                }
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - AndroidUtilities.dp(4);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dp(4));
        paint.setColor(0xffffffff);
        canvas.drawCircle(cx, cy, radius, paint);
        if (progress > 0) {
            paint.setColor(0xff2ea7e0);
            ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(ring, -90, 360 * progress, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(state == RecordState.RECORDING ? 0xffe53935 : 0xffffffff);
        canvas.drawCircle(cx, cy, radius - AndroidUtilities.dp(state == RecordState.RECORDING ? 14 : 8), paint);
    }
}

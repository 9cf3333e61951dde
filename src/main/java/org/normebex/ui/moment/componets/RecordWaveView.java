/*
 * Draws a scrolling bar graph of the recording level. setAmplitude pushes each value into a fixed
 * history of 40 levels and redraws. onDraw spreads those levels evenly across the width, mirrored
 * around the vertical middle.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;

/**
 * The live level of a voice recording: a row of bars whose height follows the last amplitude
 * (0..1), the newest on the right.
 */
public class RecordWaveView extends View {

    private static final int BARS = 40;

    private final float[] levels = new float[BARS];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecordWaveView(Context context) {
        this(context, null);
    }

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff3d8ef7);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Adds one level; 0 flattens the whole wave. */
    public void setAmplitude(float amplitude) {
        if (amplitude <= 0) {
            java.util.Arrays.fill(levels, 0);
        } else {
            // Shifts every level one slot left, dropping the oldest, then stores the new one,
            // capped at 1, in the last slot.
            System.arraycopy(levels, 1, levels, 0, BARS - 1);
            levels[BARS - 1] = Math.min(1f, amplitude);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) BARS;
        float mid = getHeight() / 2f;
        float min = AndroidUtilities.dp(1);
        for (int i = 0; i < BARS; i++) {
            // Half a bar's length is its level times half the height, never less than 1 dp, so
            // silence still shows dots. Each bar is centred in its slot: 400 px gives 10 px slots
            // at x = 5, 15 and so on.
            float half = Math.max(min, levels[i] * mid);
            float x = step * i + step / 2;
            canvas.drawLine(x, mid - half, x, mid + half, paint);
        }
    }
}

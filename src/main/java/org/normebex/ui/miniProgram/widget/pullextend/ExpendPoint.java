package org.normebex.ui.miniProgram.widget.pullextend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;

/**
 * The dots a pull-down header shows while it is pulled: one dot at the start, splitting into three
 * as the pull reaches its collapse distance (percent 0..1).
 */
public class ExpendPoint extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percent;

    public ExpendPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffb0b0b0);
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0, Math.min(1, percent));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(12), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = AndroidUtilities.dp(3) * (1.5f - percent / 2);
        canvas.drawCircle(cx, cy, radius, paint);
        if (percent > 0.5f) {
            // The side dots move out from the middle one.
            float shift = AndroidUtilities.dp(12) * (percent - 0.5f) * 2;
            canvas.drawCircle(cx - shift, cy, radius, paint);
            canvas.drawCircle(cx + shift, cy, radius, paint);
        }
    }
}

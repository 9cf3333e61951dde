/*
 * Draws a small spinner: a full ring in the outer colour and a quarter arc in the inner colour.
 * The arc turns by an angle that advances with elapsed time on each draw. Every draw asks for
 * another draw, so the spinner keeps itself animating while it is visible. The colour keys are
 * built from colorType once; updateColors reads them from the theme again.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

/**
 * A small spinning progress ring: a full circle in the outer colour and an arc in the inner colour
 * that turns while the view is visible. colorType picks the theme's pair
 * (contextProgressInner{n} / contextProgressOuter{n}).
 */
public class ContextProgressView extends View {

    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final String innerKey;
    private final String outerKey;
    private int angle;
    private long lastUpdateTime;

    public ContextProgressView(Context context, int colorType) {
        super(context);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeCap(Paint.Cap.ROUND);
        innerPaint.setStrokeWidth(AndroidUtilities.dp(2));
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(AndroidUtilities.dp(2));
        innerKey = "contextProgressInner" + colorType;
        outerKey = "contextProgressOuter" + colorType;
        updateColors();
    }

    public void updateColors() {
        innerPaint.setColor(Theme.getColor(innerKey));
        outerPaint.setColor(Theme.getColor(outerKey));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // The step is clamped to 0 to 17 ms. This makes the first draw (when lastUpdateTime is 0)
        // and any draw after a pause advance by at most one frame's worth.
        long dt = Math.min(17, Math.max(0, now - lastUpdateTime));
        lastUpdateTime = now;
        // This is integer math. A 17 ms step gives 360 * 17 / 1000 = 6 degrees, so a full turn
        // takes about 60 steps.
        angle = (int) ((angle + 360 * dt / 1000) % 360);
        // These are the top-left corner of an 18 dp square centred in the view, which bounds the
        // arc.
        int x = getMeasuredWidth() / 2 - AndroidUtilities.dp(9);
        int y = getMeasuredHeight() / 2 - AndroidUtilities.dp(9);
        rect.set(x, y, x + AndroidUtilities.dp(18), y + AndroidUtilities.dp(18));
        canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, AndroidUtilities.dp(9), outerPaint);
        // A 90 degree arc starts at the top (-90) and is rotated by the current angle.
        canvas.drawArc(rect, -90 + angle, 90, false, innerPaint);
        // Requesting the next frame from inside onDraw keeps the spinner moving. When the view is
        // not visible, the early return above skips this call, so the loop stops until something
        // invalidates the view again.
        invalidate();
    }
}

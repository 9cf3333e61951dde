/*
 * Draws a white filled circle with a thin light grey outline across the width of a plain view. The
 * size is read from the view on every draw, so the circle follows whatever size layout gives the
 * view.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

public class CircleWrapView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Start at 66 but are overwritten by the view's measured size at the start of each onDraw.
     */
    private int width = 66, height = 66;
    private static final String TAG = "CicleWrapView";

    public CircleWrapView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xffe6e6e6);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        Log.d(TAG, "onDraw: " + width + " " + height);
        // Centre and radius use integer halves, and the radius comes from the width alone: a 67 px
        // wide view gets centre x 33 and radius 33, and a view shorter than it is wide cuts the
        // circle off at top and bottom. The fill is drawn first so the outline is painted over its
        // edge.
        canvas.drawCircle(width / 2, height / 2, width / 2, fillPaint);
        canvas.drawCircle(width / 2, height / 2, width / 2, strokePaint);
    }

}

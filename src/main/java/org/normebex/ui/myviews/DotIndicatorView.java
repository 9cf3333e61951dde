/*
 * Draws a row of evenly spaced circles in one color and moves a highlight across them. A Runnable
 * reposts itself every 300 ms, advances currentIndex and asks for a redraw. onDraw paints the dot
 * at that index fully opaque and the rest at alpha 125. The first draw only starts that ticker,
 * and onMeasure sizes the view exactly to the dots plus padding.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;

public class DotIndicatorView extends View {

    private int dotColor = Color.GRAY;
    private int dotCount;
    private int dotRadius;
    private int spacing;
    private Paint paint;
    private int currentIndex;
    private Runnable ticker;

    public DotIndicatorView(Context context) {
        super(context);
        dotRadius = AndroidUtilities.dp(5);
        dotCount = 3;
        spacing = dotRadius;
        // -1 marks that the ticker has not started yet; onDraw checks for it once.
        currentIndex = -1;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(dotColor);
        ticker = new Runnable() {
            @Override
            public void run() {
                // highlight the next dot every 300 ms
                invalidate();
                currentIndex++;
                // The modulus is dotCount + 1, so with 3 dots the index cycles 0, 1, 2, 3; at 3 no
                // dot matches and all are drawn at alpha 125.
                currentIndex = currentIndex % (dotCount + 1);
                postDelayed(ticker, 300);
            }
        };
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
        paint.setColor(dotColor);
    }

    /**
     * Count, spacing and radius are only stored here and are read at the next measure and draw.
     */
    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setDotRadius(int dotRadius) {
        this.dotRadius = dotRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentIndex == -1) {
            currentIndex = 0;
            // run() bumps the index to 1 and posts itself, so the next draw highlights dot 1.
            ticker.run();
        } else {
            for (int i = 0; i < dotCount; i++) {
                // Centers step by one diameter plus spacing: with radius 10 and spacing 10, x is
                // 10, 40 and 70 after the left padding.
                int cx = getPaddingLeft() + i * (dotRadius * 2 + spacing) + dotRadius;
                int cy = getPaddingTop() + dotRadius;
                if (i == currentIndex) {
                    paint.setAlpha(255);
                } else {
                    paint.setAlpha(125);
                }
                canvas.drawCircle(cx, cy, dotRadius, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width is 2r·count + spacing·(count−1) plus padding. Three dots of radius 10 with spacing
        // 10 give 60 + 20 = 80 px before padding. The parent's measure specs are ignored.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getPaddingLeft() + getPaddingRight() + dotRadius * dotCount * 2 + spacing * (dotCount - 1), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getPaddingTop() + getPaddingBottom() + dotRadius * 2, MeasureSpec.EXACTLY));
    }
}

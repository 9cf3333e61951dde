/*
 * Composes the verified mark from two drawables, either of which may be null, drawing bottom first
 * so that top appears over it. Its intrinsic size is the larger of the two, and alpha is passed on
 * to both.
 */
package org.normebex.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** The verified mark: two drawables drawn one over the other, centred in the bounds. */
public class VerifiedDrawable extends Drawable {

    private final Drawable bottom;
    private final Drawable top;

    public VerifiedDrawable(Drawable bottom, Drawable top) {
        this.bottom = bottom;
        this.top = top;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        for (Drawable drawable : new Drawable[]{bottom, top}) {
            if (drawable == null) {
                continue;
            }
            // A drawable without an intrinsic size fills the bounds; otherwise it keeps its size
            // and is centred. For example, a drawable 24px wide in bounds from 0 to 40 gets left =
            // 20 - 12 = 8.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : bounds.width();
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : bounds.height();
            int left = bounds.centerX() - w / 2;
            int topY = bounds.centerY() - h / 2;
            // Bounds are set on every draw, so a change of this drawable's bounds is picked up
            // without overriding onBoundsChange.
            drawable.setBounds(left, topY, left + w, topY + h);
            drawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // A null layer counts as 0, so with both layers null the size is 0.
        return Math.max(bottom != null ? bottom.getIntrinsicWidth() : 0, top != null ? top.getIntrinsicWidth() : 0);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.max(bottom != null ? bottom.getIntrinsicHeight() : 0, top != null ? top.getIntrinsicHeight() : 0);
    }

    @Override
    public void setAlpha(int alpha) {
        if (bottom != null) {
            bottom.setAlpha(alpha);
        }
        if (top != null) {
            top.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

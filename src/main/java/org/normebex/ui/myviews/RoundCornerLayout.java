/*
 * Clips everything this frame draws, its background included, to a rectangle with all corners, one
 * side's pair of corners, or none rounded. draw() saves the canvas, refreshes a cached path, clips
 * to it and restores, so the clip does not reach drawing that follows. The path is cached against
 * the last width, height, radius and mode. A new instance has a themed background and all corners
 * rounded at 40 px.
 */
package org.normebex.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.normebex.ui.ActionBar.Theme;

public class RoundCornerLayout extends FrameLayout {

    public static final int ROUND_NONE = 0;
    public static final int ROUND_ALL = 1;
    public static final int ROUND_LEFT = 2;
    public static final int ROUND_TOP = 3;
    public static final int ROUND_RIGHT = 4;
    public static final int ROUND_BOTTOM = 5;

    private int roundMode = ROUND_ALL;
    private Path clipPath;
    private int radius;

    /**
     * Snapshot of the values the cached path was last built from.
     */
    private int lastWidth;
    private int lastHeight;
    private int lastRadius;
    private int lastRoundMode;

    private void updatePath() {
        // The path is rebuilt only when size, radius or roundMode changes.
        if (getWidth() == lastWidth && getHeight() == lastHeight && lastRadius == radius && lastRoundMode == roundMode) {
            // 没有变化，跳过
            return;
        }
        lastWidth = getWidth();
        lastHeight = getHeight();
        lastRadius = radius;
        lastRoundMode = roundMode;
        clipPath.reset();
        // Values outside 1 to 5 leave the reset path empty, so clipping to it hides all drawing.
        switch (roundMode) {
            case ROUND_ALL: {
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), radius, radius, Path.Direction.CW);
                break;
            }
            case ROUND_BOTTOM: {
                // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the last two corners are rounded here.
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{
                        0, 0,
                        0, 0,
                        radius, radius,
                        radius, radius
                }, Path.Direction.CW);
                break;
            }
            case ROUND_LEFT: {
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{
                        radius, radius,
                        0, 0,
                        0, 0,
                        radius, radius
                }, Path.Direction.CW);
                break;
            }
            case ROUND_TOP: {
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{
                        radius, radius,
                        radius, radius,
                        0, 0,
                        0, 0
                }, Path.Direction.CW);
                break;
            }
            case ROUND_RIGHT: {
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{
                        0, 0,
                        radius, radius,
                        radius, radius,
                        0, 0
                }, Path.Direction.CW);
                break;
            }
        }
    }

    public RoundCornerLayout(Context context) {
        super(context);
        init();
    }

    public RoundCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Theme.getColor("key_webShareDivider"));
        clipPath = new Path();
        // For a single closed round rect, even-odd fills the same area as winding.
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        // Raw pixels, not dp; the setters only store values, which take effect on the next draw.
        setRadius(40);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setRoundMode(int roundMode) {
        this.roundMode = roundMode;
    }

    @Override
    public void draw(Canvas canvas) {
        // ROUND_NONE skips the path and draws unclipped.
        if (roundMode == ROUND_NONE) {
            super.draw(canvas);
        } else {
            // restoreToCount removes the clip after drawing, so later drawing on this canvas is
            // not clipped.
            int count = canvas.save();
            updatePath();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restoreToCount(count);
        }
    }

}

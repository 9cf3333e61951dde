/*
 * Draws a filled highlight over one or more rectangles of a host view, lays a touch ripple over it
 * clipped to the same shape, and turns touches inside the rectangles into click and long-press
 * callbacks. A caller sets the shape with setBounds or setRect, or with reset followed by addRect
 * calls, calls draw2 from the host's drawing, and forwards the host's touch events to
 * onTouchEvent. The rectangle list and count are shared by hit testing, fill drawing and the
 * ripple mask, and drawRects also sizes the ripple, so the ripple is placed only once the shape
 * has been drawn.
 */
package org.normebex.ui.components;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.StateSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

public class RippleSelector {

    /**
     * Enabled plus pressed, the state set that starts the ripple.
     */
    private static final int[] pressedState = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
    boolean rounded;
    ArrayList<RectF> rects = new ArrayList<>();
    /**
     * Number of rects in use; the list only grows, and entries past count are kept for reuse.
     */
    int count; // count rects
    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Drawable rippleDrawable;
    Paint selectorPaint;
    CornerPathEffect cornerEffect;
    Path path;
    private final View host;
    float radius = AndroidUtilities.dp(12);
    boolean pressed;
    /**
     * True once path has been built for the current rects; reset clears it so the next multi-rect
     * draw rebuilds the path.
     */
    private boolean pathDirty;
    private Runnable clickCallback;
    private boolean longPressEnabled;
    Runnable longPressCallback;
    /**
     * Runs after the long-press timeout while a press is held: it feeds a cancel event to
     * onTouchEvent to end the press without a click, gives haptic feedback, then runs the
     * long-press callback if one is set.
     */
    Runnable pressCancelTask = new Runnable() {
        @Override
        public void run() {
            onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            host.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            if (longPressCallback != null) {
                longPressCallback.run();
            }
        }
    };

    public RippleSelector(View host) {
        this.host = host;
        fillPaint.setPathEffect(cornerEffect = new CornerPathEffect(radius));

        selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectorPaint.setFilterBitmap(true);
        selectorPaint.setPathEffect(new CornerPathEffect(AndroidUtilities.dp(12)));
        selectorPaint.setColor(0xffffffff);

        Paint singleRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        singleRectPaint.setFilterBitmap(true);
        singleRectPaint.setColor(0xffffffff);

        // Ripple mask: draws the same rects as the fill, with the corner-rounding paint for
        // several rects and a plain paint for one, so the ripple appears only inside the
        // highlighted area.
        Drawable mask = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                if (count > 1) {
                    drawRects(canvas, selectorPaint);
                } else {
                    drawRects(canvas, singleRectPaint);
                }
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        // A single wildcard state, so the one colour applies in every state. ANDing with
        // 0x19ffffff keeps the RGB and masks the alpha byte with 0x19, so the alpha is at most
        // 0x19.
        ColorStateList list = new ColorStateList(
                new int[][]{StateSet.WILD_CARD}, new int[]{Theme.getColor("listSelectorSDK21") & 0x19ffffff}
        );
        rippleDrawable = new RippleDrawable(list, null, mask);
    }

    private boolean containsPoint(int x, int y) {
        // Only the first count rects are tested; stale entries left in the list are ignored.
        for (int i = 0; i < count; i++) {
            if (rects.get(i).contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    private void drawRects(Canvas canvas, Paint paint) {
        // With count 0 neither branch runs: nothing is drawn and the ripple keeps its last bounds.
        if (count > 1) {
            // The path is built once per shape and reused on later frames until reset, and the
            // ripple bounds are set only during that build.
            if (!pathDirty) {
                int bot = 0, right = 0, left = 0, top = 0;

                if (path == null) {
                    path = new Path();
                } else {
                    path.rewind();
                }

                for (int i = 0; i < count; i++) {
                    // align right edges of neighbouring rects that nearly match
                    if (i + 1 < count) {
                        float r1 = rects.get(i).right;
                        float r2 = rects.get(i + 1).right;
                        // Rights within 4dp of each other are both moved to the larger value,
                        // changing the stored rects: when 4dp exceeds 3 px, rights of 100 and 103
                        // both become 103.
                        if (Math.abs(r1 - r2) < AndroidUtilities.dp(4)) {
                            rects.get(i + 1).right =
                                    rects.get(i).right = Math.max(r1, r2);
                        }
                    }

                    // Tracks the union of all rects; the ripple bounds are set to the union so far
                    // on each pass, so after the loop they cover every rect.
                    if (i == 0 || rects.get(i).bottom > bot) {
                        bot = (int) rects.get(i).bottom;
                    }
                    if (i == 0 || rects.get(i).right > right) {
                        right = (int) rects.get(i).right;
                    }
                    if (i == 0 || rects.get(i).left < left) {
                        left = (int) rects.get(i).left;
                    }
                    if (i == 0 || rects.get(i).top < top) {
                        top = (int) rects.get(i).top;
                    }
                    // The rects go into one path so the corner effect on the paint rounds the
                    // outline of the combined shape.
                    path.addRect(rects.get(i), Path.Direction.CCW);
                    if (rippleDrawable != null) {
                        rippleDrawable.setBounds(left, top, right, bot);
                    }
                }
                pathDirty = true;
            }
            paint.setPathEffect(cornerEffect);
            if (path != null) {
                canvas.drawPath(path, paint);
            }
        } else if (count == 1) {
            if (rippleDrawable != null) {
                // With one rect the ripple bounds are set from it on every draw.
                rippleDrawable.setBounds(
                        (int) rects.get(0).left,
                        (int) rects.get(0).top,
                        (int) rects.get(0).right,
                        (int) rects.get(0).bottom
                );
            }
            if (rounded) {
                paint.setPathEffect(null);
                // Rounded draws a pill with radius half the shorter side, so a 200 by 40 rect gets
                // radius 20.
                float r = Math.min(rects.get(0).width(), rects.get(0).height()) / 2f;
                canvas.drawRoundRect(rects.get(0), r, r, paint);
            } else {
                paint.setPathEffect(cornerEffect);
                canvas.drawRoundRect(rects.get(0), 0, 0, paint);
            }
        }
    }

    public void addRect(RectF rectF) {
        // Grows the list only when count passes its size, then copies rectF's values into the
        // pooled entry, so the caller may reuse its RectF.
        if (++count > rects.size()) {
            rects.add(new RectF());
        }
        rects.get(count - 1).set(rectF);
    }

    public void resetRipple() {
        if (rippleDrawable != null) {
            rippleDrawable.setState(StateSet.NOTHING);
            // jumpToCurrentState ends the ripple at once instead of letting it fade out.
            rippleDrawable.jumpToCurrentState();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        int ex = (int) event.getX(), ey = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down outside every rect starts nothing and returns the current pressed flag.
            if (containsPoint(ex, ey)) {
                pressed = true;
                if (rippleDrawable != null) {
                    rippleDrawable.setHotspot(ex, ey);
                    rippleDrawable.setState(pressedState);
                }
                // Any earlier long-press timer is cancelled first, so at most one is pending.
                AndroidUtilities.cancelRunOnUIThread(pressCancelTask);
                if (longPressEnabled) {
                    AndroidUtilities.runOnUIThread(pressCancelTask, ViewConfiguration.getLongPressTimeout());
                }
                host.invalidate();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (pressed) {
                // Only up runs the click callback; the click sound plays on up and on cancel
                // alike, including the cancel sent by the long-press task.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (clickCallback != null) clickCallback.run();
                }
                host.playSoundEffect(SoundEffectConstants.CLICK);
                if (rippleDrawable != null) {
                    rippleDrawable.setState(StateSet.NOTHING);
                }
                pressed = false;
                host.invalidate();
            }
            // The long-press timer is cancelled on every up or cancel, pressed or not.
            AndroidUtilities.cancelRunOnUIThread(pressCancelTask);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Move only shifts the ripple hotspot; leaving the rects does not end the press.
            if (pressed) {
                if (rippleDrawable != null) {
                    rippleDrawable.setHotspot(ex, ey);
                }
            }
        }
        return pressed;
    }

    public void draw2(Canvas canvas) {
        // The fill is drawn first, which also sets the ripple bounds, and the ripple goes on top.
        drawRects(canvas, fillPaint);
        if (rippleDrawable != null) {
            rippleDrawable.draw(canvas);
        }
    }

    /**
     * Clears the shape without dropping the rects, which addRect reuses.
     */
    public void reset() {
        pathDirty = false;
        count = 0;
    }

    public void setColor(int color) {
        setColors(color, color);
    }

    public void setColors(int bgColor, int selectorColor) {
        fillPaint.setColor(bgColor);
        if (rippleDrawable != null) {
            Theme.setSelectorDrawableColor(rippleDrawable, selectorColor, true);
        }
    }

    public void setClickCallback(Runnable clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setLongPressCallback(Runnable longPressCallback) {
        // Setting a callback, even null, turns long press on; nothing shown turns it back off.
        this.longPressEnabled = true;
        this.longPressCallback = longPressCallback;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        // The shared temporary RectF is enough here because addRect copies its values.
        RectF r = AndroidUtilities.rectTmp;
        r.set(left, top, right, bottom);
        setRect(r);
    }

    public void setRect(RectF rectF) {
        reset();
        addRect(rectF);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // fillPaint picks up the new cornerEffect at its next draw, since drawRects sets it on the
        // paint each time; the mask's selectorPaint gets a new effect here.
        cornerEffect = new CornerPathEffect(radius);
        if (selectorPaint != null) {
            selectorPaint.setPathEffect(new CornerPathEffect(radius));
        }
    }

    public void setRounded(boolean rounded) {
        // Affects only drawing with a single rect; several rects always use the corner effect.
        this.rounded = rounded;
    }
}

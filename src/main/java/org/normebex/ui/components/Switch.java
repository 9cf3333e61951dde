/*
 * Draws a toggle as a rounded track and a white circle whose place follows progress, 0 for off and
 * 1 for on. Every setter goes through setCheckedWithType, which updates checked, moves progress at
 * once or animates it over 200 ms, and then tells the listener. onDraw reads only progress, so the
 * picture follows the animation while checked already holds the new state.
 */
package org.normebex.ui.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

/** An on/off switch: a track and a thumb that slides to the right when checked. Its row toggles it. */
public class Switch extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch view, boolean isChecked);
    }

    private boolean checked;
    /**
     * This is the drawn place of the thumb, from 0 (left) to 1 (right); it lags behind checked
     * while an animation runs.
     */
    private float progress;
    private int iconType;
    private ValueAnimator animator;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public Switch(Context context) {
        super(context);
    }

    /** The constructor a layout inflates it with. */
    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value) {
        setChecked(value, true);
    }

    public void setChecked(boolean value, boolean animated) {
        setCheckedWithType(value, iconType, animated);
    }

    /** iconType picks the thumb's mark; 0 for none. */
    public void setCheckedWithType(boolean value, int type, boolean animated) {
        iconType = type;
        // Setting the state the switch already has does nothing more, and the listener is not
        // called; the type is still stored first.
        if (value == checked) {
            return;
        }
        checked = value;
        if (animator != null) {
            animator.cancel();
        }
        if (animated && isAttachedToWindow()) {
            // The animation starts from the current progress, so a switch flipped back
            // mid-animation turns around from where the thumb is instead of jumping.
            animator = ValueAnimator.ofFloat(progress, value ? 1f : 0f);
            animator.setDuration(200);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            // When the view is not in a window, or the change is not animated, the thumb jumps
            // straight to its end.
            progress = value ? 1f : 0f;
            invalidate();
        }
        // The listener hears the new state right away, before any animation has finished.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, value);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(AndroidUtilities.dp(37), widthMeasureSpec), resolveSize(AndroidUtilities.dp(20), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = AndroidUtilities.dp(14);
        float top = (getHeight() - h) / 2;
        rect.set(0, top, getWidth(), top + h);
        int off = Theme.getColor("switchTrack");
        int on = Theme.getColor("switchTrackChecked");
        // The track changes colour at once when the thumb passes the middle, not gradually.
        paint.setColor(progress >= 0.5f ? on : off);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        float r = AndroidUtilities.dp(10);
        // The thumb's centre runs from r to the width minus r. At the default 37dp width that is
        // 10dp to 27dp, and the circle is drawn 1dp smaller than r.
        float cx = r + (getWidth() - 2 * r) * progress;
        paint.setColor(0xffffffff);
        canvas.drawCircle(cx, getHeight() / 2f, r - AndroidUtilities.dp(1), paint);
    }
}

/*
 * Shows a loading indicator: a stroked ring with a split sweep gradient spins at the bottom center
 * while an icon sits inside it. start() resets the views and runs rotateAnimator, which
 * accelerates toward seven turns and, on passing five, rewires itself into a linear 200 ms turn
 * repeated forever. fadeAnimator is reached through its public field and is not started in this
 * class. It fades the ring while lifting the icon, and at its end stops both animators, restores
 * the views and calls the callback.
 */
package org.normebex.ui.myviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;

import x260ky.m720gs.a2m0t.wz00h.R;

public class LoadingSpinnerView extends FrameLayout {

    private View spinner;

    private View view2;

    private FrameLayout container;

    public LoadingSpinnerView(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Shared with the spinner's onDraw, which sets shader, style and stroke on it every frame.
     */
    private Paint paint;

    private void init() {
        setBackground(null);
        addView(container = new FrameLayout(getContext()), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        paint = new Paint();
        paint.setAntiAlias(true);
        container.addView(spinner = new View(getContext()){
            @Override
            protected void onDraw(Canvas canvas) {
                // Colors 1, 2, 1, 2 at stops 0, 0.5, 0.5, 1 put a hard break at the half turn, so
                // each half of the ring blends from color 1 to color 2; the shader is rebuilt on
                // every draw.
                paint.setShader(new SweepGradient(getMeasuredWidth() / 2, getMeasuredHeight() / 2, new int[]{Theme.getColor("key_loading_circle_color_1"), Theme.getColor("key_loading_circle_color_2"), Theme.getColor("key_loading_circle_color_1"), Theme.getColor("key_loading_circle_color_2")}, new float[]{0, 0.5f, 0.5f, 1}));
                int cx = getMeasuredWidth() / 2;
                int cy = getMeasuredHeight() / 2;
                paint.setStyle(Paint.Style.STROKE);
                int strokeWidth = AndroidUtilities.dp(1.5f);
                paint.setStrokeWidth(strokeWidth);
                // Subtracting the stroke keeps the ring inside the box: for the 28 dp spinner, cx
                // = cy = 14 dp, so the radius is 12.5 dp.
                canvas.drawCircle(cx, cy, Math.min(cx, cy) - strokeWidth, paint);
                super.onDraw(canvas);
            }
        }, LayoutHelper.createFrameGravity(28, 28, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

        view2 = new View(getContext());
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_chat_loading_hj_x);
        drawable.setColorFilter(Theme.getColor("key_loading_rocket_color"), PorterDuff.Mode.MULTIPLY);
        view2.setBackgroundDrawable(drawable);
        // A 12 x 20 dp icon with a 4.5 dp bottom margin spans 4.5 to 24.5 dp above the bottom,
        // inside the 28 dp ring.
        container.addView(view2, LayoutHelper.createFrameMargins(12, 20, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 4.5f));

        createAnimators();
    }

    public void createAnimators() {
        // Seven turns over 1400 ms with acceleration; the update listener switches over at five
        // turns (1800 degrees), before this range is completed.
        rotateAnimator = ValueAnimator.ofFloat(0, 360 * 7);
        rotateAnimator.setDuration(1400);
        rotateAnimator.setInterpolator(new AccelerateInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // The flag belongs to this listener, so the switch happens once per createAnimators()
            // call; later start() calls run the linear settings left on the animator.
            boolean first = true;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                spinner.setRotation(value);
                // after the accelerating start, continue with a steady linear spin
                if (first && value >= 360 * 5) {
                    first = false;
                    rotateAnimator.setFloatValues(0, 360);
                    rotateAnimator.setDuration(200);
                    rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    rotateAnimator.setInterpolator(new LinearInterpolator());
                    // Restarting the same animator fires onAnimationStart again, so animating
                    // stays true.
                    rotateAnimator.start();
                }
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                super.onAnimationStart(animation);
            }
        });

        fadeAnimator = ValueAnimator.ofFloat(0, 1);
        fadeAnimator.setDuration(500);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                spinner.setAlpha(1 - value);
                // Lifts the icon by value times container height: in a 100 px container it is 50
                // px up halfway through.
                view2.setTranslationY(-(value * container.getMeasuredHeight()));
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Rotation repeats forever, so it has to be cancelled here.
                rotateAnimator.cancel();
                fadeAnimator.cancel();
                animating = false;
                view2.setTranslationY(0);
                spinner.setAlpha(1);
                if (callback != null) callback.onResult();
            }
        });
    }

    public ValueAnimator rotateAnimator;

    public ValueAnimator fadeAnimator;

    public ResultCallback callback;

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public boolean animating;

    public void start() {
        reset();
        rotateAnimator.start();
    }

    public void reset() {
        rotateAnimator.cancel();
        fadeAnimator.cancel();
        animating = false;
        view2.setTranslationY(0);
        spinner.setAlpha(1);
    }

    /**
     * True stops only the rotation and leaves ring alpha and icon offset as they are; false
     * restores everything through reset().
     */
    public void stop(boolean hasAnimate) {
        if (hasAnimate) {
            rotateAnimator.cancel();
            animating = false;
        } else {
            reset();
        }
    }

}

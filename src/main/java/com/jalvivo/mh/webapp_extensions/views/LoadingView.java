/*
 * Builds a small loading indicator from two colored ball views that both sit in the layout's
 * top-left corner, each with an endless back-and-forth horizontal slide. The red ball moves right
 * while the blue ball moves left, so they cross and swap places every 600 ms. The animations start
 * as soon as the view is constructed, and stopAnimate and startAnimate clear and rerun the same
 * two animation objects.
 */
package com.jalvivo.mh.webapp_extensions.views;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import x260ky.m720gs.a2m0t.wz00h.R;
import com.jalvivo.mh.webapps.utils.Utils;
import com.jalvivo.mh.webapps.utils.interpolator.EaseInOutCubicInterpolator;

public class LoadingView extends RelativeLayout{
    View redBall;
    View blueBall;
    Animation redAnimation;
    Animation blueAnimation;

    public LoadingView(Context context) {
        super(context);
        // Every size and distance below is a multiple of this one scale value.
        float d2p = Utils.d2p(getContext(), 1);
        redBall = new View(context);
        LayoutParams lpRed = new LayoutParams((int) (8 * d2p),
                (int) (8 * d2p));
        redBall.setLayoutParams(lpRed);
        redBall.setBackgroundResource(R.drawable.red_ball);
        addView(redBall);
        blueBall = new View(context);
        LayoutParams lp = new LayoutParams((int) (6 * d2p),
                (int) (6 * d2p));
        // A 6-unit ball with a 1-unit margin on each side fills the same 8-unit square as the red
        // ball, so the blue ball sits centered on it. For example, with a scale of 3 the blue ball
        // is 18 px with a 3 px margin on each side, 24 px in total.
        lp.setMargins((int) d2p, (int) d2p, (int) d2p, (int) d2p);
        blueBall.setBackgroundResource(R.drawable.blue_ball);
        blueBall.setLayoutParams(lp);
        addView(blueBall);

        redAnimation = new TranslateAnimation(0, 24 * d2p, 0, 0);
        redAnimation.setDuration(600);
        redAnimation.setRepeatCount(Animation.INFINITE);
        redAnimation.setRepeatMode(Animation.REVERSE);
        redAnimation.setInterpolator(new EaseInOutCubicInterpolator());
        // This mirrors the red animation: it starts 24 units out and returns to 0, so the two
        // balls always move in opposite directions.
        blueAnimation = new TranslateAnimation(24 * d2p, 0, 0, 0);
        blueAnimation.setDuration(600);
        blueAnimation.setRepeatCount(Animation.INFINITE);
        blueAnimation.setRepeatMode(Animation.REVERSE);
        // The matching duration, repeat mode and easing keep the pair in step.
        blueAnimation.setInterpolator(new EaseInOutCubicInterpolator());

        startAnimate();
    }

    /**
     * This can be called again after stopAnimate to restart both balls from their starting
     * offsets.
     */
    public void startAnimate() {
        redBall.startAnimation(redAnimation);
        blueBall.startAnimation(blueAnimation);
    }

    public void stopAnimate() {
        redBall.clearAnimation();
        blueBall.clearAnimation();
    }
}

// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the ease-in-out cubic curve.
package com.jalvivo.mh.webapps.utils.interpolator;

import android.view.animation.Interpolator;

public class EaseInOutCubicInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        if (t < 0.5f) {
            return 4 * t * t * t;
        }
        float f = -2 * t + 2;
        return 1 - f * f * f / 2;
    }
}

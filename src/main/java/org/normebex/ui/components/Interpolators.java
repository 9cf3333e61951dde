/*
 * Shared animation curves: six are cubic Bézier PathInterpolators whose four arguments are the
 * control points x1, y1, x2, y2, and two are DecelerateInterpolators.
 */
package org.normebex.ui.components;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/** The app's animation curves. */
public class Interpolators {
    public static final Interpolator DEFAULT = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static final Interpolator EASE_OUT = new PathInterpolator(0f, 0f, 0.58f, 1f);
    public static final Interpolator EASE_IN_OUT = new PathInterpolator(0.42f, 0f, 0.58f, 1f);
    public static final Interpolator DECELERATE = new DecelerateInterpolator();
    /**
     * Factor 1.5 slows down harder than DECELERATE's default of 1, since the output is 1 - (1 -
     * t)^(2 × factor): at t = 0.5 it gives 0.875 against 0.75.
     */
    public static final Interpolator SCROLL = new DecelerateInterpolator(1.5f);
    public static final Interpolator SMOOTH_SCROLL = new PathInterpolator(0.25f, 0.46f, 0.45f, 0.94f);
    public static final Interpolator HEADER = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    public static final Interpolator EXPAND_TRANSITION = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
}

package org.normebex.ui.moment.view.likeView;

import android.animation.ArgbEvaluator;

/** Blends two ARGB colours: fraction 0 gives the first, 1 the second. */
public class ColorEvaluator extends ArgbEvaluator {

    private static final ColorEvaluator instance = new ColorEvaluator();

    public static ColorEvaluator getInstance() {
        return instance;
    }
}

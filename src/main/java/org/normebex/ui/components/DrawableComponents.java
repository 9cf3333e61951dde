package org.normebex.ui.components;

import android.graphics.drawable.Drawable;

/**
 * Drawable parts shared by several views. Holds only what callers in the build use so far:
 * the animated badge type of PremiumItemView (a tinted drawable that runs while its view is
 * attached).
 */
public class DrawableComponents {

    public static abstract class AnimatedDrawable extends Drawable {
        public abstract void setColor(int color);

        public abstract void start();

        public abstract void stop();
    }
}

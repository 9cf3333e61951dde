/*
 * Fades and shrinks a ViewPager page as it moves right of centre. Pages at or left of centre are
 * shown whole, and pages further out are hidden.
 */
package org.normebex.ui.moment.messenger;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    @SuppressLint("NewApi")
    public void transformPage(View ch, float page) {
        int pageWidth = ch.getWidth();
        if (page < -1.0f) {
            ch.setAlpha(0.0f);
        } else if (page <= 0.0f) {
            ch.setAlpha(1.0f);
            ch.setTranslationX(0.0f);
            ch.setScaleX(1.0f);
            ch.setScaleY(1.0f);
        } else if (page <= 1.0f) {
            ch.setAlpha(1.0f - page);
            // Translating by -page * width cancels the scroll, so the page shrinks in place. At
            // page 0.5 the scale is 0.75 + 0.25 * 0.5 = 0.875.
            ch.setTranslationX(((float) pageWidth) * -page);
            float scaleFactor = MIN_SCALE + ((1.0f - MIN_SCALE) * (1.0f - Math.abs(page)));
            ch.setScaleX(scaleFactor);
            ch.setScaleY(scaleFactor);
        } else {
            ch.setAlpha(0.0f);
        }
    }
}

package org.normebex.ui.components;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** The scroller a ViewPager's page changes run on, along the curve it is given. */
public class ViewPagerScroller extends Scroller {

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
}

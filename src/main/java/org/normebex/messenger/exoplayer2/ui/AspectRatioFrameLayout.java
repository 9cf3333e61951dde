/*
 * A FrameLayout under its own type; both constructors only pass through, so it measures and lays
 * out its children exactly as FrameLayout does.
 */
package org.normebex.messenger.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame a moment's video plays in. */
public class AspectRatioFrameLayout extends FrameLayout {

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

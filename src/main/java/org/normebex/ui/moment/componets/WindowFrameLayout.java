package org.normebex.ui.moment.componets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The root of a full-screen overlay window (the video overlay's play_video layout). */
public class WindowFrameLayout extends FrameLayout {

    public WindowFrameLayout(Context context) {
        super(context);
    }

    public WindowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

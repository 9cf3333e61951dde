/*
 * A FrameLayout that takes RefreshStartListener and RefreshStateCallback calls and ignores them,
 * since every override has an empty body. The two-argument constructor passes a zero style
 * attribute directly to FrameLayout. The one-argument form passes null attributes, so it builds a
 * view with default styling only.
 */
package org.normebex.ui.moment.componets.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RefreshHeaderView extends FrameLayout implements RefreshStartListener, RefreshStateCallback {

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
    }


    @Override
    public void onReset() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onRelease() {
    }
}

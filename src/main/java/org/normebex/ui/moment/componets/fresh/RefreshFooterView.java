/*
 * A FrameLayout that takes both RefreshTrigger and RefreshStateCallback calls and does nothing
 * with any of them, since every override is empty. The two-argument constructor passes a zero
 * default style attribute straight to FrameLayout rather than chaining to the three-argument one.
 * The one-argument form passes a null attribute set.
 */
package org.normebex.ui.moment.componets.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RefreshFooterView extends FrameLayout implements RefreshTrigger, RefreshStateCallback {

    public RefreshFooterView(Context context) {
        this(context, null);
    }

    public RefreshFooterView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public RefreshFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
    public void onRefresh() {
    }

    @Override
    public void onRelease() {
    }
}

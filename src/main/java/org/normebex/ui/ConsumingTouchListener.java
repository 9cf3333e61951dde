/*
 * Returns true for every touch, so the attached view's own onTouchEvent never runs.
 */
package org.normebex.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumingTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}

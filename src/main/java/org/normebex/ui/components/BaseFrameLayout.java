package org.normebex.ui.components;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** A step of a multi-step screen (such as login): what the screen asks of each step. */
public class BaseFrameLayout extends FrameLayout {

    public BaseFrameLayout(Context context) {
        super(context);
    }

    /** Whether back may leave this step. */
    public boolean isBackAllowed() {
        return true;
    }

    /** True when the step took care of back itself. */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isActive() {
        return getVisibility() == VISIBLE;
    }

    public void submitCode() {
    }

    public void resetInput() {
    }

    public void setParams(Bundle params, boolean restore) {
    }

    public void restoreState(Bundle bundle, boolean force) {
    }

    public void release() {
    }

    /** The step has left the window: it stops what still runs (its timers). */
    public void onDetach() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetach();
    }
}

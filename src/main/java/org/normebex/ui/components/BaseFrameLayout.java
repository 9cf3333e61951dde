package org.normebex.ui.components;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * A step of the login flow, one of the frames a login screen shows one at a time. The screen hands
 * it back presses, code submits and saved state; the step hears when it leaves the window and when
 * the screen is done with it, so it can stop what still runs (its timers).
 */
public class BaseFrameLayout extends FrameLayout {

    public BaseFrameLayout(Context context) {
        super(context);
    }

    /** Whether a back press may leave this step. */
    public boolean isBackAllowed() {
        return true;
    }

    /** True when the step handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    public void submitCode() {
    }

    public void resetInput() {
    }

    public void setParams(Bundle params, boolean restore) {
    }

    public void restoreState(Bundle bundle, boolean force) {
    }

    /** The screen is done with this step. */
    public void release() {
    }

    /** The step has left the window. */
    public void onDetach() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetach();
    }
}

/*
 * Wraps the WindowManager.LayoutParams of the window this view sits in and lets the window's x and
 * y be read and set as floats, so property animation can drive them. Until the params are set, the
 * getters give 0 and the setters do nothing.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view shown in a window of its own over the app; windowParamsX and windowParamsY move that
 * window (they are animated by name).
 */
public class FloatingView extends FrameLayout {

    private WindowManager.LayoutParams windowParams;

    public FloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    public void setWindowParams(WindowManager.LayoutParams params) {
        windowParams = params;
    }

    public float getWindowParamsX() {
        return windowParams != null ? windowParams.x : 0;
    }

    public void setWindowParamsX(float x) {
        if (windowParams != null) {
            // The float is truncated toward zero, so 12.7 becomes 12.
            windowParams.x = (int) x;
            updateWindow();
        }
    }

    public float getWindowParamsY() {
        return windowParams != null ? windowParams.y : 0;
    }

    public void setWindowParamsY(float y) {
        if (windowParams != null) {
            windowParams.y = (int) y;
            updateWindow();
        }
    }

    private void updateWindow() {
        // updateViewLayout fails on a view the WindowManager doesn't hold, so the change is pushed
        // only while attached; otherwise it stays in the params.
        if (isAttachedToWindow()) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, windowParams);
        }
    }
}

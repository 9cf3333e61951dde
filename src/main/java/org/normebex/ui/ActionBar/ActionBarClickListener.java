package org.normebex.ui.ActionBar;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A click listener for the action bar that tells a single tap from a double tap: a second click
 * within the double-tap timeout is a double tap, any other click a single tap.
 */
public abstract class ActionBarClickListener implements View.OnClickListener {

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime != 0 && now - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastClickTime = 0;
            onDoubleTap();
        } else {
            lastClickTime = now;
            onSingleTap();
        }
    }

    public abstract void onSingleTap();

    public abstract void onDoubleTap();
}

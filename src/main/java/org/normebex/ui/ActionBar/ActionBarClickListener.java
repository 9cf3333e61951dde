package org.normebex.ui.ActionBar;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * A click listener for an action bar that tells a single tap from a double tap: a second click
 * within the double-tap timeout is a double tap, else the first click counts as a single tap once
 * the timeout has passed.
 */
public abstract class ActionBarClickListener implements View.OnClickListener {

    private View pendingView;
    private final Runnable singleTap = () -> {
        pendingView = null;
        onSingleTap();
    };

    @Override
    public void onClick(View view) {
        if (pendingView != null) {
            pendingView.removeCallbacks(singleTap);
            pendingView = null;
            onDoubleTap();
        } else {
            pendingView = view;
            view.postDelayed(singleTap, ViewConfiguration.getDoubleTapTimeout());
        }
    }

    public abstract void onSingleTap();

    public abstract void onDoubleTap();
}

/*
 * Watches vertical drags over its children. A drag that starts while none of them can scroll up
 * and then moves down more than 8dp is taken from the list; each move reports the pull distance
 * through onPulled, and the lift decides whether to refresh. downY holds the start point, and -1
 * means no pull is under way. While refreshing, no new pull starts.
 */
package org.normebex.ui.moment.view.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.normebex.messenger.AndroidUtilities;

/**
 * Holds a list: pulling down past 64dp while the list is at its top starts a refresh, which shows a
 * spinner and calls the listener; setRefreshing(false) ends it.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private final ProgressBar spinner;
    private float downY = -1;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The spinner is a child too, so listAtTop skips it and setRefreshing brings it above the
        // list that is added later.
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(AndroidUtilities.dp(36), AndroidUtilities.dp(36), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean value) {
        refreshing = value;
        spinner.setVisibility(value ? VISIBLE : GONE);
        spinner.bringToFront();
    }

    /** How far the list is pulled down now, 0 once it is let go. */
    protected void onPulled(int offset) {
    }

    /** Whether letting go of a long enough pull starts a refresh. */
    protected boolean canRefresh() {
        return true;
    }

    /**
     * The list is at its top when no child but the spinner can still scroll toward its start
     * (direction -1).
     */
    private boolean listAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A press below the list's top gets -1, so the whole gesture stays with the list.
            downY = listAtTop() ? ev.getY() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0) {
            // Moves under 8dp go on to the list, so taps and slight jitters still reach it.
            return ev.getY() - downY > AndroidUtilities.dp(8);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || downY < 0) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Moves back up past the start point are clamped to 0.
            onPulled((int) Math.max(0, ev.getY() - downY));
        } else if (action == MotionEvent.ACTION_UP) {
            // Example: at a density of 2, 64dp is 128 px. A press at y 100 lifted at y 250 pulls
            // 150 px and refreshes; lifted at y 200 it doesn't.
            boolean pulled = ev.getY() - downY > AndroidUtilities.dp(64);
            downY = -1;
            onPulled(0);
            if (pulled && canRefresh()) {
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            downY = -1;
            onPulled(0);
        }
        return true;
    }
}

package org.normebex.ui.moment.componets.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a list with a refresh header and a load-more footer; setRefreshing starts and ends the
 * refresh, telling the header (a RefreshStartListener and RefreshStateCallback) and the
 * listener.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private boolean refreshing;
    private RefreshListener refreshListener;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean value) {
        if (refreshing == value) {
            return;
        }
        refreshing = value;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (value && child instanceof RefreshStartListener) {
                ((RefreshStartListener) child).onStart();
            }
            if (!value && child instanceof RefreshStateCallback) {
                ((RefreshStateCallback) child).onComplete();
                ((RefreshStateCallback) child).onReset();
            }
        }
        if (value && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private PullStateListener pullListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private float downY;

    /** Told when the list, scrolled to its end, is pulled up: the next page is wanted. */
    public void setOnPullListener(PullStateListener listener) {
        pullListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** A pull down at the list's top refreshes, a pull up at its end loads more, when enabled. */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        if (event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP && getChildCount() > 0) {
            View target = getChildAt(getChildCount() - 1);
            float moved = event.getY() - downY;
            int slop = android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (moved > slop && refreshEnabled && !target.canScrollVertically(-1)) {
                setRefreshing(true);
            } else if (-moved > slop && loadMoreEnabled && pullListener != null && !target.canScrollVertically(1)) {
                pullListener.onStop();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}

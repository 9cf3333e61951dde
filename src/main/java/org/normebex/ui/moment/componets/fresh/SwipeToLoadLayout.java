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
}

package org.normebex.ui.moment.view.potatoswiperefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The feed's refresh layout: the pull of the plain one, telling how far the list is pulled (the
 * cover follows it); loading more is left to the list's own end.
 */
public class SwipeRefreshLayout extends org.normebex.ui.moment.view.swiperefresh.SwipeRefreshLayout {

    public interface OnPullListener {
        void onPull(int offset);
    }

    /** The refresh header above the list; stop() ends its spinning. */
    public class Header {
        public void stop() {
            setRefreshing(false);
        }
    }

    public final Header headerView = new Header();
    private OnPullListener pullListener;
    private boolean refreshEnabled = true;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullListener(OnPullListener listener) {
        pullListener = listener;
    }

    /** False: the list can still be pulled (and the pull is told), but letting go refreshes nothing. */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    @Override
    protected boolean canRefresh() {
        return refreshEnabled;
    }

    /** This layout has no load-more footer of its own; the feed asks for none (false). */
    public void setLoadMoreEnabled(boolean enabled) {
    }

    @Override
    protected void onPulled(int offset) {
        if (pullListener != null) {
            pullListener.onPull(offset);
        }
    }
}

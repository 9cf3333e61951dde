package org.normebex.ui.miniProgram.widget.pullextend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The header a pull-to-extend list shows above its content: it inflates its view once
 * (createHeaderView), binds it (bindViews), and is told each step of a pull: the offset while it
 * moves, then release, ready, refreshing, complete and reset.
 */
public abstract class PullExtendBaseHeader extends FrameLayout {

    /** The view createHeaderView made; it fills this header. */
    private final View headerView;

    public PullExtendBaseHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = createHeaderView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bindViews(headerView);
    }

    protected abstract View createHeaderView(Context context, AttributeSet attrs);

    protected abstract void bindViews(View container);

    /** The pull is let go past its trigger distance. */
    protected abstract void onRelease();

    /** The pull has passed its trigger distance: letting go extends the header. */
    protected abstract void onRefreshReady();

    protected abstract void onRefreshing();

    protected abstract void onRefreshComplete();

    /** The header is back at rest. */
    protected abstract void onRefreshReset();
}

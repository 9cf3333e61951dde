package org.normebex.ui.components;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import org.normebex.ui.ActionBar.BaseFragment;

/**
 * The thin bar under a screen's action bar that tells of something going on outside the screen.
 * It stays hidden while nothing goes on; a screen that keeps two of them (top and bottom) hands
 * each the other, and moves its content down by the padding the bar reports.
 */
public class FragmentContextView extends FrameLayout {

    protected final BaseFragment fragment;
    protected final boolean isTop;
    /** How far the screen's content is pushed down for the bar, in pixels. */
    protected float topPadding;
    /** The second line of the bar, shown under the first when both have something to tell. */
    protected View secondaryView;
    private FragmentContextView additionalContextView;

    public FragmentContextView(Context context, BaseFragment fragment, boolean isTop) {
        super(context);
        this.fragment = fragment;
        this.isTop = isTop;
        secondaryView = new View(context);
        secondaryView.setVisibility(GONE);
        addView(secondaryView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 36));
        setVisibility(GONE);
    }

    public void setAdditionalContextView(FragmentContextView view) {
        additionalContextView = view;
    }

    public FragmentContextView getAdditionalContextView() {
        return additionalContextView;
    }

    /** The bar's top moved to top (pixels below the action bar). */
    public void onTopChanged(int top) {
    }

    @Keep
    public float getTopPadding() {
        return topPadding;
    }

    @Keep
    public void setTopPadding(float value) {
        topPadding = value;
    }
}

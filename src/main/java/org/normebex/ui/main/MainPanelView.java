/*
 * Base for the main screen's pages that keeps the owning MainActivity_V2, tracks whether the page
 * is selected, and maps page lifecycle calls onto hooks that subclasses override. onCreate runs
 * onHide2 and onDestroy runs onBack. setPageSelected records visibility and then calls onShow or
 * onHide. The padding helpers reserve a fixed 98dp bottom inset while still letting scrolling
 * content move into that area.
 */
package org.normebex.ui.main;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ptactivities.MainActivity_V2;

public abstract class MainPanelView extends BaseMainPage implements NotificationCenter.NotificationCenterDelegate {
    protected MainActivity_V2 activity;
    protected boolean visible = false;

    public MainPanelView(MainActivity_V2 activity) {
        super(activity.getHostContext());
        this.activity = activity;
    }

    private int getBottomInset() {
        return AndroidUtilities.dp(98);
    }

    public void onShow() {}

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void onHide() {}

    /**
     * Only the bottom padding changes. With clipToPadding set to false, rows scroll through the
     * inset instead of being cut off at its edge.
     */
    protected void applyBottomPadding(RecyclerView recyclerView) {
        int bottomInset = getBottomInset();
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                bottomInset);
        recyclerView.setClipToPadding(false);
    }

    /**
     * All four paddings are replaced: the sides and top become 0, and the bottom is the 98dp inset
     * only when there is no footer. For example, hasFooter true gives a bottom padding of 0.
     */
    protected void applyScrollPadding(NestedScrollView scrollView, boolean hasFooter) {
        scrollView.setPadding(
                0,
                0,
                0,
                hasFooter ? 0 : getBottomInset());
        scrollView.setClipToPadding(false);
    }

    public void onBack() {}

    /** Observers are added here, once the page list is built; onBack removes them. */
    public void onHide2() {}

    @Override
    public void onCreate() {
        onHide2();
    }

    @Override
    public void onDestroy() {
        onBack();
    }

    @Override
    public void setPageSelected(boolean selected) {
        // visible is updated before the hook runs, so onShow and onHide already see the new
        // selection state.
        setVisible(selected);
        if (selected) {
            onShow();
        } else {
            onHide();
        }
    }

    public MainActivity_V2 getActivity() {
        return activity;
    }

    /** The same screen as getActivity, under the name the Kotlin pages use. */
    public MainActivity_V2 getMainActivity() {
        return activity;
    }

    public boolean isLoading() {
        return false;
    }

    /** Closes the page's search, if it has one open. */
    public void hideSearch(boolean animated) {
    }
}

/*
 * Keeps the reactions tab strip and the popup height in step with the ViewPager. During a swipe,
 * onPageScrolled splits the selection highlight between the two tabs involved and scrolls the
 * strip so the highlight stays centred. It also sets the popup list offset between the cached
 * heights of the two pages. onPageSelected then moves to the chosen page's height with animation.
 * The shared suppressTabsScroll flag switches off the per-frame work until the pager is idle
 * again.
 */
package org.normebex.ui;

import android.util.SparseIntArray;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.components.ReactionTab;

class TabsPageChangeListener implements ViewPager.OnPageChangeListener {

    final AtomicBoolean suppressTabsScroll;
    final LinearLayout tabsView;
    final int tabCount;
    final HorizontalScrollView tabsScrollView;
    final SparseIntArray cachedHeights;
    final ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    final int[] foregroundIndex;
    final ChatActivity chat;

    TabsPageChangeListener(
            ChatActivity chat,
            AtomicBoolean suppressTabsScroll,
            LinearLayout tabsView,
            int tabCount,
            HorizontalScrollView tabsScrollView,
            SparseIntArray cachedHeights,
            ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout,
            int[] foregroundIndex
    ) {
        this.chat = chat;
        this.suppressTabsScroll = suppressTabsScroll;
        this.tabsView = tabsView;
        this.tabCount = tabCount;
        this.tabsScrollView = tabsScrollView;
        this.cachedHeights = cachedHeights;
        this.popupLayout = popupLayout;
        this.foregroundIndex = foregroundIndex;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            suppressTabsScroll.set(false);
        }
    }

    @Override
    public void onPageScrolled(int firstPosition, float positionOffset, int positionOffsetPixels) {
        // Nothing moves while the flag is set; it is cleared only when scrolling returns to idle.
        if (suppressTabsScroll.get())
            return;
        float firstX = -1;
        float secondX = -1;
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            ReactionTab tab = (ReactionTab) tabsView.getChildAt(i);
            // Example: firstPosition 2 and offset 0.25 give tab 2 a progress of 0.75, tab 3 a
            // progress of 0.25 and every other tab 0. The modulo makes tab 0 the neighbour of the
            // last page.
            tab.setSelectionProgress(
                    i == firstPosition ? (1f - positionOffset) :
                    i == (firstPosition + 1) % tabCount ? positionOffset :
                    0
            );
            if (i == firstPosition) {
                // Scroll position that centres this tab: its x minus half the space left beside it
                // in the scroll view.
                firstX = tab.getX() - (tabsScrollView.getWidth() - tab.getWidth()) / 2f;
            }
            if (i == firstPosition + 1) {
                secondX = tab.getX() - (tabsScrollView.getWidth() - tab.getWidth()) / 2f;
            }
        }
        // The strip moves only when both tabs were found, so it stays put while on the last page;
        // otherwise the target is interpolated by the offset.
        if (firstX != -1 && secondX != -1) {
            float x = ((secondX - firstX) * positionOffset + firstX);
            tabsScrollView.setScrollX((int) x);
        }

        // Heights not yet reported count as 0. Example: 300 and 500 at offset 0.5 give 400,
        // applied without animation.
        int firstY = cachedHeights.get(firstPosition, 0);
        int secondY = cachedHeights.get(firstPosition + 1, 0);
        float k = 1 - positionOffset;
        popupLayout.getListView().scrollToOffset(
                foregroundIndex[0], (int) (firstY * k + secondY * positionOffset),
                false
        );
    }

    @Override
    public void onPageSelected(int position) {
        // A page that has not reported a height reads 0; the move to the selected page's height is
        // animated.
        int height = cachedHeights.get(position);
        popupLayout.getListView().scrollToOffset(foregroundIndex[0], height, true);
    }
}

/*
 * Supplies the pages of the reactions popup in ChatActivity. Pages are built lazily in
 * instantiateItem, stored by position in the shared cachedViews array, and reused after that. When
 * showAllReactionsTab is set, page 0 has no counter and page n shows counter n − 1. Each page
 * reports its content height, and baseHeight plus that height is stored in cachedHeights, the same
 * array TabsPageChangeListener reads while swiping; if that page is current, the popup list is
 * scrolled to the new height. Page callbacks either show a sheet of reacted users or open a
 * profile or chat and close the popup.
 */
package org.normebex.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.MessageObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarPopupWindow;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.components.ReactionView;
import org.normebex.ui.components.ReactionsPageView;
import org.normebex.ui.chat.ChatLauncher;

class ReactionsPagerAdapter extends PagerAdapter {

    final int count;
    /**
     * Maps position to page view. Entries stay after destroyItem, so a page that comes back is
     * re-added instead of rebuilt.
     */
    final SparseArray cachedViews;
    final boolean showAllReactionsTab;
    final List counters;
    final MessageObject message;
    final ReactionView reactedView;
    /**
     * Maps position to popup height (baseHeight plus the page's content height); shared with the
     * page-change listener.
     */
    final SparseIntArray cachedHeights;
    final int baseHeight;
    final ViewPager viewPager;
    final ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    /**
     * One-element holder for the list index passed to scrollToOffset; it is read on each call
     * rather than copied.
     */
    final int[] foregroundIndex;
    final ChatActivity chat;

    ReactionsPagerAdapter(ChatActivity chat, int count,
                          SparseArray cachedViews, boolean showAllReactionsTab, List counters, MessageObject message, ReactionView reactedView, SparseIntArray cachedHeights, int baseHeight,
                          ViewPager viewPager, ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout, int[] foregroundIndex
    ) {
        this.chat = chat;
        this.count = count;
        this.cachedViews = cachedViews;
        this.showAllReactionsTab = showAllReactionsTab;
        this.counters = counters;
        this.message = message;
        this.reactedView = reactedView;
        this.cachedHeights = cachedHeights;
        this.baseHeight = baseHeight;
        this.viewPager = viewPager;
        this.popupLayout = popupLayout;
        this.foregroundIndex = foregroundIndex;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // destroyItem only detached the cached view, so adding it back to the container is enough.
        View cachedView = (View) cachedViews.get(position);
        if (cachedView != null) {
            container.addView(cachedView);
            return cachedView;
        }
        TLRPC.ReactionCounter counter = null;
        // Example with the all tab: position 0 gives −1 and no counter, and position 3 gives
        // counters index 2.
        int counterIndex = showAllReactionsTab ? position - 1 : position;
        if (counterIndex >= 0) {
            counter = (TLRPC.ReactionCounter) counters.get(counterIndex);
        }

        ReactionsPageView pageView = new ReactionsPageView(
                container.getContext(),
                null,
                chat.getAccountId(),
                message,
                counter,
                false,
                true
        )
                .setReactions(reactedView.getReactions())
                .setOnReactedUsersClick((pageView2, users) -> {
                    showReactedUsers(pageView2, users);
                })
                .setOnOpenProfile((pageView2, dialogId, reaction) -> {
                    openProfileOrChat(pageView2, dialogId, reaction);
                })
                .setOnHeightChanged((pageView2, height) -> {
                    updateCachedHeight(
                            cachedHeights,
                            position,
                            baseHeight,
                            viewPager,
                            popupLayout,
                            foregroundIndex,
                            pageView2,
                            height
                    );
                });

        // Only the all-reactions page starts at inner tab 1 and follows later reaction changes
        // from reactedView.
        if (counterIndex < 0) {
            pageView.setInitialTab(1);
            reactedView.addReactionsListener((reactions) -> {
                pageView.setReactions(reactions);
            });
        }
        container.addView(pageView);
        cachedViews.put(position, pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, because instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches only; the view stays in cachedViews.
        container.removeView((View) object);
    }

    /**
     * The sheet is shown without dimming behind it, and chat input is disabled before it appears.
     */
    private void showReactedUsers(ReactionsPageView pageView, ArrayList users) {
        BottomSheet sheet = new ReactedUsersSheet(this, chat, chat.getParentActivity(), null, users);
        sheet.setResourcesProvider(chat.getResourcesProvider());
        sheet.setDimBehind(false);
        chat.setInputEnabled(false);
        chat.showDialog(sheet);
    }

    private void openProfileOrChat(ReactionsPageView pageView, int dialogId, TLRPC.ReactionType reaction) {
        Bundle args = new Bundle();
        // A positive id opens a user chat; any other id is negated into a chat id, so −42 gives
        // chat_id 42. The popup is dismissed in both cases.
        if (dialogId > 0) {
            args.putInt("user_id", dialogId);
            ChatLauncher.openChat(chat.getContext(), args, true);
        } else {
            args.putInt("chat_id", -dialogId);
            ChatLauncher.openChat(chat.getContext(), args, true);
        }
        chat.dismissReactionsPopup();
    }

    private static void updateCachedHeight(SparseIntArray cachedHeights, int position, int baseHeight, ViewPager viewPager,
                                           ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout, int[] foregroundIndex, ReactionsPageView pageView, int height) {
        // Example: baseHeight 100 plus content height 250 stores 350. Pages that are not current
        // only record their height; the current one also scrolls the popup list, animated.
        int newHeight = baseHeight + height;
        cachedHeights.put(position, newHeight);
        if (viewPager.getCurrentItem() == position) {
            popupLayout.getListView().scrollToOffset(foregroundIndex[0], newHeight, true);
        }
    }
}

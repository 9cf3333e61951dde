/*
 * Emoji list used by EmojiSelectView that keeps the owner's header, tabs and header shadow in step
 * with scrolling. When scrolling stops, it clears the section-scroll flag and snaps a partly
 * hidden header. On each scroll step it updates the owner, syncs the tabs and toggles the shadow.
 */
package org.normebex.ui;

import android.content.Context;
import android.view.View;

import org.normebex.messenger.AndroidUtilities;

class HeaderScrollRecyclerView extends EmojiSelectView.EmojiListView {
    final EmojiSelectView owner;
    final int type;

    HeaderScrollRecyclerView(final EmojiSelectView parent, Context context, final int type) {
        parent.super(context);
        this.owner = parent;
        this.type = type;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            EmojiSelectView.setScrollingToSection(this.owner, false);
            // The header snaps only when a header row exists, the header is visible and its
            // translation is above -51dp; for example, -10dp snaps to 0, -30dp snaps to 1, and
            // -60dp is left as it is.
            if (EmojiSelectView.headerRowOf(this.owner) != -1 && this.owner.headerView.getVisibility() == View.VISIBLE && this.owner.headerView.getTranslationY() > -AndroidUtilities.dp(51.0f)) {
                EmojiSelectView parent = this.owner;
                parent.scrollHeaderTo(parent.headerView.getTranslationY() > -AndroidUtilities.dp(16.0f) ? 0 : 1, 0);
            }
        }
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        this.owner.updateOnScroll();
        // Tabs follow the first fully visible item only for ordinary scrolling, not while a scroll
        // to a section is in progress.
        if (!EmojiSelectView.isScrollingToSection(this.owner)) {
            this.owner.updateTabsForPosition(EmojiSelectView.layoutManagerOf(this.owner).findFirstCompletelyVisibleItemPosition());
        }
        this.owner.checkScrollPosition();
        View shadowView = this.owner.headerShadowView;
        int scrollOffset = this.owner.emojiGridView.computeVerticalScrollOffset();
        boolean visible = true;
        // The shadow hides only at offset 0 for types outside 0, 1, 6, 10, 11 and 12; for example,
        // type 3 at the top hides it.
        if (scrollOffset == 0 && this.type != 0 && this.type != 12 && this.type != 10 && this.type != 1 && this.type != 11 && this.type != 6) {
            visible = false;
        }
        AndroidUtilities.updateViewVisibilityAnimated(shadowView, visible, 1.0f, true);
        this.owner.invalidateOverlay();
    }
}

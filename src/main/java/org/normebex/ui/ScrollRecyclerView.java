/*
 * Emoji list whose only change is to call the owning EmojiSelectView's updateOnScroll after every
 * scroll step.
 */
package org.normebex.ui;

import android.content.Context;

class ScrollRecyclerView extends EmojiSelectView.EmojiListView {
    final EmojiSelectView owner;

    ScrollRecyclerView(final EmojiSelectView parent, Context context) {
        parent.super(context);
        this.owner = parent;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        owner.updateOnScroll();
    }
}

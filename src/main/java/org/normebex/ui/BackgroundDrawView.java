/*
 * Content layout of EmojiSelectView that paints the owner's header background behind its children,
 * offset to where the header sits, and redraws when moved vertically.
 */
package org.normebex.ui;

import android.content.Context;
import android.graphics.Canvas;

class BackgroundDrawView extends EmojiSelectView.ContentLayout {
    final EmojiSelectView owner;

    BackgroundDrawView(final EmojiSelectView parent, Context context, boolean drawBackground) {
        // The qualified super call is required because ContentLayout is an inner class of
        // EmojiSelectView, so the new instance must be bound to the parent.
        parent.super(context, drawBackground);
        this.owner = parent;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is drawn before super.dispatchDraw so child views paint over it, and its
        // offset is the header view position plus the header content position.
        if (EmojiSelectView.headerBackgroundOf(this.owner) != null) {
            EmojiSelectView.headerBackgroundOf(this.owner).draw(canvas, 0, 0, getMeasuredWidth(), getMeasuredHeight(), this.owner.headerView.getX() + this.owner.headerContentView.getX(), this.owner.headerView.getY() + this.owner.headerContentView.getY());
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void setTranslationY(float translationY) {
        // Unchanged values skip all work, and a redraw is requested only when a header background
        // exists.
        if (translationY != getTranslationY()) {
            super.setTranslationY(translationY);
            if (EmojiSelectView.headerBackgroundOf(this.owner) != null) {
                invalidate();
            }
        }
    }
}

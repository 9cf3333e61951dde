package org.normebex.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import org.normebex.ui.ActionBar.Theme;

class EmojiPopupWindow extends EmojiSelectView.DurationPopup {
    final EmojiLongPressListener listener;

    EmojiPopupWindow(final EmojiLongPressListener emojiLongPressListener, Context context, Runnable parentDialogDismiss, View parentDialogView, EmojiSelectView.EmojiImageView imageViewEmoji, Theme.ResourcesProvider resourcesProvider) {
        emojiLongPressListener.owner.super(context, parentDialogDismiss, parentDialogView, imageViewEmoji, resourcesProvider);
        this.listener = emojiLongPressListener;
    }

    @Override
    protected boolean fillDisplayRect(Rect rect) {
        // Returns false, giving no display rect, when the owner's value is null or no emojiX was
        // given.
        if (EmojiSelectView.contentViewOf(listener.owner) == null) {
            return false;
        }
        if (listener.emojiX == null) {
            return false;
        }
        rect.set(EmojiSelectView.contentRectOf(listener.owner));
        return true;
    }

    @Override
    protected void onDatePicked(Integer date) {
        // A null date is ignored.
        if (date == null) {
            return;
        }
        if (EmojiSelectView.dismissActionOf(listener.owner) != null) {
            EmojiSelectView.dismissActionOf(listener.owner).run();
        }
    }

    @Override
    protected void onDateCleared(Integer date) {
        listener.owner.clearPendingSelection();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the owner reference set through the same accessor when this popup was shown.
        EmojiSelectView.setDurationPopup(listener.owner, null);
    }
}

/*
 * Duration popup opened by EmojiLongPressListener for one emoji. Picking a date selects that emoji
 * with the date, and clearing the date drops the owner's pending selection. Dismissing it also
 * removes it from the owner.
 */
package org.normebex.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.DrawableComponents;

class EmojiPopupWindow extends EmojiSelectView.DurationPopup {
    final EmojiLongPressListener listener;
    final EmojiSelectView.EmojiImageView imageViewEmoji;

    EmojiPopupWindow(final EmojiLongPressListener emojiLongPressListener, Context context, Runnable parentDialogDismiss, View parentDialogView, EmojiSelectView.EmojiImageView imageViewEmoji, Theme.ResourcesProvider resourcesProvider) {
        // DurationPopup is an inner class of EmojiSelectView, so the super call must be qualified
        // with the owner instance.
        emojiLongPressListener.owner.super(context, parentDialogDismiss, parentDialogView, imageViewEmoji, resourcesProvider);
        this.listener = emojiLongPressListener;
        this.imageViewEmoji = imageViewEmoji;
    }

    @Override
    protected boolean fillDisplayRect(Rect rect) {
        // The owner's content rect is copied as the display area, and false is returned when there
        // is no content view or the listener has no emojiX.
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
        if (date == null) {
            return;
        }
        // Selects the pressed emoji until the picked date; the owner then closes the panel.
        TLRPC.StickerDocument document = imageViewEmoji.span.document != null ? imageViewEmoji.span.document : DrawableComponents.findDocument(EmojiSelectView.currentAccountOf(listener.owner), imageViewEmoji.span.documentId);
        listener.owner.onEmojiSelected(imageViewEmoji, imageViewEmoji.span.documentId, document, date);
    }

    @Override
    protected void onDateCleared(Integer date) {
        // The passed date is ignored, and clearing always drops the owner's pending selection.
        listener.owner.clearPendingSelection();
    }

    @Override
    public void dismiss() {
        // Resetting the owner's reference after super.dismiss stops the owner from keeping a
        // closed popup.
        super.dismiss();
        EmojiSelectView.setDurationPopup(listener.owner, null);
    }
}

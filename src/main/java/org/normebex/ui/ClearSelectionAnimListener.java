/*
 * Runs when the long-press release animation finishes: it zeroes the selected emoji's pressed
 * progress, drops the owner's selection and redraws the emoji grid.
 */
package org.normebex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ClearSelectionAnimListener extends AnimatorListenerAdapter {
    final EmojiLongPressListener listener;

    ClearSelectionAnimListener(final EmojiLongPressListener emojiLongPressListener) {
        this.listener = emojiLongPressListener;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        listener.owner.selectedEmojiView.pressedProgress = 0.0f;
        listener.owner.selectedEmojiView = null;
        listener.owner.emojiGridView.invalidate();
    }
}

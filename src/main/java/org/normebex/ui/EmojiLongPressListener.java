/*
 * Handles long presses in the EmojiSelectView grid, branching on the numeric type it was built
 * with. For types 1 and 8 it marks the pressed emoji as selected and starts a preview, unless the
 * user lacks premium and the emoji is not a default reaction, in which case the emoji is selected
 * at once. For types 0, 9, 10 and 12 it opens an EmojiPopupWindow for the pressed emoji. When the
 * press ends, onPressEnd animates the owner's longPressProgress back to zero and
 * ClearSelectionAnimListener then clears the selection.
 */
package org.normebex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.View;

import org.normebex.messenger.query.MediaDataController;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.DrawableComponents;
import org.normebex.ui.components.Interpolators;
import org.normebex.ui.components.common.RecyclerListView;

class EmojiLongPressListener implements RecyclerListView.OnItemLongClickListenerExtended {
    final EmojiSelectView owner;
    final int type;
    final Context context;
    final Theme.ResourcesProvider resourcesProvider;
    /**
     * May be null, and EmojiPopupWindow supplies no display rect when it is.
     */
    final Integer emojiX;

    EmojiLongPressListener(EmojiSelectView owner, int type, Context context, Theme.ResourcesProvider resourcesProvider, Integer emojiX) {
        this.owner = owner;
        this.type = type;
        this.context = context;
        this.resourcesProvider = resourcesProvider;
        this.emojiX = emojiX;
    }

    /**
     * Each animated frame is copied into the owner's longPressProgress.
     */
    private void updateAnimatedValue(ValueAnimator valueAnimator) {
        this.owner.longPressProgress = (Float) valueAnimator.getAnimatedValue();
    }


    @Override
    public boolean onItemLongClick(View view, int position, float x, float y) {
        // Types 11 and 13 report every long press as not handled by returning false.
        if (this.type == 11 || this.type == 13) {
            return false;
        }
        if ((view instanceof EmojiSelectView.EmojiImageView) && (this.type == 1 || this.type == 8)) {
            // The pending selection is cleared and haptic feedback given before choosing between
            // instant selection and the preview.
            this.owner.clearPendingSelection();
            this.owner.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            EmojiSelectView.EmojiImageView imageViewEmoji = (EmojiSelectView.EmojiImageView) view;
            if (!imageViewEmoji.isDefaultReaction && !UserConfig.getInstance(EmojiSelectView.currentAccountOf(this.owner)).isPremium()) {
                // Without premium only default reactions get the long-press preview; others are selected right away
                TLRPC.StickerDocument stickerDocument = imageViewEmoji.span.document != null ? imageViewEmoji.span.document : DrawableComponents.findDocument(EmojiSelectView.currentAccountOf(this.owner), imageViewEmoji.span.documentId);
                this.owner.onEmojiSelected(imageViewEmoji, imageViewEmoji.span.documentId, stickerDocument, null);
                return true;
            }
            // Preview state starts with progress 0, and pressReleased stays false until onPressEnd
            // sets it.
            this.owner.selectedEmojiView = imageViewEmoji;
            this.owner.longPressProgress = 0.0f;
            this.owner.pressReleased = false;
            // A default reaction previews the select_animation of the reaction found by emoticon
            // in the reactions map, and if none is found the cleared preview stays empty; any
            // other emoji gets a DrawableComponents preview built from its span's documentId.
            if (imageViewEmoji.isDefaultReaction) {
                this.owner.setPreviewDrawable(null);
                TLRPC.AvailableReaction reaction = MediaDataController.getInstance(EmojiSelectView.currentAccountOf(this.owner)).getReactionsMap().get(this.owner.selectedEmojiView.reaction.emoticon);
                if (reaction != null) {
                    this.owner.previewImageReceiver.setImage(reaction.select_animation, "60_60_pcache", null, "tgs", 0);
                }
            } else {
                this.owner.setPreviewDrawable(new DrawableComponents(4, EmojiSelectView.currentAccountOf(this.owner), this.owner.selectedEmojiView.span.documentId));
            }
            this.owner.emojiGridView.invalidate();
            this.owner.invalidateOverlay();
            return true;
        } else if (!(view instanceof EmojiSelectView.EmojiImageView) || ((EmojiSelectView.EmojiImageView) view).span == null || !(this.type == 0 || this.type == 12 || this.type == 9 || this.type == 10)) {
            return false;
        } else {
            // setDurationPopup stores the new popup on the owner and its result is shown;
            // EmojiPopupWindow.dismiss later resets the stored popup to null.
            EmojiSelectView.setDurationPopup(this.owner, new EmojiPopupWindow(this, this.context, EmojiSelectView.dismissActionOf(this.owner), this.owner, (EmojiSelectView.EmojiImageView) view, this.resourcesProvider)).show();
            // FLAG_IGNORE_VIEW_SETTING makes the feedback ignore the view's own haptic setting,
            // and any exception is swallowed after the popup is already shown.
            try {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            } catch (Exception e) {
            }
            return true;
        }
    }


    @Override
    public void onPressEnd() {
        // There is nothing to animate unless a preview selection exists.
        if (this.owner.selectedEmojiView != null) {
            this.owner.pressReleased = true;
            // For example, released at longPressProgress 0.6, the value falls from 0.6 to 0 over
            // 150 ms before ClearSelectionAnimListener resets the selection.
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{this.owner.longPressProgress, 0.0f});
            animator.addUpdateListener(valueAnimator -> updateAnimatedValue(valueAnimator));
            animator.addListener(new ClearSelectionAnimListener(this));
            animator.setDuration(150);
            animator.setInterpolator(Interpolators.DEFAULT);
            animator.start();
        }
    }
}

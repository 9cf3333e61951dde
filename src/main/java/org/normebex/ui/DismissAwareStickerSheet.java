/*
 * Sticker sets sheet that tells the owning ChatActivity when it closes, so the chat's
 * sticker-sheet-showing flag is reset on every dismissal.
 */
package org.normebex.ui;

import android.content.Context;

import java.util.ArrayList;

import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.StickerSetsSheet;

class DismissAwareStickerSheet extends StickerSetsSheet {

    final ChatActivity chat;

    DismissAwareStickerSheet(ChatActivity chat, BaseFragment parentFragment, Context context, Theme.ResourcesProvider resourcesProvider, ArrayList stickerSets) {
        super(parentFragment, context, resourcesProvider, stickerSets);
        this.chat = chat;
    }

    @Override
    public void dismiss() {
        // The base dismissal runs first, and the chat flag is reset after it.
        super.dismiss();
        chat.setStickerSheetShowing(false);
    }
}

package org.normebex.ui.Cells;

import android.content.Context;
import android.widget.FrameLayout;

import org.normebex.messenger.MessageObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

/** One sticker of a picker's grid: its image, centred; the picker sets the cell's size. */
public class StickerEmojiCell extends FrameLayout {

    private final BackupImageView imageView;

    public StickerEmojiCell(Context context) {
        super(context);
        imageView = new BackupImageView(context);
        addView(imageView, LayoutHelper.createFrame(66, 66, android.view.Gravity.CENTER));
    }

    /** Shows the sticker; showEmoji: its emoji is read out to accessibility as the cell's text. */
    public void setSticker(TLRPC.StickerDocument document, boolean showEmoji) {
        if (document == null) {
            return;
        }
        imageView.setImageDocument(document, "66_66", MessageObject.getDocumentKey(document), document.size);
        setContentDescription(showEmoji ? document.getEmoji() : null);
    }
}

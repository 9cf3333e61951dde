package org.normebex.ui.components;

import android.graphics.drawable.Drawable;

/**
 * Drawable parts shared by several views. Holds only what callers in the build use so far:
 * the animated badge type of PremiumItemView (a tinted drawable that runs while its view is
 * attached), and, as an instance, the custom emoji whose document the emoji panel previews.
 */
public class DrawableComponents {

    public static abstract class AnimatedDrawable extends Drawable {
        public abstract void setColor(int color);

        public abstract void start();

        public abstract void stop();
    }

    /** A custom emoji's drawable: the document id it shows, of an account, in a cache type. */
    public final int cacheType;
    public final int currentAccount;
    public final long documentId;

    public DrawableComponents(int cacheType, int currentAccount, long documentId) {
        this.cacheType = cacheType;
        this.currentAccount = currentAccount;
        this.documentId = documentId;
    }

    public org.normebex.tgnet.TLRPC.StickerDocument getDocument() {
        return findDocument(currentAccount, documentId);
    }

    /** The document with the id among the account's sticker sets, or null. */
    public static org.normebex.tgnet.TLRPC.StickerDocument findDocument(int account, long documentId) {
        for (org.normebex.tgnet.TLRPC.StickerPack pack : org.normebex.messenger.query.MediaDataController.getInstance(account).getStickerPacks(0)) {
            for (org.normebex.tgnet.TLRPC.StickerDocument document : pack.documents) {
                if (document.id == documentId) {
                    return document;
                }
            }
        }
        return null;
    }
}

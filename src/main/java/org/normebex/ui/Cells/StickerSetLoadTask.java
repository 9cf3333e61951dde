/*
 * Applies a sticker-set reply to a StickerSetCell on the UI thread: on success it passes the set
 * to putStickerSet and shows its sticker count, and on error it only logs.
 */
package org.normebex.ui.Cells;

import org.normebex.messenger.LocaleController;
import org.normebex.messenger.query.MediaDataController;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

class StickerSetLoadTask implements Runnable {

    final TLRPC.RpcError error;
    final TLObject response;
    final StickerSetCell cell;

    StickerSetLoadTask(final StickerSetCell cell, final TLRPC.RpcError error, final TLObject response){
        this.cell = cell;
        this.error = error;
        this.response = response;
    }

    @Override
    public void run() {
        if (error == null) {
            // A reply without error is cast to a full TL_messages_stickerSet; the cell's own
            // account selects the MediaDataController.
            final TLRPC.TL_messages_stickerSet set = (TLRPC.TL_messages_stickerSet) response;
            MediaDataController.getInstance(cell.currentAccount).putStickerSet(set);
            if (cell.countView != null) {
                cell.countView.setText(LocaleController.getPluralString("Stickers", set.documents.size()));
            }
        } else {
            // Logs the RPC error code and text; the count text stays as setPackCount left it,
            // empty.
            org.normebex.messenger.FileLog.d(new StringBuilder("TL_messages_getStickerSet ").append(error.code).append(" ").append(error.text).toString());
        }
    }
}

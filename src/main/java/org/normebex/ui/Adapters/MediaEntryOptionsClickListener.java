/*
 * Forwards a click to SharedDocumentsAdapter.onOptionsClick, passing the index, cell and message
 * object fixed at construction.
 */
package org.normebex.ui.Adapters;

import android.view.View;

import org.normebex.messenger.MessageObject;
import org.normebex.ui.Cells.SharedDocumentCell;

public final class MediaEntryOptionsClickListener implements View.OnClickListener {
    public final SharedDocumentsAdapter adapter;
    public final int index;
    public final SharedDocumentCell cell;
    public final MessageObject messageObject;

    public MediaEntryOptionsClickListener(SharedDocumentsAdapter sharedDocumentsAdapter, int index, SharedDocumentCell sharedDocumentCell, MessageObject messageObject) {
        this.adapter = sharedDocumentsAdapter;
        this.index = index;
        this.cell = sharedDocumentCell;
        this.messageObject = messageObject;
    }

    @Override
    public final void onClick(View view) {
        // Unlike CellEntryClickListener, which always passes -1 first, this passes the stored
        // index; the last argument is the same fixed -1.
        this.adapter.onOptionsClick(this.index, this.cell, this.messageObject, -1);
    }
}

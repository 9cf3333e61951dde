/*
 * Forwards a click on a shared document cell to the adapter's onCellClick, passing the cell and
 * message object captured when the listener was built.
 */
package org.normebex.ui.Adapters;

import android.view.View;

import org.normebex.messenger.MessageObject;
import org.normebex.ui.Cells.SharedDocumentCell;

public final class CellEntryClickListener implements View.OnClickListener {
    public final SharedDocumentsAdapter adapter;
    public final SharedDocumentCell cell;
    public final MessageObject messageObject;

    public CellEntryClickListener(SharedDocumentsAdapter sharedDocumentsAdapter, SharedDocumentCell sharedDocumentCell, MessageObject messageObject) {
        this.adapter = sharedDocumentsAdapter;
        this.cell = sharedDocumentCell;
        this.messageObject = messageObject;
    }

    @Override
    public final void onClick(View view) {
        // Both -1 arguments are fixed values, so no position reaches the adapter from this
        // listener; MediaEntryOptionsClickListener passes its stored index instead.
        this.adapter.onCellClick(-1, this.cell, this.messageObject, -1);
    }
}

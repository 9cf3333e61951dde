/*
 * Relays a click to the grid adapter's onCellSelected, passing the cell and media entry captured
 * at bind time; MediaGridAdapter creates one of these on every bind.
 */
package org.normebex.ui.Adapters;

import android.view.View;

import org.normebex.messenger.MediaController;
import org.normebex.ui.Cells.MediaCell;

public final class MediaAdapterCellClickListener implements View.OnClickListener {
    public final MediaGridAdapter adapter;
    public final MediaCell cell;
    public final MediaController.MediaEntry mediaEntry;

    public MediaAdapterCellClickListener(MediaGridAdapter mediaGridAdapter, MediaCell mediaCell, MediaController.MediaEntry mediaEntry) {
        this.adapter = mediaGridAdapter;
        this.cell = mediaCell;
        this.mediaEntry = mediaEntry;
    }

    @Override
    public final void onClick(View view) {
        // onCellSelected is empty in MediaGridAdapter itself, so any effect comes from a subclass
        // override.
        this.adapter.onCellSelected(this.cell, this.mediaEntry);
    }
}

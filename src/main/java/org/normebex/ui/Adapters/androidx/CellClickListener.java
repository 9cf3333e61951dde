/*
 * Forwards a tap on a media cell's check area to the adapter's onCellSelected hook, with the cell
 * and entry captured when the listener was built during binding.
 */
package org.normebex.ui.Adapters.androidx;

import android.view.View;

import org.normebex.messenger.MediaController;
import org.normebex.ui.Cells.MediaCell;

public final class CellClickListener implements View.OnClickListener {
    public CellClickListener(MediaGridAdapter adapter, MediaCell cell, MediaController.MediaEntry entry) {
        this.adapter = adapter;
        this.cell = cell;
        this.entry = entry;
    }

    @Override
    public final void onClick(View v) {
        adapter.onCellSelected(cell, entry);
    }
    public final MediaGridAdapter adapter;
    public final MediaCell cell;
    public final MediaController.MediaEntry entry;
}

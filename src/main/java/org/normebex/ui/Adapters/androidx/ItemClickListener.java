/*
 * Forwards a tap on the whole cell to the adapter's onItemSelected hook, with the position and
 * entry as they were captured when the cell was bound.
 */
package org.normebex.ui.Adapters.androidx;

import android.view.View;

import org.normebex.messenger.MediaController;

public final class ItemClickListener implements View.OnClickListener {
    public ItemClickListener(MediaGridAdapter adapter, int position, MediaController.MediaEntry entry) {
        this.adapter = adapter;
        this.position = position;
        this.entry = entry;
    }

    @Override
    public final void onClick(View v) {
        adapter.onItemSelected(position, entry);
    }
    public final MediaGridAdapter adapter;
    public final int position;
    public final MediaController.MediaEntry entry;
}

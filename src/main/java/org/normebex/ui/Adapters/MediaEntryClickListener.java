/*
 * Relays a click on a grid cell view to the adapter's onEntrySelected, passing the position and
 * entry captured when the cell was bound.
 */
package org.normebex.ui.Adapters;

import android.view.View;

import org.normebex.messenger.MediaController;

public final class MediaEntryClickListener implements View.OnClickListener {
    public final MediaGridAdapter adapter;
    public final int index;
    public final MediaController.MediaEntry mediaEntry;

    public MediaEntryClickListener(MediaGridAdapter mediaGridAdapter, int index, MediaController.MediaEntry mediaEntry) {
        this.adapter = mediaGridAdapter;
        this.index = index;
        this.mediaEntry = mediaEntry;
    }

    @Override
    public final void onClick(View view) {
        // onEntrySelected does nothing in MediaGridAdapter itself; a subclass override supplies
        // the behaviour.
        this.adapter.onEntrySelected(this.index, this.mediaEntry);
    }
}

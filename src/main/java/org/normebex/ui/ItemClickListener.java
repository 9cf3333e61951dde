/*
 * Click listener for one grid item. It stores the adapter, the item's position and its media entry
 * when created, and on click passes the position and entry to the adapter's onItemSelected.
 */
package org.normebex.ui;

import android.view.View;

import org.normebex.messenger.MediaController;
import org.normebex.ui.Adapters.androidx.MediaGridAdapter;

public final class ItemClickListener implements View.OnClickListener {
    public final MediaGridAdapter owner;
    public final int position;
    public final MediaController.MediaEntry item;

    public ItemClickListener(MediaGridAdapter owner, int position, MediaController.MediaEntry item) {
        this.owner = owner;
        this.position = position;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        owner.onItemSelected(position, item);
    }
}

/*
 * Click listener bound to one media cell and its entry; every click forwards both to the photo
 * adapter's onCellSelected, so the adapter, not the view, decides what a selection means.
 */
package org.normebex.ui;

import android.view.View;

import org.normebex.messenger.MediaController;
import org.normebex.ui.Cells.MediaCell;

public final class MediaItemClickListener implements View.OnClickListener {
    public final PhotoPickerSheet2.PhotoAdapter controller;
    public final MediaCell cell;
    public final MediaController.MediaEntry item;

    public MediaItemClickListener(PhotoPickerSheet2.PhotoAdapter controller, MediaCell cell, MediaController.MediaEntry item) {
        this.controller = controller;
        this.cell = cell;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        controller.onCellSelected(cell, item);
    }
}

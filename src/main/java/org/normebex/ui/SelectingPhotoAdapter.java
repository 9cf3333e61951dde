/*
 * Connects grid taps to the sheet: a tap on a cell's check toggles that entry in the sheet's
 * selection and refreshes the badge, grouping flag and caption field, while a tap on the cell body
 * opens the photo viewer at that position.
 */
package org.normebex.ui;

import android.view.View;

import org.normebex.messenger.MediaController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.MediaCell;

class SelectingPhotoAdapter extends PhotoPickerSheet2.PhotoAdapter {

    final PhotoPickerSheet2 sheet;

    SelectingPhotoAdapter(PhotoPickerSheet2 sheet) {
        // PhotoAdapter is an inner class, so its constructor has to be called on a sheet instance,
        // binding the adapter to it.
        sheet.super();
        this.sheet = sheet;
    }

    // Tap the check toggle -> select/deselect in-place
    @Override
    public void onCellSelected(MediaCell cell, MediaController.MediaEntry e) {
        // selNum is the new 0-based position when added, or -1 when removed or refused.
        int selNum = sheet.toggleSelection(e);
        cell.setCheckNumber(selNum >= 0, selNum, true);
        cell.setChecked(selNum >= 0, true);

        if (!sheet.selectedPaths.isEmpty()) {
            sheet.selectedBadge.setVisibility(View.VISIBLE);
            sheet.selectedCountText.setText(String.valueOf(sheet.selectedPaths.size()));
            sheet.albumMoreButton.setVisibility(View.VISIBLE);
        } else {
            sheet.selectedBadge.setVisibility(View.GONE);
            sheet.albumMoreButton.setVisibility(View.GONE);
        }
        if (sheet.selectedPaths.size() > 1 && !sheet.groupPhotos) {
            sheet.groupPhotos = true;
            sheet.splitButton.setColorFilter(Theme.getColor("key_global_light_color"));
        } else if (sheet.selectedPaths.size() <= 1 && sheet.groupPhotos) {
            sheet.groupPhotos = false;
            sheet.splitButton.setColorFilter(Theme.getColor("key_album_send_bar_bygroup_btn_normal_color"));
        }
        sheet.updateCaptionVisibility();
    }

    // Tap the body -> open PhotoViewer
    @Override
    public void onItemSelected(int p, MediaController.MediaEntry e) {
        // p is the grid position; openPhotoViewer subtracts one for the camera tile.
        sheet.openPhotoViewer(p);
    }

    @Override
    public void onItemAction(int position, MediaController.MediaEntry e) {

    }

}

/*
 * Adapter for the picker sheet's album grid that turns cell callbacks into sheet actions: check
 * taps toggle selection, plain taps open the photo viewer at that index, and long taps do nothing.
 */
package org.normebex.ui;

import org.normebex.messenger.MediaController;
import org.normebex.ui.Cells.MediaCell;

class PhotoGridClickHandler extends PhotoPickerSheet.AlbumPhotosAdapter {
    private final PhotoPickerSheet sheet;

    PhotoGridClickHandler(PhotoPickerSheet sheet) {
        // AlbumPhotosAdapter is an inner class of the sheet, so it has to be created with the
        // sheet as its enclosing instance before the field is stored.
        sheet.super();
        this.sheet = sheet;
    }

    @Override
    public void onCellClick(MediaCell cell, MediaController.MediaEntry entry) {
        int newIndex = sheet.toggleEntrySelection(entry);
        cell.setCheckNumber(newIndex >= 0, newIndex, true);
        for (int i = 0; i < sheet.photosView.getChildCount(); i++) {
            ((PhotoPickerSheet.PhotoRowView) sheet.photosView.getChildAt(i)).refreshCheckStates();
        }
    }

    @Override
    public void onCellTap(int index, MediaController.MediaEntry entry) {
        sheet.openPhotoViewer(index);
    }

    @Override
    public void onCellLongTap(int index, MediaController.MediaEntry entry) {
    }
}

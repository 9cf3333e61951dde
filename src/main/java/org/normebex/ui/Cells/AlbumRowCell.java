/*
 * Lays out one horizontal row of MediaGridCell columns for the gallery's album list.
 * setColumnCount makes sure enough equal-width cells exist and hides the spare ones. setAlbum
 * fills one column, and a tap hands that cell's current entry to the listener.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.normebex.messenger.MediaController;

import java.util.ArrayList;

/** One row of gallery albums: a cell per column, each opening its album when tapped. */
public class AlbumRowCell extends LinearLayout {

    public interface AlbumClickListener {
        void onAlbumClick(MediaController.AlbumEntry entry);
    }

    private final ArrayList<MediaGridCell> cells = new ArrayList<>();
    private AlbumClickListener listener;

    public AlbumRowCell(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setOnAlbumClickListener(AlbumClickListener listener) {
        this.listener = listener;
    }

    public void setColumnCount(int count) {
        // Cells are only ever added, never removed; lowering the count just hides the extra ones.
        while (cells.size() < count) {
            final MediaGridCell cell = new MediaGridCell(getContext());
            cell.setChecked(false);
            cell.setOnClickListener(v -> {
                // Reads the cell's entry when tapped, so a cell refilled by setAlbum reports its
                // new album; an empty column does nothing.
                if (listener != null && cell.entry != null) {
                    listener.onAlbumClick(cell.entry);
                }
            });
            cells.add(cell);
            // Width 0 with weight 1 splits the row evenly, e.g. three visible columns each take a
            // third.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).setVisibility(i < count ? VISIBLE : GONE);
        }
    }

    /** Shows album in the column; null leaves the column empty. */
    public void setAlbum(int column, MediaController.AlbumEntry album) {
        // A column past the cells created so far is ignored.
        if (column >= cells.size()) {
            return;
        }
        MediaGridCell cell = cells.get(column);
        cell.setEntry(album);
        // INVISIBLE rather than GONE keeps the empty slot's width, so the other columns keep their
        // size.
        cell.setVisibility(album != null ? VISIBLE : INVISIBLE);
    }
}

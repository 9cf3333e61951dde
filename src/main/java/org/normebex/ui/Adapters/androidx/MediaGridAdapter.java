/*
 * Shows the photos of one album entry in a RecyclerView, one MediaCell per entry. Each bind sets
 * the cell's size mode, check style and check state from the adapter's fields, binds the entry,
 * and installs listeners that call the empty onCellSelected, onItemSelected and onItemLongSelected
 * hooks, which subclasses can override. Only setAlbum triggers a refresh; the other setters change
 * fields that take effect when cells are next bound.
 */
package org.normebex.ui.Adapters.androidx;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.MediaController;
import org.normebex.ui.Cells.MediaCell;

public class MediaGridAdapter extends RecyclerView.Adapter{
    private MediaController.AlbumEntry album;
    /**
     * With check style 1 this holds image ids, and an id's index gives the check number; with any
     * other style it holds the entries themselves.
     */
    private List selected;
    /**
     * Only tested for null: null makes bound cells square, otherwise they keep their measured
     * size.
     */
    private ArrayList<Point> sizes;
    private boolean hidePlayIcon;
    /**
     * A value of 1 selects the numbered round check box; any other value selects the plain select
     * box with its tap overlay.
     */
    private int checkStyle = 0;

    public MediaController.AlbumEntry getAlbum() {
        return album;
    }
    /**
     * Returns null for a missing album or photo list, and for any position outside 0 to size minus
     * one.
     */
    public MediaController.MediaEntry getEntry(int position) {
        if (album != null && album.photos != null && position >= 0 && position < album.photos.size()) {
            return album.photos.get(position);
        }
        return null;
    }

    public void setHidePlayIcon(boolean hide) {
        hidePlayIcon = hide;
    }

    public void onCellSelected(MediaCell cell, MediaController.MediaEntry entry) {

    }

    public void onItemSelected(int position, MediaController.MediaEntry entry) {

    }
    public void onItemLongSelected(int position, MediaController.MediaEntry entry) {

    }


    public static void handleItemClick(MediaGridAdapter adapter, int position, MediaController.MediaEntry entry, View view) {
        adapter.onItemSelected(position, entry);
    }
    public static void handleCellClick(MediaGridAdapter adapter, MediaCell cell, MediaController.MediaEntry entry, View view) {
        adapter.onCellSelected(cell, entry);
    }
    private void onCellClickInternal(MediaCell cell, MediaController.MediaEntry entry, View view) {
        onCellSelected(cell, entry);
    }
    private void onItemClickInternal(int position, MediaController.MediaEntry entry, View view) {
        onItemSelected(position, entry);
    }

    public void setCheckStyle(int style) {
        checkStyle = style;
    }

    public void setSelected(List value) {
        selected = value;
    }

    public void setSizes(ArrayList<Point> value) {
        sizes = value;
    }

    public void setAlbum(MediaController.AlbumEntry a) {
        album = a;
        // Rebinds every row, because both the item count and every entry may differ.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return album != null && album.photos != null ? album.photos.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates holders whose item view is a
        // MediaCell.
        final MediaCell cell = (MediaCell) holder.itemView;
        if (sizes == null) {
            cell.setSizeMode(0);
        } else {
            cell.setSizeMode(2);
        }
        cell.setCheckable(true, checkStyle);
        final MediaController.MediaEntry entry = album.photos.get(position);
        if (checkStyle == 1) {
            // Example: if selected holds ids [7, 12] and entry.imageId is 12, the check number is
            // 1, the zero-based index in selection order.
            if (selected != null && entry != null && selected.contains(entry.imageId)) {
                cell.setCheckNumber(true, selected.indexOf(entry.imageId), false);
            } else {
                cell.setCheckNumber(false, -1, false);
            }
        } else {
            if (selected != null) {
                cell.setChecked(selected.contains(entry), false);
            } else {
                cell.setChecked(false, false);
            }
        }

        cell.bind(entry);

        cell.setClickListener(new CellClickListener(this, cell, entry));
        cell.setOnClickListener(new ItemClickListener(this, position, entry));

        // Returning false leaves the long press unconsumed, so the framework can still deliver the
        // ordinary click when the finger lifts.
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongSelected(position, entry);
                return false;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MediaCell cell = new MediaCell(parent.getContext()) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Recomputes the number from the current list on every attach, so a cell
                // reattached without a rebind still shows its place; indexOf gives -1 when the id
                // is absent, which hides the number.
                if (checkStyle == 1) {
                    if (selected != null && getEntry() != null) {
                        int index = selected.indexOf(getEntry().imageId);
                        setCheckNumber(index >= 0, index, false);
                   } else {
                        setCheckNumber(false, -1, false);
                    }
                }
            }
        };
        cell.setHidePlayIcon(hidePlayIcon);
        // Default size mode; onBindViewHolder switches it to square when no sizes list is set.
        cell.setSizeMode(2);
        return new RecyclerView.ViewHolder(cell) {

        };
    }
}

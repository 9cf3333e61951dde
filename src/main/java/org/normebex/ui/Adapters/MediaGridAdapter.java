/*
 * Binds the photos of one album to a RecyclerView grid of MediaCell views and turns their taps
 * into callbacks. setAlbumEntry supplies the data and triggers a full rebind, while getItemCount
 * and getItem read the album's photos behind null and range checks. Each bind sets the cell's
 * check state from selectedItems, either as a numbered position (style 1) or as a plain checked
 * flag. It then attaches listeners that call the empty onCellSelected, onEntrySelected and
 * onEntryLongSelected hooks, which a subclass overrides. setCheckedStyle, setHidePlayIcon and
 * setSelectedItems only take effect when cells are next created or bound.
 */
package org.normebex.ui.Adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.normebex.messenger.MediaController;
import org.normebex.ui.Cells.MediaCell;

public class MediaGridAdapter extends RecyclerView.Adapter {
    private MediaController.AlbumEntry albumEntry;
    /**
     * 0 by default; 1 selects numbered check marks, and any other value selects a plain checked
     * state.
     */
    private int checkedStyle = 0;
    private boolean hidePlayIcon;
    /**
     * In style 1 this holds image ids, and a cell's number is the id's index here; in other styles
     * it holds MediaEntry objects.
     */
    private List selectedItems;

    public static void handleCellClick(MediaGridAdapter adapter, MediaCell cell, MediaController.MediaEntry mediaEntry, View view) {
        adapter.onCellSelected(cell, mediaEntry);
    }

    public static void handleEntryClick(MediaGridAdapter adapter, int index, MediaController.MediaEntry mediaEntry, View view) {
        adapter.onEntrySelected(index, mediaEntry);
    }

    private void performCellClick(MediaCell cell, MediaController.MediaEntry mediaEntry, View view) {
        onCellSelected(cell, mediaEntry);
    }

    private void performEntryClick(int index, MediaController.MediaEntry mediaEntry, View view) {
        onEntrySelected(index, mediaEntry);
    }

    /**
     * These three hooks are left empty here; a subclass overrides them to react to taps on the
     * cell's control, taps on the cell, and long presses.
     */
    public void onCellSelected(MediaCell cell, MediaController.MediaEntry mediaEntry) {
    }

    public void onEntryLongSelected(int index, MediaController.MediaEntry mediaEntry) {
    }

    public void onEntrySelected(int index, MediaController.MediaEntry mediaEntry) {
    }

    public MediaController.AlbumEntry getAlbumEntry() {
        return this.albumEntry;
    }

    /**
     * Returns null instead of throwing when no album or photo list is set or the position is out
     * of range; with 5 photos, position 5 gives null.
     */
    public MediaController.MediaEntry getItem(int position) {
        MediaController.AlbumEntry albumEntry = this.albumEntry;
        if (albumEntry == null || albumEntry.photos == null || position < 0 || position >= this.albumEntry.photos.size()) {
            return null;
        }
        return (MediaController.MediaEntry) this.albumEntry.photos.get(position);
    }

    public void setHidePlayIcon(boolean val) {
        this.hidePlayIcon = val;
    }

    public void setCheckedStyle(int style) {
        this.checkedStyle = style;
    }

    public void setSelectedItems(List items) {
        this.selectedItems = items;
    }

    /**
     * notifyDataSetChanged rebinds every visible cell, so check state and listeners are refreshed
     * for the new album.
     */
    public void setAlbumEntry(MediaController.AlbumEntry entry) {
        this.albumEntry = entry;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        MediaController.AlbumEntry albumEntry = this.albumEntry;
        return (albumEntry == null || albumEntry.photos == null) ? 0 : this.albumEntry.photos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MediaCell mediaCell = (MediaCell) holder.itemView;
        mediaCell.setCheckable(true, this.checkedStyle);
        // Unlike getItem, this indexes photos without checks; it relies on RecyclerView binding
        // only positions below getItemCount, which is 0 when the album or its photos are null.
        final MediaController.MediaEntry mediaEntry = (MediaController.MediaEntry) this.albumEntry.photos.get(position);
        if (this.checkedStyle == 1) {
            List list = this.selectedItems;
            if (list != null && mediaEntry != null && list.contains(mediaEntry.imageId)) {
                // The number shown is the id's position in selectedItems; the third selected id,
                // for example, gets index 2.
                mediaCell.setCheckNumber(true, this.selectedItems.indexOf(mediaEntry.imageId), false);
            } else {
                mediaCell.setCheckNumber(false, -1, false);
            }
        } else {
            List list = this.selectedItems;
            if (list != null) {
                mediaCell.setChecked(list.contains(mediaEntry), false);
            } else {
                mediaCell.setChecked(false, false);
            }
        }
        mediaCell.bind(mediaEntry);
        // Each bind attaches two click paths: the cell's own listener leads to onCellSelected, and
        // the view's click listener leads to onEntrySelected with this position.
        mediaCell.setClickListener(new MediaAdapterCellClickListener(this, mediaCell, mediaEntry));
        mediaCell.setOnClickListener(new MediaEntryClickListener(this, position, mediaEntry));
        mediaCell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaGridAdapter.this.onEntryLongSelected(position, mediaEntry);
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The anonymous subclass recomputes the check number on attach, so a cell reattached
        // without a rebind shows its current index in selectedItems.
        MediaCell cell = new MediaCell(parent.getContext()) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                int n;
                // Refresh the selection number when the cell is reattached
                if (MediaGridAdapter.this.checkedStyle == 1) {
                    if (MediaGridAdapter.this.selectedItems == null || getEntry() == null) {
                        setCheckNumber(false, -1, false);
                        return;
                    }
                    // indexOf returns -1 for an id that is not selected, which clears the mark; an
                    // id at index 0 shows as checked with number 0.
                    n = MediaGridAdapter.this.selectedItems.indexOf(getEntry().imageId);
                    setCheckNumber(n >= 0, n, false);
                }
            }
        };
        // hidePlayIcon is applied only when a cell is created, so later setHidePlayIcon calls do
        // not reach existing cells.
        cell.setHidePlayIcon(this.hidePlayIcon);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        cell.setLayoutParams(lp);
        return new RecyclerView.ViewHolder(cell) {
        };
    }
}

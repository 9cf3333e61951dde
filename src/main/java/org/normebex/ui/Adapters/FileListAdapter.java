package org.normebex.ui.Adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.normebex.ui.Cells.SharedDocumentCell;
import org.normebex.ui.components.LayoutHelper;

/**
 * Files of the device (documents, songs, videos: anything whose toString is its path), one row
 * each; a row shows checked while selectedItems holds its item.
 */
public class FileListAdapter extends RecyclerView.Adapter {
    private final ArrayList<Object> files = new ArrayList<>();
    private List selectedItems;
    /** 0 documents, 1 media (songs, videos), 2 any file. */
    private int fileType;
    /** Rows show a check box that toggles their item. */
    private boolean selectable;

    public void setSelectedItems(List items) {
        selectedItems = items;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setFileType(int type) {
        fileType = type;
    }

    /** Shows these files (a null list shows none). */
    public void setFiles(List<?> list) {
        files.clear();
        if (list != null) {
            files.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Shows no files until setFiles. */
    public void reset() {
        setFiles(null);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SharedDocumentCell cell = new SharedDocumentCell(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SharedDocumentCell cell = (SharedDocumentCell) holder.itemView;
        Object item = files.get(position);
        if (item instanceof org.normebex.messenger.MessageObject) {
            cell.setDocument((org.normebex.messenger.MessageObject) item, selectable);
        } else {
            cell.setFile(String.valueOf(item), true);
        }
        cell.setCheckClickListener(v -> onToggleSelection(cell, item));
        cell.setChecked(selectedItems != null && selectedItems.contains(item), false);
        cell.setOnClickListener(v -> onItemClick(cell, item));
        cell.setOnLongClickListener(v -> {
            onItemLongClick(cell, item, position);
            return true;
        });
    }

    /** Hooks for the screen: a row tapped, a row held. */
    public void onItemClick(SharedDocumentCell cell, Object item) {
    }

    public void onToggleSelection(SharedDocumentCell cell, Object item) {
    }

    public void onItemLongClick(SharedDocumentCell cell, Object item, int position) {
    }
}

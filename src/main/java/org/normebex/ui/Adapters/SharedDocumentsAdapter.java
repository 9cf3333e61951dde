/*
 * Feeds a RecyclerView with one SharedDocumentCell per message in the DialogMessages passed to
 * setSharedMediaData. The screen supplies the data, the selection map, the select mode and the
 * dialog id through the setters, then calls update to rebind every row. Each bound row gets a
 * click listener and a check listener built from the adapter, the cell and its message. The two
 * public hooks are empty, for a subclass to fill in.
 */
package org.normebex.ui.Adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.MessageObject;
import org.normebex.ui.Cells.SharedDocumentCell;
import org.normebex.ui.components.LayoutHelper;

/**
 * A dialog's shared files (documents or music), one row each, newest first. A tap on a row goes to
 * onCellClick, a tap on its check box to onOptionsClick.
 */
public class SharedDocumentsAdapter extends RecyclerView.Adapter {
    private final Context context;
    private DialogMessages sharedMediaData;
    /**
     * Two levels: the outer index picks a bucket (0 or 1), and the inner map is keyed by message
     * id; a non-null entry marks the file as chosen.
     */
    private SparseArray<SparseArray<MessageObject>> selectedFiles;
    private boolean selectMode;
    /**
     * Compared with each message's own dialog id to pick the bucket in selectedFiles.
     */
    private long dialogId;

    public SharedDocumentsAdapter(Context context, int type) {
        this.context = context;
    }

    public void setSharedMediaData(DialogMessages data) {
        sharedMediaData = data;
    }

    public void setSelectedFiles(SparseArray<SparseArray<MessageObject>> files) {
        selectedFiles = files;
    }

    public void setSelectMode(boolean enabled) {
        selectMode = enabled;
    }

    public void setDialogId(long id) {
        dialogId = id;
    }

    /** Shows the data as it is now. */
    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero rows until data is set, so the list can be attached before anything loads.
        return sharedMediaData == null ? 0 : sharedMediaData.messages.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SharedDocumentCell cell = new SharedDocumentCell(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SharedDocumentCell cell = (SharedDocumentCell) holder.itemView;
        // Position maps straight onto the message list, so row order is the order the list holds.
        MessageObject message = sharedMediaData.messages.get(position);
        cell.setDocument(message, selectMode);
        // The map is read only in select mode, because && stops first. This dialog's messages look
        // in bucket 0 and others in bucket 1, by message id. The check is set without animation,
        // since binding also happens when a recycled cell is reused.
        cell.setChecked(selectMode && selectedFiles.get(message.getDialogId() == dialogId ? 0 : 1).get(message.getId()) != null, false);
        // New listeners on every bind, so a recycled cell never keeps the message it showed
        // before.
        cell.setOnClickListener(new CellEntryClickListener(this, cell, message));
        cell.setCheckClickListener(new MediaEntryOptionsClickListener(this, position, cell, message));
    }

    /** A row was tapped. */
    public void onCellClick(int index, SharedDocumentCell cell, MessageObject message, int fileType) {
        onItemClick(index, cell, message, fileType);
    }

    /** A row's check box was tapped. */
    public void onOptionsClick(int index, SharedDocumentCell cell, MessageObject message, int fileType) {
        onItemSelected(index, cell, message, fileType);
    }

    /** Hooks for the screen: a row opened, a row chosen or let go. */
    public void onItemClick(int index, SharedDocumentCell cell, MessageObject message, int fileType) {
    }

    public void onItemSelected(int index, SharedDocumentCell cell, MessageObject message, int fileType) {
    }
}

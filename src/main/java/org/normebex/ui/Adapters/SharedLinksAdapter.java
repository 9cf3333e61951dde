/*
 * Flattens date-grouped link messages from a DialogMessages source into one RecyclerView list,
 * where each group becomes a section with a header row followed by one row per link.
 * getItemViewType2 maps a flat position to its section by adding up the per-section row counts
 * from getItemOffset, and getItemSpan gives the row inside that section. Together these pick the
 * view type and what bindItem draws. The item count is cached, so after setSharedMediaData or any
 * change to the groups, update() must run before positions resolve correctly. Clicks on link cells
 * go to empty hook methods that a subclass overrides.
 */
package org.normebex.ui.Adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.GraySectionCell;
import org.normebex.ui.Cells.LinkCellEvents;
import org.normebex.ui.Cells.LoadingCell;
import org.normebex.ui.Cells.SharedLinkCell;
import org.normebex.ui.myviews.ItemMetrics;

import x260ky.m720gs.a2m0t.wz00h.R;

public class SharedLinksAdapter extends RecyclerView.Adapter implements ItemMetrics {
    private Context context;

    private boolean selectMode;
    private long dialogId;
    private DialogMessages sharedMediaData;

    /**
     * Cached flat row count. getItemCount returns it and getItemViewType2 bounds positions by it,
     * so it is stale until update() or setItemCount runs.
     */
    private int itemCount;
    /**
     * Selected messages in two maps keyed by message id: map 0 holds messages from dialogId and
     * map 1 holds those from any other dialog.
     */
    private SparseArray<SparseArray<MessageObject>> selectedFiles;

    public SharedLinksAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the flat position of a section's header as the sum of the row counts of all earlier
     * sections. With sections of 3 and 2 links, section 1 starts at 4 and section 2 at 7.
     */
    @Override
    public int getItemWidth(int index) {
        int offset = 0;

        for (int i = 0; i < index; i++) {
            offset += getItemOffset(i);
        }

        return offset;
    }

    /**
     * With two groups and sendFlags[1] still false this gives 3, and the third section is the
     * single loading row.
     */
    @Override
    public int getItemCount2() {
        // one extra section for the loading row while not everything is loaded
        return sharedMediaData.groupKeys.size() + ((!sharedMediaData.groupKeys.isEmpty() && (!sharedMediaData.sendFlags[0] || !sharedMediaData.sendFlags[1])) ? 1 : 0);
    }

    public Object getItem(int section, int position) {
        return null;
    }

    /**
     * Row 0 of each section is its header, so only rows from 1 on can be selected.
     */
    public boolean isItemSelectable(int section, int row) {
        return row != 0;
    }

    @Override
    public void refresh() {

    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Headers are type 0 and link rows are type 1. Any section index at or past the group count,
     * which is the loading section, is type 2.
     */
    @Override
    public int getItemViewType(int position) {
        int section = getItemViewType2(position);
        int spanType = getItemSpan(position);
        if(section < sharedMediaData.groupKeys.size())
            if (spanType == 0) {
                return 0;
            } else {
                return 1;
            }
        else
            return 2;
    }

    /**
     * Rows in a section are the header plus one per message, so 3 messages give 4. A group with no
     * message list gives 0 rows, and an index past the groups counts as the single loading row.
     */
    @Override
    public int getItemOffset(int index) {
        if (index < sharedMediaData.groupKeys.size()) {
            ArrayList<MessageObject> messages = sharedMediaData.messagesByGroup.get(sharedMediaData.groupKeys.get(index));
            return messages == null ? 0 : messages.size() + 1;
        } else {
            return 1;
        }
    }

    /**
     * Finds the row inside the section by subtracting the rows of all earlier sections, with 0
     * being the header. For position 5 with a first section of 4 rows, the section is 1 and the
     * row is 1.
     */
    @Override
    public int getItemSpan(int position) {
        int offset = 0;
        int section = getItemViewType2(position);
        for(int i = 0; i < section; i++)
            offset += getItemOffset(i);
        return position - offset;
    }

    /**
     * Exceptions while binding are logged rather than thrown, so one row that fails to bind does
     * not crash the list.
     */
    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            bindItem(getItemViewType2(position), getItemSpan(position), holder);
        } catch (Exception e) {
            FileLog.error("medialist->link->", e);
        }
    }

    /**
     * View type 2 and any unknown type get a loading cell. Link cells allow selection and pass web
     * page taps to onWebPageClick.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout view;
        switch (viewType) {
            default:
            case 2: {
                view = new LoadingCell(context, null);
                break;
            }
            case 1: {
                view = new SharedLinkCell(context);
                ((SharedLinkCell) view).setListener(new LinkCellEvents.Listener(){

                    @Override
                    public boolean canSelect() {
                        return true;
                    }

                    @Override
                    public void onWebPageClick(TLRPC.WebPage webPage) {
                        SharedLinksAdapter.this.onWebPageClick(webPage);
                    }
                });
                break;
            }
            case 0:
                view = new GraySectionCell(context);
                break;
        }
        return new RecyclerView.ViewHolder(view) {

        };
    }

    /**
     * Walks the sections, adding their row counts until the running total passes position, and
     * returns that section. Returns -1 for positions outside the cached item count or beyond every
     * section.
     */
    @Override
    public int getItemViewType2(int position) {
        if (position < 0 || position >= getItemCount()) {
            return -1;
        }
        int offset = 0;
        for (int a = 0; a < getItemCount2(); a++) {
            offset += getItemOffset(a);
            if (position < offset) {
                return a;
            }
        }
        return -1;
    }

    /**
     * section and position come from getItemViewType2 and getItemSpan. Loading rows (type 2) skip
     * all binding, and a group without a message list binds nothing.
     */
    public void bindItem(int section, int position, RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != 2) {
            String key = sharedMediaData.groupKeys.get(section);
            ArrayList<MessageObject> messages = sharedMediaData.messagesByGroup.get(key);
            if (messages == null) {
                return;
            }
            switch (holder.getItemViewType()) {
                case 0: {
                    GraySectionCell sectionCell = (GraySectionCell) holder.itemView;
                    MessageObject obj = messages.get(0);
                    ArrayList<MessageObject> arr = sharedMediaData.messagesByGroup.get(sharedMediaData.groupKeys.get(section));
                    final int count = arr == null ? 0 : arr.size();
                    // The header shows the date of the group's first message and a singular or
                    // plural link count.
                    sectionCell.setText(LocaleController.getInstance().dateFormatter.format((long) obj.messageOwner.date * 1000).toUpperCase(),
                            String.format(LocaleController.getString(count > 1 ? "CountLinks" : "CountLink", count > 1 ? R.string.CountLinks : R.string.CountLink), count));
                    break;
                }
                case 1: {
                    SharedLinkCell cell = (SharedLinkCell) holder.itemView;
                    // Row 1 holds the first message, since row 0 is the header.
                    MessageObject message = messages.get(position - 1);
                    // The last argument is true except on a section's last row, where it is true
                    // only in the last section once the end is reached.
                    cell.setLink(selectMode, message, (position != messages.size()) || (section == sharedMediaData.groupKeys.size() - 1) && sharedMediaData.endReached);
                    if (selectMode) {
                        cell.setChecked(selectedFiles.get(message.getDialogId() == dialogId ? 0 : 1).get(message.getId()) != null, false);
                    } else {
                        cell.setChecked(false, false);
                    }
                    // Listeners are set on every bind because the cell may be recycled for a
                    // different message and position.
                    cell.setOnClickListener((view) -> handleClick(position, cell, message, view));
                    cell.setSecondaryClickListener((view) -> handleLongClick(position, cell, message, view));
                    cell.setOnLongClickListener((view) -> handleCellLongClick(message, cell, view));
                    break;
                }
            }
        }
    }

    private void handleClick(int position, SharedLinkCell cell, MessageObject message, View view) {
        onItemClick(position, cell, message, -1);
    }

    private void handleLongClick(int position, SharedLinkCell cell, MessageObject message, View view) {
        onItemLongClick(position, cell, message, -1);
    }

    /**
     * Outside select mode a long press calls onItemLongPress and consumes the event. In select
     * mode it returns false, so the event is not consumed.
     */
    private boolean handleCellLongClick(MessageObject message, SharedLinkCell cell, View view) {
        if (!selectMode) {
            onItemLongPress(message, cell, -1);
            return true;
        }
        return false;
    }

    /**
     * The hooks below do nothing here; a subclass overrides them to react. Each photoIndex this
     * adapter passes is -1.
     */
    public void onItemClick(int index, SharedLinkCell cell, MessageObject message, int photoIndex) {

    }

    public void onWebPageClick(TLRPC.WebPage webPage) {

    }

    public void onItemLongPress(MessageObject messages, SharedLinkCell cell, int photoIndex) {

    }

    public void onItemLongClick(int index, SharedLinkCell cell, MessageObject message, int photoIndex) {

    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    public void setDialogId(long id) {
        dialogId = id;
    }

    public void setSelectMode(boolean enabled) {
        selectMode = enabled;
    }

    public void setSelectedFiles(SparseArray<SparseArray<MessageObject>> files) {
        selectedFiles = files;
    }
    
    public void setSharedMediaData(DialogMessages data) {
        sharedMediaData = data;
    }

    /**
     * Recomputes the cached row count from the current sections, then redraws everything and calls
     * refresh, which is empty here.
     */
    public void update() {
        int count = 0;
        for (int section = 0; section < getItemCount2(); section++) {
            count += getItemOffset(section);
        }
        itemCount = count;
        notifyDataSetChanged();
        refresh();
    }

}

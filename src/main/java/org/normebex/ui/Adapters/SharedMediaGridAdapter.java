/*
 * Lays out date-grouped photo or video messages as a sectioned grid in a RecyclerView, where each
 * section is a header row followed by rows of columnCount thumbnails. getItemViewType2 finds a
 * position's section by adding up the getItemOffset row counts, and getItemSpan gives the row
 * inside it. bindItem then maps that row back to message indices. Because positions are bounded by
 * a cached item count, update() must rebuild it after the data changes. mediaType, fixed at
 * construction, picks the header wording, and cell taps are forwarded to empty hooks.
 */
package org.normebex.ui.Adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;


import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.ui.Cells.GraySectionCell;
import org.normebex.ui.Cells.LoadingCell;
import org.normebex.ui.Cells.SharedPhotoCell;
import org.normebex.ui.myviews.ItemMetrics;

import x260ky.m720gs.a2m0t.wz00h.R;

public class SharedMediaGridAdapter extends RecyclerView.Adapter implements ItemMetrics {
    private Context context;

    private boolean selectMode;
    private long dialogId;
    private DialogMessages sharedMediaData;

    /**
     * mediaType is compared with SharedMediaType.TYPE_PHOTO and TYPE_VIDEO to choose the header
     * text.
     */
    private int itemCount, mediaType;

    /**
     * Number of thumbnails per grid row; nothing in this class changes it.
     */
    private int columnCount = 4;

    /**
     * Selected messages keyed by id, with map 0 for messages from dialogId and map 1 for any other
     * dialog.
     */
    private SparseArray<SparseArray<MessageObject>> selectedFiles;
    public SharedMediaGridAdapter(Context context, int type) {
        this.context = context;
        mediaType = type;
    }

    /**
     * Flat position of a section's header, found as the sum of the rows of all earlier sections.
     * With sections of 9 and 4 messages, section 1 starts at 4 and section 2 at 6.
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
     * One section per group, with no extra loading section.
     */
    @Override
    public int getItemCount2() {
        return sharedMediaData.groupKeys.size();
    }

    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Section headers are type 0 and grid rows are type 1. Type 2 applies only to a section index
     * at or past the group count.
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
     * Counts the header plus one row per started group of columnCount. 9 messages give ceil(9 / 4)
     * + 1 = 4 rows, 4 messages give 2, and a missing list gives only the header row.
     */
    @Override
    public int getItemOffset(int index) {
        if (index < sharedMediaData.groupKeys.size()) {
            ArrayList<MessageObject> messages = sharedMediaData.messagesByGroup.get(sharedMediaData.groupKeys.get(index));
            return (int) Math.ceil((float) (messages == null ? 0 : messages.size()) / columnCount) + 1;
        } else {
            return 1;
        }
    }

    /**
     * Finds the row inside the section by subtracting the rows of earlier sections, with 0 being
     * the header. With a first section of 4 rows, position 5 is row 1 of section 1.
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
     * Bind failures are logged so that one bad row does not crash the list.
     */
    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            bindItem(getItemViewType2(position), getItemSpan(position), holder);
        } catch (Exception e) {
            FileLog.error("medialist->photovideo->", e);
        }
    }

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
                view = new SharedPhotoCell(context);
                ((SharedPhotoCell) view).setListener(new SharedPhotoCell.MessageCellListener() {
                    @Override
                    public void onPhotoClick(SharedPhotoCell cell, int index, MessageObject message, int photoIndex) {
                        SharedMediaGridAdapter.this.onPhotoClick(index, cell, message, photoIndex);
                    }

                    @Override
                    public void onPhotoSelect(SharedPhotoCell cell, int index, MessageObject message, int photoIndex) {
                        SharedMediaGridAdapter.this.onPhotoSelect(index, cell, message, photoIndex);
                    }

                    @Override
                    public boolean onPhotoLongClick(SharedPhotoCell cell, int index, MessageObject message, int photoIndex) {
                        return SharedMediaGridAdapter.this.onPhotoLongClick(message, cell, photoIndex);
                    }
                });
                break;
            }
            case 0: {
                view = new GraySectionCell(context);
                break;
            }
        }
        return new RecyclerView.ViewHolder(view) {

        };
    }

    /**
     * Adds section row counts until the running total passes position. Returns -1 when position is
     * outside the cached count or beyond all sections.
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
     * position is checked against the section count, so it names a section, not a flat row.
     * Returns null when out of range and a two-null array for a group without messages. Both
     * entries stay null for media types other than photo and video.
     */
    public String[] getSectionHeaderText(int position) {
        if (position < 0 || position >= getItemCount2()) {
            return null;
        }
        String[] toHandle = new String[2];
        String key = sharedMediaData.groupKeys.get(position);
        ArrayList<MessageObject> messages = sharedMediaData.messagesByGroup.get(key);
        if (messages == null) {
            return toHandle;
        }

        MessageObject obj = messages.get(0);
        int count = messages.size();

        // Photos use a singular or plural label, while videos use one label for every count.
        if (mediaType == SharedMediaType.TYPE_PHOTO) {
            toHandle[0] = LocaleController.getInstance().dateFormatter.format((long) obj.messageOwner.date * 1000).toUpperCase();
            toHandle[1] = String.format(LocaleController.getString(count > 1 ? "CountPhotos" : "CountPhoto", count > 1 ? R.string.CountPhotos : R.string.CountPhoto), count);
        } else if (mediaType == SharedMediaType.TYPE_VIDEO) {
            toHandle[0] = LocaleController.getInstance().dateFormatter.format((long) obj.messageOwner.date * 1000).toUpperCase();
            toHandle[1] = String.format(LocaleController.getString("CountVideo", R.string.CountVideo), count);
        }

        return toHandle;
    }

    public void bindItem(int section, int position, RecyclerView.ViewHolder holder) {
        // Loading rows (type 2) skip binding, and a group without a message list binds nothing.
        if (holder.getItemViewType() != 2) {
            String key = sharedMediaData.groupKeys.get(section);
            ArrayList<MessageObject> messages = sharedMediaData.messagesByGroup.get(key);
            if (messages == null) {
                return;
            }
            switch (holder.getItemViewType()) {
                case 0:
                    MessageObject obj = messages.get(0);
                    GraySectionCell sectionCell = (GraySectionCell) holder.itemView;
                    int count = messages.size();
                    // Only photo and video types set header text; for other types the cell's text
                    // is left as it is.
                    if (mediaType == SharedMediaType.TYPE_PHOTO) {
                        sectionCell.setText(LocaleController.getInstance().dateFormatter.format((long) obj.messageOwner.date * 1000).toUpperCase(),
                                String.format(LocaleController.getString(count > 1 ? "CountPhotos" : "CountPhoto", count > 1 ? R.string.CountPhotos : R.string.CountPhoto), count));
                    } else if (mediaType == SharedMediaType.TYPE_VIDEO) {
                        sectionCell.setText(LocaleController.getInstance().dateFormatter.format((long) obj.messageOwner.date * 1000).toUpperCase(),
                                String.format(LocaleController.getString("CountVideo", R.string.CountVideo), count));
                    }
                    break;
                case 1: {
                    SharedPhotoCell cell = (SharedPhotoCell) holder.itemView;
                    cell.setItemsCount(columnCount);
                    // Grid row r (counting from 1) covers group messages (r - 1) * columnCount to
                    // r * columnCount - 1, so row 2 with 4 columns shows indices 4 to 7.
                    for (int a = 0; a < columnCount; a++) {
                        int index = (position - 1) * columnCount + a;
                        if (index < messages.size()) {
                            MessageObject message = messages.get(index);
                            cell.setIsFirst(position == 1);
                            // Each slot gets the message's index in the full messages list, not
                            // its index in the group.
                            cell.setItem(a, sharedMediaData.messages.indexOf(message), message);
                            if (selectMode) {
                                // A slot is checked when the message id is in the selection map
                                // for its dialog.
                                cell.setChecked(true, a, selectedFiles.get(message.getDialogId() == dialogId ? 0 : 1).get(message.getId()) != null, false);
                            } else {
                                cell.setChecked(false, a, false, false);
                            }
                        } else {
                            // Slots past the group's last message, as in a short final row, get a
                            // null message.
                            cell.setItem(a, index, null);
                        }
                    }
                    cell.requestLayout();
                    break;
                }
            }
        }
    }

    /**
     * The hooks below do nothing here; a subclass overrides them. onPhotoLongClick returns false
     * by default, and that value goes back to the cell's listener.
     */
    public void onPhotoSelect(int index, SharedPhotoCell cell, MessageObject message, int photoIndex) {

    }

    public void onPhotoClick(int index, SharedPhotoCell cell, MessageObject message, int photoIndex) {

    }

    public boolean onPhotoLongClick(MessageObject message, SharedPhotoCell cell, int photoIndex) {
        return false;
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
     * Recomputes the cached row count over all sections, then redraws the whole list and calls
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

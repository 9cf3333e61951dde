/*
 * Builds a sectioned list of the current account's contacts (minus the user themself), group
 * dialogs and channel dialogs, read from the controllers when the adapter is created or the query
 * is cleared. loadItems fills an ordered title list and a title-to-rows map together. Every
 * position lookup subtracts earlier section sizes to find the row object. The row's class picks
 * view type 0 (ContactCell) or 1 (DialogCell), and clicks hand the bound position and object to an
 * optional RowClickListener.
 */
package org.normebex.ui.Contact.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.headers.SectionedAdapter;

import org.normebex.messenger.ContactsController;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.DialogCell;
import org.normebex.ui.Cells.ContactCell;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ContactSearchAdapter extends SectionedAdapter {


    /**
     * Optional placeholder whose visibility getItemCount switches on every call: visible when no
     * rows, gone otherwise.
     */
    private View emptyView;
    /**
     * Account index read once at construction, so a later account switch is not followed by this
     * adapter.
     */
    private int currentAccount = UserConfig.selectedAccount;
    private List<String> sectionTitles;
    /**
     * Section title to rows; rows are ContactRecord for contacts and the controller's own group
     * and channel lists, stored as-is and not copied here, so two equal titles would share one
     * entry.
     */
    private HashMap<String, ArrayList> rowsBySection;
    public interface RowClickListener{
        void onRowClick(int position, Object object);
    }
    private RowClickListener listener;
    /**
     * Loads immediately so section and item counts are valid before the first layout.
     */
    public ContactSearchAdapter() {
        this.sectionTitles = new ArrayList<>();
        rowsBySection = new HashMap<>();
        loadItems();
    }

    /**
     * Converts a global position to a row by subtracting the sizes of all earlier sections, e.g.
     * sizes 3 and 2 with position 4: section 1, 4 - 3 = 1, the second row of that section.
     */
    private Object getRowItem(int position) {
        int sec = getSectionForPosition(position);
        int j = 0;
        for(j = 0; j < sec; j++){
            position -= getItemCountForSection(j);
        }
        return rowsBySection.get(getSectionHeader(sec)).get(position);
    }

    @Override
    public int getSectionCount() {
        return sectionTitles.size();
    }

    @Override
    public int getSectionStartPosition(int section) {return 0;}

    @Override
    public String getSectionHeader(int section) {
        return sectionTitles.get(section);
    }

    /**
     * Clearing both containers first keeps repeated calls from appending duplicate titles;
     * sections keep the fixed order contacts, groups, channels.
     */
    public void loadItems() {
        sectionTitles.clear();
        rowsBySection.clear();
        ArrayList<TLRPC.ContactRecord> contactsfiltered = new ArrayList<>();
        for(TLRPC.ContactRecord rec : ContactsController.getInstance(currentAccount).contactList){
            // The signed-in user's own record is left out of the contact section.
            if(UserConfig.getInstance(currentAccount).getClientUserId() == rec.user_id){
                continue;
            }
            contactsfiltered.add(rec);
        }
        // Empty sources add no section, so indices shift: with no contacts the group section
        // becomes section 0, and no section ever holds an empty list.
        if(contactsfiltered.size() > 0){
            String title = LocaleController.getString("Contacts", R.string.Contacts);
            rowsBySection.put(title, contactsfiltered);
            sectionTitles.add(title);

        }
        if(MessagesController.getInstance(currentAccount).groupDialogs.size() > 0){
            String title = LocaleController.getString("Group", R.string.Group);
            rowsBySection.put(title, MessagesController.getInstance(currentAccount).groupDialogs);
            sectionTitles.add(title);

        }
        if(MessagesController.getInstance(currentAccount).channelDialogs.size() > 0){
            String title = LocaleController.getString("Channel", R.string.Channel);
            rowsBySection.put(title, MessagesController.getInstance(currentAccount).channelDialogs);
            sectionTitles.add(title);
        }
    }

    /**
     * Only a null or empty query reloads from the controllers; any other query leaves the rows
     * unchanged.
     */
    public void onQueryChanged(String query) {
        if(query == null || query.length() == 0){
            loadItems();
            notifyDataSetChanged();
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * Total is the sum of the per-section sizes, recomputed on each call rather than cached.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        for(int i=0;i<getSectionCount();i++){
            count += getItemCountForSection(i);
        }
        if(emptyView != null) {
            if (count <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        return count;
    }

    /**
     * Type 0 for contact records, 1 for Dialog2 rows, -1 for anything else, which
     * onCreateViewHolder turns into a plain View.
     */
    @Override
    public int getItemViewType(int position) {
        if(getRowItem(position) instanceof TLRPC.ContactRecord) {
            return 0;
        }else if(getRowItem(position) instanceof TLRPC.Dialog2) {
            return 1;
        }
        return -1;
    }

    @Override
    public int getItemCountForSection(int section) {
        // Titles and map entries are added together in loadItems, so every valid section index has
        // an entry.
        return rowsBySection.get(getSectionHeader(section)).size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The instanceof checks below keep the casts matched to the row's class even though the
        // view type was already derived from it.
        int viewType = getItemViewType(position);
        final Object rowItem = getRowItem(position);
        if(viewType == 0) {
            if (rowItem instanceof TLRPC.ContactRecord) {
                ContactCell cell = (ContactCell) holder.itemView;
                cell.setData(MessagesController.getInstance(currentAccount).getUser(((TLRPC.ContactRecord) rowItem).user_id), null, null, 0);
            }

        }else if(viewType == 1) {
            if(rowItem instanceof TLRPC.Dialog2) {
                DialogCell cell = (DialogCell) holder.itemView;
                cell.setDialog((TLRPC.Dialog2) rowItem);
            }
        }
        // The listener is replaced on every bind and captures the position and row object of that
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onRowClick(position,rowItem);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell;
        if(viewType == 0){
            cell = new ContactCell(parent.getContext());
            cell.setBackground(Theme.getSelectorDrawable(false));
        } else if(viewType == 1){
            cell = new DialogCell(currentAccount, parent.getContext(), false);
            ((DialogCell) cell).searchMode = true;
        } else {
            cell = new View(parent.getContext());
        }
        cell.setBackground(Theme.getSelectorDrawable(true));
        // ViewHolder is abstract, so an empty anonymous subclass wraps the cell.
        return new RecyclerView.ViewHolder(cell) {

        };
    }
}

/*
 * Shows the account's contacts in the sections prepared by ContactsController, with an extra first
 * section holding one card for the signed-in user. update asks the controller to sort. Its
 * callback copies the controller's section map and titles, prepends the self section under the
 * empty title, totals the rows and swaps all three fields before notifying. Until that first
 * callback the titles and map are null and the adapter reports zero sections and items. Position 0
 * is the self card: its own view type, a taller cell, a status line and no section header.
 */
package org.normebex.ui.Contact.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.headers.SectionedAdapter;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.ContactCell;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ContactSectionAdapter extends SectionedAdapter {
    /**
     * When null, taps on cells are ignored.
     */
    private ItemClickListener listener;
    private ArrayList<String> sectionTitles;
    /**
     * Title to records; the empty title "" holds the synthetic self record.
     */
    private HashMap<String, ArrayList<TLRPC.ContactRecord>> contactsBySection;
    /**
     * Cached total including the self row, set only in onContactsSorted and 0 before it runs.
     */
    private int itemCount = 0;
    private int currentAccount = UserConfig.selectedAccount;
    private int chatId;

    @Override
    public int getSectionCount() {
        // Null until the first sorted result arrives.
        if(sectionTitles == null) return 0;
        return sectionTitles.size();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0, the self card, uses type 0, matching the special constructor in
        // onCreateViewHolder.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCountForSection(int section) {
        String sectionTitle = getSectionHeader(section);
        ArrayList<TLRPC.ContactRecord> items = contactsBySection.get(sectionTitle);
        // A title without an entry counts as an empty section.
        if(items == null) return 0;
        return items.size();
    }

    @Override
    public String getSectionHeader(int section) {
        // Out-of-range or pre-load requests yield "", which is also the self section's key once
        // data is loaded.
        if(section < 0 || sectionTitles == null || section >= sectionTitles.size()) return "";
        return sectionTitles.get(section);
    }

    @Override
    public boolean shouldShowSectionHeader(int section, int row) {
        // Section 0 is the single self row and gets no header.
        if(section == 0) return false;
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates ContactCell, so the cast holds for every holder.
        ContactCell cell = (ContactCell) holder.itemView;
        if(position == 0) {
            // Type 0 holders are bound only at position 0, so the taller height stays on the self
            // card.
            cell.setCellHeight(AndroidUtilities.dp(90));
        }
        String sectionTitle = sectionTitles.get(getSectionForPosition(position));
        ArrayList<TLRPC.ContactRecord> sectionRecord = contactsBySection.get(sectionTitle);
        if(sectionRecord != null){
            // The bounds check skips binding data when the section-relative index falls outside
            // the list.
            int sectionPosition = getPositionInSection(position);
            if(sectionPosition >= 0 && sectionPosition < sectionRecord.size()){
                TLRPC.ContactRecord record = sectionRecord.get(sectionPosition);
                cell.setData(MessagesController.getInstance(currentAccount).getUser(record.user_id), null, null, 0);
            }
        }
        if (position == 0) {
            cell.setStatusText(LocaleController.getString("SelfInfoCard", R.string.SelfInfoCard));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ContactCell contactCell;
        if (viewType == 0) {
            contactCell = new ContactCell(parent.getContext(), true);
        } else {
            contactCell = new ContactCell(parent.getContext());
        }
        contactCell.setCellPadding(8);
        // Attached once per holder; the object is read from the cell at tap time, so it reflects
        // whatever was bound last.
        contactCell.setOnClickListener(v -> {
            onItemClick(v);
        });
        return new RecyclerView.ViewHolder(contactCell) {

        };
    }

    public void update() {
        // The result array passed to the callback is not read; onContactsSorted takes the data
        // from the controller's fields instead.
        ContactsController.getInstance(currentAccount).sortContacts(result -> onContactsSorted(result));
    }

    private void onItemClick(View view) {
        ContactCell cell = (ContactCell) view;
        TLObject record = cell.getCurrentObject();
        if(listener != null) {
            listener.onItemClick(cell,record);
        }
    }

    /**
     * Copies the controller's map and title list so later controller changes do not show until the
     * next update, e.g. sections A (2) and B (3) give titles ["", A, B] and itemCount 2 + 3 + 1 =
     * 6.
     */
    private void onContactsSorted(Object[] result) {
        HashMap<String, ArrayList<TLRPC.ContactRecord>> mapReceived = new HashMap<>();
        for(String key : ContactsController.getInstance(currentAccount).sectionMap.keySet()){
            ArrayList<TLRPC.ContactRecord> items = new ArrayList<>();
            items.addAll(ContactsController.getInstance(currentAccount).sectionMap.get(key));
            mapReceived.put(key, items);
        }
        ArrayList<String> sectionTitlesReceived = new ArrayList<>();
        sectionTitlesReceived.addAll(ContactsController.getInstance(currentAccount).sectionTitles);
        int itemCountReceived = 0;
        for(int i=0;i<sectionTitlesReceived.size();i++){
            // Sums the controller's sections before the self section is added.
            itemCountReceived += mapReceived.get(sectionTitlesReceived.get(i)).size();
        }
        // the first section holds a single row for the current user
        sectionTitlesReceived.add(0, "");
        // A record carrying only user_id; binding looks the user up by that id.
        TLRPC.ContactRecord selfRecord = new TLRPC.ContactRecord();
        selfRecord.user_id = UserConfig.getInstance(currentAccount).getClientUserId();
        ArrayList<TLRPC.ContactRecord> selfRecords = new ArrayList<>();
        selfRecords.add(selfRecord);
        mapReceived.put("", selfRecords);

        // Counts the self row.
        itemCountReceived++;
        // All three fields are replaced only after the new data is fully built, then the list is
        // refreshed once.
        this.sectionTitles = sectionTitlesReceived;
        this.contactsBySection = mapReceived;
        this.itemCount = itemCountReceived;
        this.notifyDataSetChanged();
    }

    public ArrayList<String> getSectionTitles() {
        // Once loaded, returns the adapter's own list, with "" first, not a copy, so changes made
        // by a caller alter the sections.
        if(sectionTitles == null) return new ArrayList<>();
        return sectionTitles;
    }

    public void setChatId(int mChatId) {
        chatId = mChatId;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped cell and the object it currently shows.
     */
    public interface ItemClickListener {
        void onItemClick(ContactCell cell, TLObject contact);
    }
}

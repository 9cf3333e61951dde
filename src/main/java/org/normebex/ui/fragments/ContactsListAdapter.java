/*
 * Lays the contacts out as sectioned rows: section 0 is a single row holding the header links, and
 * sections 1 and up are the contact sections, so every list section index is its contact section
 * index plus one. loadSections copies ContactsController's sorted sections into this adapter's own
 * map and keeps only the titles that have contacts. A row's user is found from its position
 * through the base class's section lookup and then MessagesController. The header row is rebuilt
 * from the show flags on each bind. Its taps go to the header listener, and contact taps and long
 * presses go to the action listener.
 */
package org.normebex.ui.fragments;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.ContactCell;
import org.normebex.ui.components.ContactsHeaderView;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.SearchView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The contacts page's list: first the header rows (new friends, people nearby when enabled,
 * groups, channels, invite), then the account's contacts by the sections ContactsController
 * sorts them into (star friends, online friends, then letters). In select mode each contact row
 * shows a check box, checked while its id is among the selected ids.
 */
public class ContactsListAdapter extends SectionedAdapter {

    /**
     * Receives taps on contact rows. The position passed is the row's position in the adapter at
     * the moment of the tap.
     */
    public interface ContactsActionListener {
        void onItemClick(int position, TLRPC.User user);

        void onLongClick(TLRPC.User user);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTACT = 1;

    /**
     * Fixed when the adapter is created, so the adapter keeps reading the same account if the
     * selected one changes.
     */
    private final int currentAccount = UserConfig.selectedAccount;
    /**
     * Both of these are replaced as a whole by loadSections. Every title kept here has a non-empty
     * list in contactsBySection.
     */
    private ArrayList<String> sectionTitles = new ArrayList<>();
    private HashMap<String, ArrayList<TLRPC.ContactRecord>> contactsBySection = new HashMap<>();
    private ArrayList<Long> selectedIds;
    private boolean showSearchHeader;
    private boolean showAddFriend;
    private boolean nearbyEnabled;
    /**
     * Read when a contact row is bound: VISIBLE gives the cell type with a check box.
     */
    private int checkboxVisibility = View.GONE;
    private ContactsHeaderView.HeaderListener headerListener;
    private SearchView.SearchViewCallback searchCallback;
    private ContactsActionListener actionListener;
    private ResultCallback sectionsListener;

    public ContactsListAdapter() {
        // Loads the sections at once so the first layout already has contacts.
        loadSections();
    }

    /** Takes the sections ContactsController sorted last, then tells the sections listener. */
    private void loadSections() {
        ContactsController controller = ContactsController.getInstance(currentAccount);
        // The new map is filled completely before it replaces the field, so the adapter's map is
        // swapped in one assignment rather than changed entry by entry.
        HashMap<String, ArrayList<TLRPC.ContactRecord>> map = new HashMap<>();
        for (String key : controller.sectionMap.keySet()) {
            // Each section's list is copied, so the rows stay as loaded until the next load,
            // whatever happens to the controller's lists.
            map.put(key, new ArrayList<>(controller.sectionMap.get(key)));
        }
        ArrayList<String> titles = new ArrayList<>();
        for (String title : controller.sectionTitles) {
            // Titles with a missing or empty list are dropped. This lets getContactCount and
            // getItemCountForSection look lists up by the kept titles without meeting an empty
            // section.
            if (map.get(title) != null && !map.get(title).isEmpty()) {
                titles.add(title);
            }
        }
        contactsBySection = map;
        sectionTitles = titles;
        notifyDataSetChanged();
        if (sectionsListener != null) {
            sectionsListener.onResult();
        }
    }

    /** The contact sections' titles, in order. */
    public ArrayList<String> getSectionTitles() {
        return sectionTitles;
    }

    public String getSectionTitle(int section) {
        return section >= 0 && section < sectionTitles.size() ? sectionTitles.get(section) : null;
    }

    public int getContactCount() {
        int count = 0;
        for (String title : sectionTitles) {
            // Cannot get null here, because loadSections keeps only titles whose lists exist.
            count += contactsBySection.get(title).size();
        }
        return count;
    }

    /** The list position of the contact section's first row, -1 for no such section. */
    public int getPositionForSection(int section) {
        if (section < 0 || section >= sectionTitles.size()) {
            return -1;
        }
        // Moves from a contact section to a list section. For example, contact section 0 becomes
        // list section 1, whose first row comes right after the header row.
        return getSectionStartPosition(section + 1);
    }

    /** The contact section of the list position, -1 for the header rows. */
    public int getSectionIndexForPosition(int position) {
        // The header section 0 gives -1. List section 3 gives contact section 2.
        return getSectionForPosition(position) - 1;
    }

    @Override
    public int getSectionCount() {
        // One more than the contact sections, counting the header section.
        return sectionTitles.size() + 1;
    }

    @Override
    public int getItemCountForSection(int section) {
        if (section == 0) {
            // The header section is always a single row, whatever header links it shows.
            return 1;
        }
        ArrayList<TLRPC.ContactRecord> items = contactsBySection.get(sectionTitles.get(section - 1));
        return items == null ? 0 : items.size();
    }

    @Override
    public String getSectionHeader(int section) {
        return section == 0 ? null : sectionTitles.get(section - 1);
    }

    @Override
    public boolean shouldShowSectionHeader(int section, int position) {
        // Only contact sections ask for a title. The header section never does.
        return section != 0;
    }

    @Override
    public int getItemCount() {
        // Asks the base class where a section after the last one would start, and uses that as the
        // number of rows.
        return getSectionStartPosition(getSectionCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the one row of section 0, so it is the only header row.
        return position == 0 ? TYPE_HEADER : TYPE_CONTACT;
    }

    private TLRPC.User getUser(int position) {
        int section = getSectionForPosition(position);
        // The header row has no user. This method also gives null for an index outside the
        // section's list, or for a user MessagesController does not return.
        if (section == 0) {
            return null;
        }
        ArrayList<TLRPC.ContactRecord> items = contactsBySection.get(sectionTitles.get(section - 1));
        int index = getPositionInSection(position);
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        return MessagesController.getInstance(currentAccount).getUser(items.get(index).user_id);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = createHeader(parent.getContext());
        } else {
            ContactCell cell = new ContactCell(parent.getContext());
            // Header and contact views get full width and wrap their height. Each holder is a
            // plain anonymous ViewHolder around the view.
            cell.setCellPadding(8);
            view = cell;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    private View createHeader(Context context) {
        LinearLayout header = new LinearLayout(context);
        // Starts empty. bindHeader fills it with rows.
        header.setOrientation(LinearLayout.VERTICAL);
        return header;
    }

    private void addHeaderRow(LinearLayout header, String text, View.OnClickListener listener) {
        TextView row = new TextView(header.getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Each row is 56dp tall with 16dp side padding. Its selector background gives the row
        // press feedback.
        row.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        row.setBackground(Theme.getSelectorDrawable(true));
        row.setOnClickListener(listener);
        header.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56)));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_HEADER) {
            bindHeader((LinearLayout) holder.itemView);
            return;
        }
        ContactCell cell = (ContactCell) holder.itemView;
        TLRPC.User user = getUser(position);
        cell.setData(user, null, null, 0);
        // Cell type 0 when check boxes are visible, 1 otherwise.
        cell.setCellType(checkboxVisibility == View.VISIBLE ? 0 : 1);
        // The id is cast to long so that contains compares a boxed Long with the Long ids. A boxed
        // Integer never equals a Long.
        cell.setChecked(user != null && selectedIds != null && selectedIds.contains((long) user.id), false);
        cell.setOnClickListener(v -> {
            // Reads the holder's position at tap time instead of the bound position, because rows
            // can move after binding. With no user there, nothing is called.
            int at = holder.getAdapterPosition();
            TLRPC.User clicked = getUser(at);
            if (clicked != null && actionListener != null) {
                actionListener.onItemClick(at, clicked);
            }
        });
        cell.setOnLongClickListener(v -> {
            TLRPC.User clicked = getUser(holder.getAdapterPosition());
            if (clicked != null && actionListener != null) {
                actionListener.onLongClick(clicked);
            }
            // Consumes the long press even when the row has no user.
            return true;
        });
    }

    private void bindHeader(LinearLayout header) {
        // The same header view is bound again on every notify. Clearing it first keeps the rows
        // from being added a second time.
        header.removeAllViews();
        if (showSearchHeader) {
            addHeaderRow(header, LocaleController.getString("Search", R.string.Search), v -> {
                if (headerListener != null) {
                    headerListener.onSearchClick();
                }
            });
        }
        if (showAddFriend) {
            int unread = ContactsController.getInstance(currentAccount).unreadCount;
            String newFriends = LocaleController.getString("NewFriends", R.string.NewFriends);
            // With 3 unread friend requests, the row reads the new-friends text followed by "
            // (3)". With 0 unread, it shows the text alone.
            addHeaderRow(header, unread > 0 ? newFriends + " (" + unread + ")" : newFriends, v -> {
                if (headerListener != null) {
                    headerListener.onNewFriendsClick();
                }
            });
        }
        if (nearbyEnabled) {
            addHeaderRow(header, LocaleController.getString("Nearby", R.string.Nearby), v -> {
                if (headerListener != null) {
                    headerListener.onNearbyClick();
                }
            });
        }
        // Groups, channels and invite always show. Search, new friends and nearby depend on their
        // flags.
        addHeaderRow(header, LocaleController.getString("GroupChats", R.string.GroupChats), v -> {
            if (headerListener != null) {
                headerListener.onGroupsClick();
            }
        });
        addHeaderRow(header, LocaleController.getString("Channel", R.string.Channel), v -> {
            if (headerListener != null) {
                headerListener.onChannelsClick();
            }
        });
        addHeaderRow(header, LocaleController.getString("InviteFriends", R.string.InviteFriends), v -> {
            if (headerListener != null) {
                headerListener.onInviteClick();
            }
        });
    }

    /** The caller's own list of checked ids: the adapter reads it, the caller changes it. */
    public void setSelectedIds(ArrayList<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void clearSelection() {
        // Empties the caller's own list in place, then redraws so the check boxes clear.
        if (selectedIds != null) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    public void setCheckboxVisibility(int visibility) {
        // Does not notify, so the change appears when rows are next bound.
        checkboxVisibility = visibility;
    }

    public void setShowSearchHeader(boolean show) {
        showSearchHeader = show;
        notifyDataSetChanged();
    }

    /** Shows the new friends row, with the count of unread friend requests. */
    public void setShowAddFriend(boolean show) {
        showAddFriend = show;
        notifyDataSetChanged();
    }

    public void setNearbyEnabled(boolean enabled) {
        nearbyEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setHeaderListener(ContactsHeaderView.HeaderListener listener) {
        headerListener = listener;
    }

    public void setSearchCallback(SearchView.SearchViewCallback callback) {
        searchCallback = callback;
    }

    public void setActionListener(ContactsActionListener listener) {
        actionListener = listener;
    }

    /** Re-reads the sorted sections and calls the listener with them now and after each change. */
    public void setSectionsListener(ResultCallback listener) {
        sectionsListener = listener;
        // Loads again so the new listener is called right away with the current sections.
        loadSections();
    }
}

/*
 * Drives the search list of a contacts screen. search matches the account's contacts against the
 * query at once into localResults and asks SearchAdapterHelper for server users, and the helper's
 * delegate redraws the list when they arrive. getResults joins both lists with the local ones
 * first, dropping server users that are already local or ignored. Every row accessor rebuilds it,
 * so the rows follow the helper's latest data. setSelectedIds and setCheckboxVisibility affect
 * only binding, and check rows appear only once a selected list is set.
 */
package org.normebex.ui.Adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.ContactCell;
import org.normebex.ui.components.common.RecyclerListView;

/**
 * The search of a contacts list: the account's contacts whose name holds the query, then the
 * users that the server's search finds by name or username.
 */
public class SearchAdapter extends RecyclerListView.SelectionAdapter {

    private final int currentAccount;
    private final Context context;
    /**
     * Keyed by user id; a user found here is left out of both the local and the server results.
     */
    private final SparseArray<TLRPC.User> ignoreUsers;
    private final boolean allowUsernameSearch;
    private final boolean allowSelf;
    private final int channelId;
    private final SearchAdapterHelper searchHelper;
    /**
     * Contacts matched for the current query, in contact-list order.
     */
    private final ArrayList<TLRPC.User> localResults = new ArrayList<>();
    private View emptyView;
    /** The ids checked in select mode, the caller's own list; null: no check boxes drawn. */
    private ArrayList<Long> selectedIds;
    /**
     * GONE by default, and read only while selectedIds is non-null.
     */
    private int checkboxVisibility = View.GONE;

    /** ignoreUsers: users left out (may be null); channelId: search that channel's members instead. */
    public SearchAdapter(int account, Context context, SparseArray<TLRPC.User> ignoreUsers, boolean allowUsernameSearch,
                         boolean onlyMutual, boolean allowChats, boolean allowSelf, int channelId) {
        currentAccount = account;
        this.context = context;
        this.ignoreUsers = ignoreUsers;
        this.allowUsernameSearch = allowUsernameSearch;
        this.allowSelf = allowSelf;
        this.channelId = channelId;
        searchHelper = new SearchAdapterHelper(account);
        // Server results come in later, and a full redraw places them after the local rows.
        searchHelper.setDelegate(new SearchAdapterHelper.SearchAdapterHelperDelegate() {
            @Override
            public void onDataChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onHashtagsLoaded(ArrayList<SearchAdapterHelper.RecentHashtag> arrayList, HashMap<String, SearchAdapterHelper.RecentHashtag> hashMap) {
            }
        });
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

    public void search(String query) {
        localResults.clear();
        // A null or blank query clears the local rows and the helper's search.
        if (query == null || query.trim().isEmpty()) {
            searchHelper.search(null, false, false, false, false, 0, false);
            return;
        }
        String q = query.trim().toLowerCase(Locale.ROOT);
        int self = UserConfig.getInstance(currentAccount).getClientUserId();
        // Iterates a copy of the contact list and skips contacts whose user isn't loaded, the
        // account's own user unless allowSelf is set, and ignored users.
        for (TLRPC.ContactRecord contact : new ArrayList<>(ContactsController.getInstance(currentAccount).contactList)) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(contact.user_id);
            if (user == null || (!allowSelf && user.id == self) || (ignoreUsers != null && ignoreUsers.get(user.id) != null)) {
                continue;
            }
            String name = UserObject.getUserName(user).toLowerCase(Locale.ROOT);
            // Case-insensitive substring match on the display name or the username.
            if (name.contains(q) || (user.username != null && user.username.toLowerCase(Locale.ROOT).contains(q))) {
                localResults.add(user);
            }
        }
        notifyDataSetChanged();
        // With channelId 0 the helper's second flag is always true; otherwise it follows
        // allowUsernameSearch.
        searchHelper.search(query.trim(), allowUsernameSearch || channelId == 0, false, false, allowSelf, channelId, false);
    }

    /** Forgets the query's results. */
    public void clearResults() {
        search(null);
        // search(null) returns before notifying, so the redraw has to happen here.
        notifyDataSetChanged();
    }

    /** Whether the result at the position is one of the account's contacts (they come first). */
    public boolean isFriend(int position) {
        // Local contacts fill positions 0 to localResults.size() - 1.
        return position >= 0 && position < localResults.size();
    }

    public void setSelectedIds(ArrayList<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /** VISIBLE shows each row's check box, checked when its user is among the selected ids. */
    public void setCheckboxVisibility(int visibility) {
        checkboxVisibility = visibility;
    }

    private ArrayList<TLRPC.User> getResults() {
        // Example: local A(5), B(9) and server B(9), C(12) give A, B, C; server results that are
        // not users are skipped.
        ArrayList<TLRPC.User> results = new ArrayList<>(localResults);
        for (TLObject object : searchHelper.getSearchResults()) {
            if (!(object instanceof TLRPC.User)) {
                continue;
            }
            TLRPC.User user = (TLRPC.User) object;
            boolean known = ignoreUsers != null && ignoreUsers.get(user.id) != null;
            for (TLRPC.User local : localResults) {
                // Server users are matched to local ones by id, so a contact is never listed
                // twice.
                known |= local.id == user.id;
            }
            if (!known) {
                results.add(user);
            }
        }
        return results;
    }

    public Object getItem(int position) {
        ArrayList<TLRPC.User> results = getResults();
        // Positions out of range give null.
        return position >= 0 && position < results.size() ? results.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // Also shows or hides the empty view each time the list asks for its count.
        int count = getResults().size();
        if (emptyView != null) {
            emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
        return count;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactCell cell = new ContactCell(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecyclerListView.ListViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactCell cell = (ContactCell) holder.itemView;
        TLRPC.User user = (TLRPC.User) getItem(position);
        cell.setData(user, null, null, 0);
        if (selectedIds != null) {
            // Cell type 0 when check boxes are visible, 1 otherwise.
            cell.setCellType(checkboxVisibility == View.VISIBLE ? 0 : 1);
            // The id is cast to long so contains compares a Long with Long elements; a boxed
            // Integer never equals a Long.
            cell.setChecked(user != null && selectedIds.contains((long) user.id), false);
        }
    }
}

/*
 * Shows a flat list with an optional search row at position 0, followed by the users that refresh
 * last collected. Every contact position is shifted by one while that row shows. The search row's
 * tap is wired when the row is created. Contact rows are bound with the user's data and, when
 * dividers are on, a selector background.
 */
package org.normebex.ui.fragments;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.ContactCell;
import org.normebex.ui.components.ContactsHeaderView;
import org.normebex.ui.components.SearchView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The contacts page's plain list while it searches everything: a search row (with headers shown)
 * that hands the tap to the header listener, then every contact of the account.
 */
public class GlobalSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int currentAccount = UserConfig.selectedAccount;
    /**
     * Stays empty until refresh is called.
     */
    private final ArrayList<TLRPC.User> users = new ArrayList<>();
    private boolean showHeaders = true;
    private boolean showDividers;
    private ContactsHeaderView.HeaderListener headerListener;
    private SearchView.SearchViewCallback searchCallback;

    /** Takes the account's contacts again. */
    public void refresh() {
        users.clear();
        // Walks a copy of the contact list, so changes made to it elsewhere during the loop don't
        // disturb it. Contacts whose user MessagesController does not return are skipped, so the
        // list can be shorter than the contacts.
        for (TLRPC.ContactRecord contact : new ArrayList<>(ContactsController.getInstance(currentAccount).contactList)) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(contact.user_id);
            if (user != null) {
                users.add(user);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 5 users with the search row shown give 6 rows.
        return users.size() + (showHeaders ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the search row and type 1 is a contact. Without headers, every row is a
        // contact.
        return showHeaders && position == 0 ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            TextView search = new TextView(parent.getContext());
            search.setText(LocaleController.getString("Search", R.string.Search));
            search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            search.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
            search.setGravity(Gravity.CENTER_VERTICAL);
            search.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            search.setMinHeight(AndroidUtilities.dp(48));
            search.setOnClickListener(v -> {
                if (headerListener != null) {
                    headerListener.onSearchClick();
                }
            });
            view = search;
        } else {
            view = new ContactCell(parent.getContext());
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            // The search row has nothing to bind, because its text and tap were set when it was
            // made.
            return;
        }
        // With the search row shown, position 3 binds users index 2.
        int index = position - (showHeaders ? 1 : 0);
        ContactCell cell = (ContactCell) holder.itemView;
        cell.setData(users.get(index), null, null, 0);
        // The background is set or cleared on every bind, because recycled cells keep the
        // background from their last use.
        cell.setBackground(showDividers ? Theme.getSelectorDrawable(true) : null);
    }

    public void setShowHeaders(boolean show) {
        showHeaders = show;
        notifyDataSetChanged();
    }

    /** Rows drawn on the white cell background, so they stand apart from each other. */
    public void setShowDividers(boolean show) {
        showDividers = show;
        notifyDataSetChanged();
    }

    public void setHeaderListener(ContactsHeaderView.HeaderListener listener) {
        headerListener = listener;
    }

    public void setSearchCallback(SearchView.SearchViewCallback callback) {
        searchCallback = callback;
    }
}

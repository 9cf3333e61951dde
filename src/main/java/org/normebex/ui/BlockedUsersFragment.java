/*
 * Shows the account's blocked users in a RecyclerListView and offers to unblock one on tap.
 * onFragmentCreate subscribes to blockedUsersDidLoad and asks UserConfig to load the list. Each
 * such notification, and createView itself, runs updateList. That method rebuilds userIds from
 * MessagesController.blockedUsers, and both the list's adapter and its click handler read userIds
 * by position. An empty-state view covers the screen when no blocked user is known.
 */
package org.normebex.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.ContactCell;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The users this account blocked, from the server; a tap offers to unblock the user. */
public class BlockedUsersFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerListView listView;
    private EmptyStateView emptyView;
    /**
     * Sorted snapshot of the blocked ids that have a cached user; the list reads only this, never
     * blockedUsers directly.
     */
    private final ArrayList<Integer> userIds = new ArrayList<>();
    private ListAdapter adapter;

    @Override
    public boolean onFragmentCreate() {
        // The observer is registered before the load starts, so a reply that comes back quickly is
        // not missed.
        getNotificationCenter().addObserver(this, NotificationCenter.blockedUsersDidLoad);
        getUserConfig().loadBlockedUsers();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Removed on destroy so notifications no longer reach a fragment that is gone.
        getNotificationCenter().removeObserver(this, NotificationCenter.blockedUsersDidLoad);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackDrawable(Theme.backArrowDrawable);
        actionBar.setTitle(LocaleController.getString("BlockedUsers", R.string.BlockedUsers));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        fragmentView = frameLayout;

        emptyView = new EmptyStateView(context);
        emptyView.setText(LocaleController.getString("NoBlocked", R.string.NoBlocked));
        // Added before the list, so it sits underneath the list in the frame.
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView = new RecyclerListView(context, null, null);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new ListAdapter(context);
        listView.setAdapter(adapter);
        // The id is looked up by position in the same snapshot the adapter binds from.
        listView.setOnItemClickListener((view, position) -> confirmUnblock(userIds.get(position)));
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Fills the list from whatever is cached already, without waiting for the load's
        // notification.
        updateList();
        return fragmentView;
    }

    private void confirmUnblock(int userId) {
        // Nothing is removed here; the row disappears only when a later blockedUsersDidLoad
        // rebuilds the list.
        showConfirmDialog(LocaleController.getString("AreYouSureUnblockContact", R.string.AreYouSureUnblockContact),
                LocaleController.getString("Unblock", R.string.Unblock), (dialog, which) -> getMessagesController().unblockUser(userId),
                LocaleController.getString("Cancel", R.string.Cancel), null);
    }

    private void updateList() {
        userIds.clear();
        for (Integer id : getMessagesController().blockedUsers) {
            // Ids with no cached user are skipped, so they never get a row.
            if (getMessagesController().getUser(id) != null) {
                userIds.add(id);
            }
        }
        // Ascending by numeric id, e.g. 42, 7, 300 shows as 7, 42, 300, so the order does not
        // depend on how blockedUsers iterates.
        java.util.Collections.sort(userIds);
        // The notification can arrive before createView has built the adapter and empty view,
        // hence the null checks.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            if (userIds.isEmpty()) {
                emptyView.show();
            } else {
                emptyView.hide();
            }
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.blockedUsersDidLoad) {
            updateList();
        }
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private final Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row can be tapped.
            return true;
        }

        @Override
        public int getItemCount() {
            return userIds.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ContactCell cell = new ContactCell(context);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.ListViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The user is fetched again at bind time; a null user gives an empty "@" line instead
            // of a crash in the username check.
            TLRPC.User user = getMessagesController().getUser(userIds.get(position));
            ((ContactCell) holder.itemView).setData(user, UserObject.getUserName(user), user != null && user.username != null ? "@" + user.username : "", 0);
        }
    }
}

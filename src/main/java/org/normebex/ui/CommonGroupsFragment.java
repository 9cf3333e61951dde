/*
 * Shows the groups shared with one user and opens a chosen group's chat. onFragmentCreate starts
 * loadChats, whose reply runs on the UI thread, replaces chats, stores them in the messages
 * controller and refreshes the adapter. The loading flag and chats decide, through
 * updateEmptyView, whether the empty state shows. updateEmptyView is called both at the end of
 * createView and after the reply, since either may come first.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.ChatCell;
import org.normebex.ui.chat.ChatLauncher;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The groups the account shares with one user (asked from the server with a ChatHistoryRequest,
 * which answers the common chats); a row opens that group's chat.
 */
public class CommonGroupsFragment extends BaseFragment {

    /**
     * Set once by the constructor; loadChats resolves it to an input user.
     */
    private final int userId;
    private final ArrayList<TLRPC.Chat> chats = new ArrayList<>();
    private RecyclerListView listView;
    private ListAdapter adapter;
    private EmptyStateView emptyView;
    private boolean loading;

    public CommonGroupsFragment(int userId) {
        super();
        this.userId = userId;
    }

    @Override
    public boolean onFragmentCreate() {
        // The base setup runs before the request is sent, and creation always succeeds.
        super.onFragmentCreate();
        loadChats();
        return true;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackDrawable(Theme.backArrowDrawable);
        actionBar.setTitle(LocaleController.getString("GroupsInCommon", R.string.GroupsInCommon));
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

        // Added before the list, so the list draws on top of it.
        emptyView = new EmptyStateView(context);
        emptyView.setText(LocaleController.getString("NoGroups", R.string.NoGroups));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView = new RecyclerListView(context, null, null);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new ListAdapter(context);
        listView.setAdapter(adapter);
        // Positions map straight to chats, so the tapped group's id opens its chat.
        listView.setOnItemClickListener((view, position) -> {
            Bundle args = new Bundle();
            args.putInt("chat_id", chats.get(position).id);
            ChatLauncher.openChat(getParentLayout(), args);
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Covers a reply that came back before the view existed.
        updateEmptyView();
        return fragmentView;
    }

    private void loadChats() {
        TLRPC.ChatHistoryRequest req = new TLRPC.ChatHistoryRequest();
        req.user_id = getMessagesController().getInputUser(userId);
        // An unknown user gives an empty input user. Then no request is sent, loading stays false
        // and the empty state shows once the view is built.
        if (req.user_id instanceof TLRPC.TL_inputUserEmpty) {
            return;
        }
        // One page only: at most 100 chats, starting from max id 0.
        req.limit = 100;
        req.max_id = 0;
        loading = true;
        // The update runs on the UI thread, so chats, loading and the adapter change only there.
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loading = false;
            // On error or any other response type the old list stays, but loading has already been
            // cleared, so the empty state can show.
            if (error == null && response instanceof TLRPC.TL_messages_chats) {
                TLRPC.TL_messages_chats res = (TLRPC.TL_messages_chats) response;
                // Stores the chats in the messages controller before showing them.
                getMessagesController().putChats(res.chats, false);
                chats.clear();
                chats.addAll(res.chats);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            updateEmptyView();
        }));
        // Ties the request to this screen's classGuid.
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        // The empty state shows only after loading has ended with no chats; while a request is
        // pending it stays hidden.
        if (chats.isEmpty() && !loading) {
            emptyView.show();
        } else {
            emptyView.hide();
        }
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private final Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return chats.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ChatCell cell = new ChatCell(context, false);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.ListViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row shows the group's title and a plural member count from participants_count.
            TLRPC.Chat chat = chats.get(position);
            ((ChatCell) holder.itemView).setChat(chat, chat.title,
                    LocaleController.formatPluralString("Members", chat.participants_count));
        }
    }
}

/*
 * Drives the search list of a chat picker. setSearchQuery filters the account's loaded dialogs by
 * name into localResults at once and starts a server search through SearchAdapterHelper, whose
 * delegate calls back when results arrive. While a query is set, the rows are localResults
 * followed by the server results not already present, all passed through isListed. With an empty
 * query the rows come from pickedItems instead, which putItem fills in the order chats were last
 * picked. getItemCount, getItem and isNewEntry all read the current query, so they reflect a new
 * search only after setSearchQuery has run.
 */
package org.normebex.ui.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.ContactCell;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.common.RecyclerListView;

/**
 * The search of a chat picker: the loaded chats whose user or group name holds the query, then the
 * users and groups that the server's search adds. With an empty query it lists the chats picked
 * from earlier searches (putItem). Anonymous groups and the ignored chat ids are left out.
 */
public class DialogsAdapter extends RecyclerListView.SelectionAdapter {

    /** The dialogs type the share picker lists. */
    public static int getShareDialogsType() {
        return 3;
    }

    /**
     * Only onSearchingChanged is called from this class: with true once a query is sent to the
     * server, and with false when the helper reports new data.
     */
    public interface DialogsAdapterListener {
        void onTouchAt(int x, int y);

        void onLoadStarted();

        void onLoadFinished();

        void onRefresh();

        void onItemLongClick(boolean pinned, int position);

        void onAvatarClick(BackupImageView backupImageView);

        void onDialogAdded(long did);

        void onChatRemoved(int i);

        void onSearchingChanged(boolean isSearching);
    }

    private final Context context;
    private final int dialogsType;
    private final boolean ignoreAnonymousGroup;
    /**
     * Fixed to the account selected when the adapter is built; a later account switch does not
     * change it.
     */
    private final int currentAccount;
    private final SearchAdapterHelper searchHelper;
    /**
     * Users and chats among the loaded dialogs whose names match the current query, in chat-list
     * order.
     */
    private final ArrayList<Object> localResults = new ArrayList<>();
    /**
     * Picked chats keyed by dialog id; the insertion order is the order of the rows shown for an
     * empty query.
     */
    private final LinkedHashMap<Long, TLObject> pickedItems = new LinkedHashMap<>();
    /**
     * Ids of users and chats to hide; a chat is hidden when either its id or its negated id is
     * here.
     */
    private ArrayList<Integer> ignoreChatIds = new ArrayList<>();
    private DialogsAdapterListener listener;
    private View emptyView;
    private String query = "";
    private int lastMessageId;

    /**
     * messagesSearch: how many messages a search lists (0: none); dialogsType 4 searches groups
     * only; searchMessages asks the server for messages too.
     */
    public DialogsAdapter(Context context, int messagesSearch, int dialogsType, boolean searchMessages, boolean ignoreAnonymousGroup) {
        this.context = context;
        this.dialogsType = dialogsType;
        this.ignoreAnonymousGroup = ignoreAnonymousGroup;
        currentAccount = org.normebex.messenger.UserConfig.selectedAccount;
        searchHelper = new SearchAdapterHelper(currentAccount);
        // The helper reports its server results here, and the whole list is redrawn because the
        // server rows follow the local ones.
        searchHelper.setDelegate(new SearchAdapterHelper.SearchAdapterHelperDelegate() {
            @Override
            public void onDataChanged() {
                if (listener != null) {
                    listener.onSearchingChanged(false);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onHashtagsLoaded(ArrayList<SearchAdapterHelper.RecentHashtag> arrayList, HashMap<String, SearchAdapterHelper.RecentHashtag> hashMap) {
            }
        });
    }

    public void setIgnoreChatIds(ArrayList<Integer> ids) {
        ignoreChatIds = ids;
    }

    public void setDialogsListener(DialogsAdapterListener listener) {
        this.listener = listener;
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

    /** Searches the loaded chats at once and asks the server for more. */
    public void setSearchQuery(String text) {
        // A null query counts as empty and surrounding spaces are dropped, so "  " clears the
        // search.
        query = text == null ? "" : text.trim();
        localResults.clear();
        if (query.isEmpty()) {
            // Null tells the helper to drop its search, and the rows then come from pickedItems.
            searchHelper.search(null, false, false, false, false, 0, false);
            return;
        }
        String q = query.toLowerCase(Locale.ROOT);
        MessagesController controller = MessagesController.getInstance(currentAccount);
        for (TLRPC.Dialog2 dialog : controller.getDialogs(0)) {
            // Positive dialog ids are users and negative ones are chats under the negated id; for
            // example, -42 looks up chat 42.
            Object item = dialog.id > 0 ? controller.getUser((int) dialog.id) : controller.getChat((int) -dialog.id);
            String name = item instanceof TLRPC.User ? UserObject.getUserName((TLRPC.User) item)
                    : item instanceof TLRPC.Chat ? ((TLRPC.Chat) item).title : null;
            // Case-insensitive substring match on root-locale lowercase names; dialogs whose user
            // or chat isn't found, or has no name, are skipped.
            if (name != null && name.toLowerCase(Locale.ROOT).contains(q) && isListed(item)) {
                localResults.add(item);
            }
        }
        if (listener != null) {
            listener.onSearchingChanged(true);
        }
        notifyDataSetChanged();
        // The local rows are shown first, and the server search starts afterwards; its results
        // arrive through the delegate.
        searchHelper.search(query, true, true, false, false, 0, false);
    }

    private boolean isListed(Object item) {
        if (item instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) item;
            // A chat is hidden when it is anonymous and those are ignored, when its id or negated
            // id is in ignoreChatIds, or when the type is 4 and it is a broadcast channel.
            return !(ignoreAnonymousGroup && chat.anonymous) && !ignoreChatIds.contains(chat.id) && !ignoreChatIds.contains(-chat.id)
                    && !(dialogsType == BaseDialogsAdapter.TYPE_GROUPS && chat.broadcast);
        }
        // Users are hidden in type 4 or when their id is ignored, and objects of any other type
        // are never listed.
        return item instanceof TLRPC.User && dialogsType != BaseDialogsAdapter.TYPE_GROUPS && !ignoreChatIds.contains(((TLRPC.User) item).id);
    }

    private static long dialogId(Object item) {
        // Uses the same sign rule as dialog ids: the user id, the negated chat id, or else 0, so
        // two items of other types compare equal.
        return item instanceof TLRPC.User ? ((TLRPC.User) item).id : item instanceof TLRPC.Chat ? -((TLRPC.Chat) item).id : 0;
    }

    private static boolean containsDialog(ArrayList<Object> items, Object item) {
        for (Object known : items) {
            if (dialogId(known) == dialogId(item)) {
                return true;
            }
        }
        return false;
    }

    /** The server's results that the loaded chats don't already list. */
    private ArrayList<Object> getServerResults() {
        ArrayList<Object> result = new ArrayList<>();
        // Rebuilt from the helper's current results on each call; a server item is dropped when a
        // local row has the same dialog id.
        for (TLObject object : searchHelper.getSearchResults()) {
            if (!containsDialog(localResults, object) && isListed(object)) {
                result.add(object);
            }
        }
        return result;
    }

    public Object getItem(int position) {
        // For an empty query the rows are the picked chats, copied out of the map on each call.
        if (query.isEmpty()) {
            ArrayList<TLObject> picked = new ArrayList<>(pickedItems.values());
            return position >= 0 && position < picked.size() ? picked.get(position) : null;
        }
        if (position < localResults.size()) {
            return position >= 0 ? localResults.get(position) : null;
        }
        ArrayList<Object> server = getServerResults();
        // Server rows follow the local ones: with 3 local and 2 server results, position 3 maps to
        // server index 0 and position 5 returns null.
        position -= localResults.size();
        return position < server.size() ? server.get(position) : null;
    }

    /** Whether the row comes from the server's search, not from the loaded chats. */
    public boolean isNewEntry(int position) {
        // Any position from localResults.size() upward counts, whatever the length of the server
        // list.
        return !query.isEmpty() && position >= localResults.size();
    }

    /** Remembers a chat picked from a search; an empty query lists them. */
    public void putItem(long dialogId, TLObject object) {
        // Removing first moves an existing key to the end of the insertion order, where put alone
        // would keep its old place.
        pickedItems.remove(dialogId);
        pickedItems.put(dialogId, object);
    }

    public void setLastMessageId(int id) {
        lastMessageId = id;
    }

    public int getLastMessageId() {
        return lastMessageId;
    }

    /** The server answers a search in one page. */
    public boolean isLoadingMore() {
        return false;
    }

    public void loadMore() {
    }

    @Override
    public int getItemCount() {
        // Counts the same rows that getItem returns, and shows the empty view when there are none,
        // each time the list asks.
        int count = query.isEmpty() ? pickedItems.size() : localResults.size() + getServerResults().size();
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
        // Users and chats share this one cell type.
        ContactCell cell = new ContactCell(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecyclerListView.ListViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactCell cell = (ContactCell) holder.itemView;
        Object item = getItem(position);
        if (item instanceof TLRPC.User) {
            cell.setData((TLRPC.User) item, null, null, 0);
        } else if (item instanceof TLRPC.Chat) {
            // Chats pass only their title and an empty string, with no user.
            cell.setData(null, ((TLRPC.Chat) item).title, "", 0);
        }
    }
}

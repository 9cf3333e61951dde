/*
 * Screen is configured by the chained switches before it is shown. createView builds an optional
 * search field, an optional header and a scrolling column of plain text rows. fillList rebuilds
 * every row from entries() each time the search text or a check mark changes. entries() collects
 * ids into an insertion-ordered set in this order: self, recent dialogs, contacts, joined chats,
 * bots. A duplicate id therefore keeps its first place. The ids are then filtered by name against
 * the query. checked holds ids, so checks survive refills and searches.
 */
package org.normebex.ui.components.ContactsList;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.components.LayoutHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A list of whom the account can write to, set up by its include and show switches: the own
 * chat, the recent dialogs, contacts, groups, channels and bots, each once, filtered by the
 * search text. A tap opens the chat; in multi-select mode it checks the row instead and the header
 * counts the checked rows.
 */
public class ContactsListActivity extends BaseFragment {

    private boolean contacts, groups, channels, bots, self, recent;
    private boolean searchEnabled, multiSelect, showHeader, showInvite, showCreate;
    /**
     * Holds the checked ids in the order they were checked; it is only filled in multi-select
     * mode.
     */
    private final LinkedHashSet<Long> checked = new LinkedHashSet<>();
    private LinearLayout list;
    private TextView header;
    /**
     * The search text, trimmed and lowercased; when it is empty, every named entry is shown.
     */
    private String query = "";

    public ContactsListActivity includeContacts() { contacts = true; return this; }
    public ContactsListActivity includeGroups() { groups = true; return this; }
    public ContactsListActivity includeChannels() { channels = true; return this; }
    public ContactsListActivity includeBots() { bots = true; return this; }
    public ContactsListActivity includeSelf() { self = true; return this; }
    public ContactsListActivity includeRecent() { recent = true; return this; }
    public ContactsListActivity setSearchEnabled(boolean value) { searchEnabled = value; return this; }
    public ContactsListActivity setMultiSelect(boolean value) { multiSelect = value; return this; }
    public ContactsListActivity setShowHeader(boolean value) { showHeader = value; return this; }
    public ContactsListActivity setShowInvite(boolean value) { showInvite = value; return this; }
    public ContactsListActivity setShowCreate(boolean value) { showCreate = value; return this; }

    /** The dialog ids to list, in order: users positive, groups and channels negative. */
    private ArrayList<Long> entries() {
        MessagesController controller = getMessagesController();
        LinkedHashSet<Long> ids = new LinkedHashSet<>();
        if (self) {
            // The own account is added without passing through accepts, so it appears whenever
            // includeSelf was called.
            ids.add((long) UserConfig.getInstance(currentAccount).getClientUserId());
        }
        if (recent) {
            for (TLRPC.Dialog2 dialog : controller.getDialogs(0)) {
                // Dialogs with id 0 are skipped. accepts then drops any dialog whose kind is not
                // switched on.
                if (dialog.id != 0 && accepts(dialog.id)) {
                    ids.add(dialog.id);
                }
            }
        }
        if (contacts) {
            for (Integer id : ContactsController.getInstance(currentAccount).contactsById.keySet()) {
                // Contacts are added without accepts, so a bot that is also a contact is listed
                // even when bots are off.
                ids.add((long) id);
            }
        }
        // This loop runs whatever the switches are. accepts keeps only chats the account is in and
        // whose kind (group or channel) is switched on.
        for (TLRPC.Chat chat : controller.chats.values()) {
            if (accepts(-chat.id)) {
                ids.add((long) -chat.id);
            }
        }
        if (bots) {
            // Bots are taken from every user known to the controller, not only from contacts.
            for (TLRPC.User user : controller.users.values()) {
                if (user.bot) {
                    ids.add((long) user.id);
                }
            }
        }
        ArrayList<Long> result = new ArrayList<>();
        for (Long id : ids) {
            String name = nameOf(id);
            // Ids with no resolvable name are dropped. Matching is a substring test on the
            // lowercased name, so "ann" matches "Joanna".
            if (name != null && (query.isEmpty() || name.toLowerCase().contains(query))) {
                result.add(id);
            }
        }
        return result;
    }

    private boolean accepts(long id) {
        if (id > 0) {
            TLRPC.User user = getMessagesController().getUser((int) id);
            // A bot passes only when bots are on; any other user passes when contacts or recent is
            // on.
            return user != null && (user.bot ? bots : contacts || recent);
        }
        TLRPC.Chat chat = getMessagesController().getChat((int) -id);
        if (chat == null || ChatObject.isNotInChat(chat)) {
            return false;
        }
        // A broadcast channel (a channel that is not a megagroup) follows the channels switch;
        // every other chat follows the groups switch.
        return ChatObject.isChannel(chat) && !chat.megagroup ? channels : groups;
    }

    private String nameOf(long id) {
        if (id > 0) {
            TLRPC.User user = getMessagesController().getUser((int) id);
            return user == null ? null : UserObject.getUserName(user);
        }
        TLRPC.Chat chat = getMessagesController().getChat((int) -id);
        return chat == null ? null : chat.title;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("Contacts", R.string.Contacts));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        if (searchEnabled) {
            EditText search = new EditText(context);
            search.setHint(LocaleController.getString("Search", R.string.Search));
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Lowercasing here matches the lowercased names in entries(), so the search
                    // ignores case.
                    query = s.toString().trim().toLowerCase();
                    fillList();
                }
            });
            root.addView(search, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        if (showHeader) {
            // The header starts empty; fillList writes the checked count into it.
            header = row(context, "");
            root.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40));
        }
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        root.addView(scroll, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The first fill happens here, after list is assigned; until then fillList does nothing.
        fillList();
        fragmentView = root;
        return fragmentView;
    }

    private TextView row(Context context, String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        return row;
    }

    private void fillList() {
        if (list == null) {
            return;
        }
        list.removeAllViews();
        for (Long id : entries()) {
            // Checked rows get a tick mark prefixed to their name.
            TextView row = row(list.getContext(), (checked.contains(id) ? "\u2713 " : "") + nameOf(id));
            row.setBackground(Theme.getSelectorDrawable(false));
            // Each row's listener captures its own id. The boxed Long is unboxed when onRowClick
            // is called.
            row.setOnClickListener(v -> onRowClick(id));
            list.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));
        }
        if (header != null) {
            // The checked count is shown in the header on every refill, 0 included.
            header.setText(LocaleController.formatString("SelectedTitle", R.string.SelectedTitle, checked.size()));
        }
    }

    private void onRowClick(long id) {
        if (multiSelect) {
            // This is a toggle: remove returns false when the id was not checked, and in that case
            // the id is added.
            if (!checked.remove(id)) {
                checked.add(id);
            }
            fillList();
            return;
        }
        Bundle args = new Bundle();
        // Positive ids open a user chat. Negative ids open a group or channel, with the sign
        // removed to get the chat id.
        if (id > 0) {
            args.putInt("user_id", (int) id);
        } else {
            args.putInt("chat_id", (int) -id);
        }
        presentFragment(new ChatActivity(args), true);
    }
}

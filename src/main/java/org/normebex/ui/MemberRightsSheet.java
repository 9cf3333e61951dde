/*
 * Edits one member's admin rights or restrictions on a private copy of the rights passed in.
 * createView turns rows() into switches in the same order. readRows maps them back by index, and
 * save sends either channels.editAdmin or channels.editBanned. On success the updates are applied
 * and the chat's full info is reloaded. The delegate then receives a 1 or 0 result with the edited
 * rights and rank, and the screen closes. While a request is out, sending blocks a second one.
 */
package org.normebex.ui;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.HeaderCell;
import org.normebex.ui.Cells.TextCheckCell;
import org.normebex.ui.components.LayoutHelper;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Edits one group member's rights: type 0 the admin rights and the admin's title, type 1 the
 * restrictions (the first of them removes the member from the group). Done sends them to the
 * server; once it has taken them the delegate hears the result (rights 1: an admin, or a member
 * still in the group; 0: neither) and the screen closes.
 */
public class MemberRightsSheet extends BaseFragment {

    /**
     * currentType is one of these two values; any other value is handled as TYPE_BANNED.
     */
    public static final int TYPE_ADMIN = 0;
    public static final int TYPE_BANNED = 1;

    /**
     * Id of the action bar's Done item, which is added only when editing is allowed.
     */
    private static final int done_button = 1;

    /**
     * Called once, after the server has accepted the change, with the same rights objects this
     * sheet edited.
     */
    public interface Delegate {
        void onRightsChanged(int rights, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned, String rank);
    }

    protected final int userId;
    protected final int chatId;
    protected final int currentType;
    protected final boolean canEdit;
    protected final TLRPC.ChatAdminRights adminRights;
    protected final TLRPC.ChatBannedRights bannedRights;
    /**
     * Starts as the passed rank, or "" when it is null. readRows replaces it with the trimmed
     * field text.
     */
    protected String rank;
    private Delegate delegate;
    /**
     * Index i corresponds to row i of rows(), and readRows relies on that order.
     */
    private final ArrayList<TextCheckCell> cells = new ArrayList<>();
    private EditText rankField;
    /**
     * True from the moment a request is sent until its answer is handled on the UI thread.
     */
    private boolean sending;

    public MemberRightsSheet(int userId, int chatId, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned, String rank, boolean addingNew, int type, boolean edit) {
        this.userId = userId;
        this.chatId = chatId;
        this.rank = rank == null ? "" : rank;
        currentType = type;
        canEdit = edit;
        // Both rights objects are new copies, so toggling switches never changes the caller's
        // objects. With null admin rights the defaults are used.
        adminRights = copy(rightsAdmin, addingNew || rightsAdmin == null);
        bannedRights = copy(rightsBanned);
    }

    public MemberRightsSheet(int userId, int chatId, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned, int type, boolean edit) {
        // The short form has no rank and counts a member as new exactly when no admin rights are
        // given.
        this(userId, chatId, rightsAdmin, rightsBanned, null, rightsAdmin == null, type, edit);
    }

    /** A new admin starts with the rights to manage the group's members and messages. */
    private static TLRPC.ChatAdminRights copy(TLRPC.ChatAdminRights from, boolean defaults) {
        TLRPC.ChatAdminRights r = new TLRPC.ChatAdminRights();
        // All eleven admin flags are copied, including ones this screen has no switch for, so
        // saving keeps them unchanged.
        if (from != null) {
            r.change_info = from.change_info;
            r.post_messages = from.post_messages;
            r.edit_messages = from.edit_messages;
            r.delete_messages = from.delete_messages;
            r.ban_users = from.ban_users;
            r.invite_users = from.invite_users;
            r.pin_messages = from.pin_messages;
            r.add_admins = from.add_admins;
            r.anonymous = from.anonymous;
            r.manage_call = from.manage_call;
            r.other = from.other;
        } else if (defaults) {
            // Five of the eleven flags are set; posting, editing, adding admins, anonymous, calls
            // and other remain false.
            r.change_info = r.delete_messages = r.ban_users = r.invite_users = r.pin_messages = true;
        }
        return r;
    }

    /**
     * Copies twelve restriction flags and until_date; a null input gives a ChatBannedRights with
     * nothing restricted.
     */
    private static TLRPC.ChatBannedRights copy(TLRPC.ChatBannedRights from) {
        TLRPC.ChatBannedRights r = new TLRPC.ChatBannedRights();
        if (from != null) {
            r.view_messages = from.view_messages;
            r.send_messages = from.send_messages;
            r.send_media = from.send_media;
            r.send_stickers = from.send_stickers;
            r.send_gifs = from.send_gifs;
            r.send_games = from.send_games;
            r.send_inline = from.send_inline;
            r.embed_links = from.embed_links;
            r.send_polls = from.send_polls;
            r.change_info = from.change_info;
            r.invite_user = from.invite_user;
            r.pin_messages = from.pin_messages;
            r.until_date = from.until_date;
        }
        return r;
    }

    public void setDelegate(Delegate value) {
        delegate = value;
    }

    /** The rows: label key and resource, and the flag's value now. */
    private Object[][] rows() {
        // Each type has exactly six rows, and the position of a row must match its index in
        // readRows.
        if (currentType == TYPE_ADMIN) {
            TLRPC.ChatAdminRights r = adminRights;
            return new Object[][]{
                    {"EditAdminChangeInfo", R.string.EditAdminChangeInfo, r.change_info},
                    {"EditAdminDeleteMessages", R.string.EditAdminDeleteMessages, r.delete_messages},
                    {"EditAdminBanUsers", R.string.EditAdminBanUsers, r.ban_users},
                    {"EditAdminInviteUsers", R.string.EditAdminInviteUsers, r.invite_users},
                    {"EditAdminPinMessages", R.string.EditAdminPinMessages, r.pin_messages},
                    {"EditAdminAddAdmins", R.string.EditAdminAddAdmins, r.add_admins}};
        }
        TLRPC.ChatBannedRights r = bannedRights;
        return new Object[][]{
                {"BanFromTheGroup", R.string.BanFromTheGroup, r.view_messages},
                {"UserRestrictionsNoSend", R.string.UserRestrictionsNoSend, r.send_messages},
                {"UserRestrictionsNoSendMedia", R.string.UserRestrictionsNoSendMedia, r.send_media},
                {"UserRestrictionsNoSendStickers", R.string.UserRestrictionsNoSendStickers, r.send_stickers},
                {"UserRestrictionsNoEmbedLinks", R.string.UserRestrictionsNoEmbedLinks, r.embed_links},
                {"UserRestrictionsNoInviteUsers", R.string.UserRestrictionsNoInviteUsers, r.invite_user}};
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(currentType == TYPE_ADMIN ? LocaleController.getString("EditAdmin", R.string.EditAdmin)
                : LocaleController.getString("UserRestrictions", R.string.UserRestrictions));
        if (canEdit) {
            // A read-only sheet has no Done item, so save cannot be reached from the menu.
            actionBar.createMenu().addItem(done_button, R.drawable.ic_done);
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    save();
                }
            }
        });
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        scrollView.addView(list, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0));
        HeaderCell header = new HeaderCell(context);
        header.setText(currentType == TYPE_ADMIN ? LocaleController.getString("EditAdminWhatCanDo", R.string.EditAdminWhatCanDo)
                : LocaleController.getString("UserRestrictionsCanDo", R.string.UserRestrictionsCanDo));
        list.addView(header);
        Object[][] rows = rows();
        for (int a = 0; a < rows.length; a++) {
            TextCheckCell cell = new TextCheckCell(context);
            // Every row except the last gets a divider.
            cell.setTextAndValueAndCheck(LocaleController.getString((String) rows[a][0], (Integer) rows[a][1]), null, (Boolean) rows[a][2], a != rows.length - 1);
            cell.showSwitch();
            cell.setEnabled(canEdit);
            // A tap flips only the switch; the rights objects change only when save calls
            // readRows.
            cell.setOnClickListener(v -> cell.setChecked(!cell.isChecked()));
            cells.add(cell);
            list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        }
        if (currentType == TYPE_ADMIN) {
            HeaderCell rankHeader = new HeaderCell(context);
            rankHeader.setText(LocaleController.getString("EditAdminRank", R.string.EditAdminRank));
            list.addView(rankHeader);
            rankField = new EditText(context);
            rankField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            rankField.setInputType(InputType.TYPE_CLASS_TEXT);
            rankField.setSingleLine(true);
            rankField.setText(rank);
            rankField.setEnabled(canEdit);
            list.addView(rankField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 21, 0, 21, 12));
        }
        fragmentView = scrollView;
        return fragmentView;
    }

    /** Reads the switches back into the rights. */
    private void readRows() {
        // Before createView there are no cells, so the array is empty.
        boolean[] v = new boolean[cells.size()];
        for (int a = 0; a < v.length; a++) {
            v[a] = cells.get(a).isChecked();
        }
        // Fewer than six switches means the view was never built, and the rights stay as they were
        // copied.
        if (v.length < 6) {
            return;
        }
        if (currentType == TYPE_ADMIN) {
            adminRights.change_info = v[0];
            adminRights.delete_messages = v[1];
            adminRights.ban_users = v[2];
            adminRights.invite_users = v[3];
            adminRights.pin_messages = v[4];
            adminRights.add_admins = v[5];
            // The rank field exists only for admins; trim turns a rank made only of spaces into
            // "".
            if (rankField != null) {
                rank = rankField.getText().toString().trim();
            }
        } else {
            bannedRights.view_messages = v[0];
            bannedRights.send_messages = v[1];
            bannedRights.send_media = v[2];
            bannedRights.send_stickers = v[3];
            bannedRights.embed_links = v[4];
            bannedRights.invite_user = v[5];
        }
    }

    private boolean isAdmin() {
        TLRPC.ChatAdminRights r = adminRights;
        // Any of the eleven flags counts, so an admin whose only right is post_messages, which has
        // no switch here, still counts as an admin.
        return r.change_info || r.post_messages || r.edit_messages || r.delete_messages || r.ban_users
                || r.invite_users || r.pin_messages || r.add_admins || r.anonymous || r.manage_call || r.other;
    }

    /** Sends the rights; on success tells the delegate and closes, else shows the server's error. */
    void save() {
        // A second tap on Done while a request is out is ignored.
        if (sending) {
            return;
        }
        readRows();
        TLObject req;
        if (currentType == TYPE_ADMIN) {
            TLRPC.TL_channels_editAdmin edit = new TLRPC.TL_channels_editAdmin();
            edit.chat_id = chatId;
            edit.user_id = getMessagesController().getInputUser(userId);
            edit.admin_rights = adminRights;
            edit.rank = rank;
            req = edit;
        } else {
            TLRPC.TL_channels_editBanned edit = new TLRPC.TL_channels_editBanned();
            edit.chat_id = chatId;
            edit.participant = getMessagesController().getInputUser(userId);
            edit.banned_rights = bannedRights;
            req = edit;
        }
        sending = true;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            sending = false;
            // A server error shows its own text; an answer that is not Updates shows the generic
            // "ErrorOccurred".
            if (error != null || !(response instanceof TLRPC.Updates)) {
                showAlert(error != null ? error.text : LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
                return;
            }
            getMessagesController().processUpdates((TLRPC.Updates) response, false);
            // The full info is reloaded with guid 0, so the new rights also show up on other
            // screens.
            getMessagesController().loadFullChat(chatId, 0, true);
            // Admin: all switches off plus no other flag set gives 0. Banned: the first switch on
            // (view_messages) gives 0, meaning the member is out of the group, and off gives 1.
            int rights = currentType == TYPE_ADMIN ? (isAdmin() ? 1 : 0) : (bannedRights.view_messages ? 0 : 1);
            onSaved(rights);
            finishFragment();
        }));
    }

    protected void onSaved(int rights) {
        // Without a delegate the result is dropped, and the screen still closes.
        if (delegate != null) {
            delegate.onRightsChanged(rights, adminRights, bannedRights, rank);
        }
    }
}

package org.normebex.ui.chat;

import org.normebex.tgnet.TLRPC;
import org.normebex.ui.MemberRightsSheet;

/**
 * The rights editor that the member menus open: a MemberRightsSheet of the given account whose
 * restrictions start from the group's defaults when the member has none of its own, and whose
 * delegate hears the result without the admin's title.
 */
public class ChannelRightsEditor extends MemberRightsSheet {

    public interface Delegate {
        void onRightsChanged(int rights, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned);
    }

    private Delegate rightsDelegate;

    public ChannelRightsEditor(int account, int userId, int chatId, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned,
                               TLRPC.ChatBannedRights defaultBanned, int type, boolean edit, boolean addingNew) {
        super(userId, chatId, rightsAdmin, rightsBanned != null ? rightsBanned : defaultBanned, null, addingNew, type, edit);
        setCurrentAccount(account);
    }

    public void setDelegate(Delegate value) {
        rightsDelegate = value;
    }

    @Override
    protected void onSaved(int rights) {
        if (rightsDelegate != null) {
            rightsDelegate.onRightsChanged(rights, adminRights, bannedRights);
        }
    }
}

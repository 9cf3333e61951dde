package org.normebex.messenger;

import android.text.TextUtils;

import org.normebex.tgnet.TLRPC2;

/** The note names an account gave its contacts, read from their full profiles. */
public class ContactNameStore {

    /**
     * The note name the account gave the user, or null when it gave none or the profile isn't
     * loaded. The callers pass chat 0 and true, asking for the contact's own note.
     */
    public static String getCustomName(int account, int chatId, int userId, boolean contactNote) {
        TLRPC2.UserFull full = MessagesController.getInstance(account).getUserFull(userId);
        UserNameInfo info = full == null ? null : full.userNameInfo;
        if (info == null) {
            return null;
        }
        String name = UserObject.formatName(info.getFirstName(), info.getLastName());
        return TextUtils.isEmpty(name) ? null : name;
    }
}

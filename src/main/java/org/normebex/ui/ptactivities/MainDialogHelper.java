package org.normebex.ui.ptactivities;

import android.os.Bundle;

import org.normebex.messenger.MessagesController;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.BaseFragment;

import java.util.ArrayList;

/** What the main screen's pages ask of the chat list: opening a chat, a user's profile, hidden chats. */
public class MainDialogHelper {

    private final int currentAccount;

    public MainDialogHelper(int account) {
        currentAccount = account;
    }

    /** Whether the chat the arguments name may open over the fragment. */
    public boolean canOpenChat(Bundle args, BaseFragment fragment) {
        return MessagesController.getInstance(currentAccount).checkCanOpenChat(args, fragment);
    }

    /** The user's full profile, once loaded; null before. */
    public TLRPC2.UserFull getUser(int userId) {
        return MessagesController.getInstance(currentAccount).getUserFull(userId);
    }

    /** Hides, or shows again, the chats with these users in the chat list. */
    public void hideDialogs(ArrayList<TLRPC.User> users, boolean hide) {
        MessagesController controller = MessagesController.getInstance(currentAccount);
        for (TLRPC.User user : users) {
            controller.hiddenDialogsController.setDialogHidden(user.id, hide, true, true);
        }
    }
}

package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.chat.ChatLauncher;

/**
 * The users who reacted to a message, shown over the chat; tapping one opens the chat with them.
 * The chat takes input again once the sheet closes.
 */
public class ReactedUsersSheet extends BottomSheet {

    private final ChatActivity chat;

    public ReactedUsersSheet(ReactionsPagerAdapter adapter, ChatActivity chat, Context context,
                             Theme.ResourcesProvider resourcesProvider, ArrayList<TLRPC.User> users) {
        super(context, false);
        this.chat = chat;
        this.resourcesProvider = resourcesProvider;
        CharSequence[] names = new CharSequence[users.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = UserObject.getUserName(users.get(i));
        }
        setItems(names, (dialog, which) -> {
            Bundle args = new Bundle();
            args.putInt("user_id", users.get(which).id);
            ChatLauncher.openChat(context, args);
        });
    }

    @Override
    public void dismiss() {
        chat.setInputEnabled(true);
        super.dismiss();
    }
}

package org.normebex.ui.chat;

import android.content.Context;
import android.os.Bundle;

import org.normebex.ui.ChatActivity;
import org.normebex.ui.LaunchActivity;

/** Opens a chat (args: "user_id" or "chat_id") on the app's screen stack. */
public class ChatLauncher {

    /** False when the context is not the app's main activity and so holds no stack to open it on. */
    public static boolean openChat(Context context, Bundle args) {
        if (!(context instanceof LaunchActivity)) {
            return false;
        }
        return ((LaunchActivity) context).presentFragment(new ChatActivity(args));
    }

    /** Opens the chat on the given screen stack. */
    public static boolean openChat(org.normebex.ui.ActionBar.ActionBarLayout layout, Bundle args) {
        return layout != null && layout.presentFragment(new ChatActivity(args));
    }
}

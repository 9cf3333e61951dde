package org.normebex.ui.chat;

import android.content.Context;
import android.os.Bundle;

import org.normebex.ui.ChatActivity;
import org.normebex.tgnet.TLRPC;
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

    /** Opens the chat in the app's main activity, closing the screen it is opened from when removeLast is set. */
    public static boolean openChat(Context context, Bundle args, boolean removeLast) {
        if (!(context instanceof LaunchActivity)) {
            return false;
        }
        return ((LaunchActivity) context).presentFragment(new ChatActivity(args), removeLast, false);
    }

    /** Opens the chat on the given screen stack. */
    public static boolean openChat(org.normebex.ui.ActionBar.ActionBarLayout layout, Bundle args) {
        return layout != null && layout.presentFragment(new ChatActivity(args));
    }

    /** Opens a user's profile (args: "user_id") from the app's main activity: a bot's own profile for a bot. */
    public static boolean openProfile(Context context, Bundle args) {
        if (!(context instanceof LaunchActivity)) {
            return false;
        }
        if (isBot(args)) {
            return ((LaunchActivity) context).presentFragment(new BotProfileActivity(args));
        }
        return ((LaunchActivity) context).presentFragment(new UserProfileActivity(args));
    }

    private static boolean isBot(Bundle args) {
        TLRPC.User user = org.normebex.messenger.MessagesController.getInstance(org.normebex.messenger.UserConfig.selectedAccount).getUser(args.getInt("user_id"));
        return user != null && user.bot;
    }

    /** Opens a user's profile on the given screen stack; the user, when given, is shown until the full one loads. */
    public static boolean openProfile(org.normebex.ui.ActionBar.ActionBarLayout layout, Bundle args, boolean removeLast, TLRPC.User user) {
        if (layout == null) {
            return false;
        }
        if (isBot(args)) {
            return layout.presentFragment(new BotProfileActivity(args), removeLast);
        }
        UserProfileActivity fragment = new UserProfileActivity(args);
        if (user != null) {
            fragment.setCurrentUser(user);
        }
        return layout.presentFragment(fragment, removeLast);
    }
}

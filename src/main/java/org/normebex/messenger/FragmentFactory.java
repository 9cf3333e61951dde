package org.normebex.messenger;

import android.os.Bundle;

import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ChatActivity;

/** Makes the chat screen a profile opens, after telling the screens open now (event id with its args). */
public class FragmentFactory {

    /** Posts the event (e.g. closeChats, so older chat screens close) and gives the chat of args. */
    public static BaseFragment createFragment(NotificationCenter notificationCenter, int id, Object[] eventArgs, Bundle args) {
        notificationCenter.postNotificationName(id, eventArgs);
        return new ChatActivity(args);
    }
}

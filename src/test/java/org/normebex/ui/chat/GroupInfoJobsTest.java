/*
 * Tests a group's statistics screen. Lena signs up on account 1, and Milo on account 0 creates a
 * basic group with her, in which she sends one message today. GroupInfoFragment, given the
 * chat_id, must then show 2 members and 1 admin. It must also show 0 for yesterday's messages and
 * senders, because today's message must not count. Each value is read as the text that comes right
 * after its label in the collected list.
 */
package org.normebex.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.texts;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A group's statistics screen, as group management opens it, shows what the server counts. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Signs up the phone on the given account and returns that user.
     */
    private TLRPC.User signUp(int account, String phone, String name) {
        return ServerCall.signUp(account, phone, name);
    }

    /**
     * Appends every TextView's text depth-first in child order; other leaf views add nothing.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void statisticsCountTheMembersAndLeaveTodaysMessagesOutOfYesterdays() {
        signUp(1, "+15557002", "Lena");
        // Lena's own user record on account 1 supplies the id and access hash for the invite.
        TLRPC.User lena = UserConfig.getInstance(1).getCurrentUser();
        signUp(0, "+15557001", "Milo");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Runners";
        TLRPC.InputUser input = new TLRPC.InputUser();
        input.user_id = lena.id;
        input.access_hash = lena.access_hash;
        create.users.add(input);
        int chatId = ((TLRPC.Updates) ServerCall.send(0, create).response).chats.get(0).id;
        TLRPC.TL_messages_sendMessage message = new TLRPC.TL_messages_sendMessage();
        message.peer = new TLRPC.InputPeer();
        message.peer.chat_id = chatId;
        message.message = "Today's run at six";
        message.random_id = 7;
        // Lena's message goes to the group from account 1.
        assertEquals(null, ServerCall.send(1, message).error);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        GroupInfoFragment info = new GroupInfoFragment(args);
        assertTrue(activity.presentFragment(info));
        View view = info.getFragmentView();
        // Waits until a "2" appears, which is the member count.
        ServerCall.idleUntil(() -> texts(view).contains("2"));
        List<String> shown = texts(view);
        // Each value is the text that follows its label in the collected list.
        assertEquals("2", shown.get(shown.indexOf("Group member count") + 1));
        assertEquals("1", shown.get(shown.indexOf("Group admins count") + 1));
        // The only message was sent today, so both yesterday counts must be zero.
        assertEquals("0", shown.get(shown.indexOf("Yesterday message count") + 1));
        assertEquals("0", shown.get(shown.indexOf("Yesterday send message user count") + 1));
    }
}

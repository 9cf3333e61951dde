package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Auto-deleting messages: the account's own setting for new chats and a chat's period, both kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class AutoDeleteJobsTest {

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static void send(int to, String text) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = to;
        req.message = text;
        ServerCall.send(0, req);
    }

    /** The chat with the user, opened as its contact row opens it; its shown texts once the text shows. */
    private static List<String> chatShowing(LaunchActivity activity, int with, String text) {
        Bundle args = new Bundle();
        args.putInt("user_id", with);
        ChatActivity chat = new ChatActivity(args);
        assertTrue(activity.presentFragment(chat));
        ServerCall.idleUntil(() -> ServerCall.texts(chat.getFragmentView()).contains(text));
        List<String> shown = ServerCall.texts(chat.getFragmentView());
        chat.finishFragment(false);
        return shown;
    }

    @Test
    public void accountSettingDeletesANewChatsMessagesOnceOlderThanIt() {
        TLRPC.User bob = ServerCall.signUp(1, "+15550734", "Bob");
        ServerCall.signUp(0, "+15550731", "Ann");
        MessagesController.getInstance(0).putUser(bob, false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AutoDeleteFragment fragment = new AutoDeleteFragment();
        assertTrue(activity.presentFragment(fragment));
        // Rows: the action bar, then the options: off, a day, a week, a month.
        ((ViewGroup) fragment.getFragmentView()).getChildAt(2).performClick();
        ServerCall.idleUntil(fragment::isFinishing);
        assertEquals(24 * 60, UserConfig.getInstance(0).getAutoDeleteMinutes());

        // A new chat: a message now, another 23 hours later; both show. An hour on, the first is older than a day.
        MessengerServer server = ServerCall.server();
        send(bob.id, "good morning");
        server.passTime(23 * 60 * 60);
        send(bob.id, "good night");
        assertTrue(chatShowing(activity, bob.id, "good night").contains("good morning"));
        server.passTime(60 * 60 + 60);
        List<String> shown = chatShowing(activity, bob.id, "good night");
        assertFalse(shown.contains("good morning"));
    }

    @Test
    public void chatPeriodFromProfileIsKeptByTheServer() {
        TLRPC.User bob = ServerCall.signUp(1, "+15550732", "Bob");
        ServerCall.signUp(0, "+15550733", "Ann");
        MessagesController.getInstance(0).putUser(bob, false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // As the chat's profile settings open it: type 1, the user, the current period.
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putInt("id", bob.id);
        args.putInt("ttl", 0);
        AutoDeleteFragment fragment = new AutoDeleteFragment(args);
        assertTrue(activity.presentFragment(fragment));
        ((ViewGroup) fragment.getFragmentView()).getChildAt(3).performClick();
        ServerCall.idleUntil(fragment::isFinishing);
        assertTrue(fragment.isFinishing());

        TLRPC.TL_users_getFullUser full = new TLRPC.TL_users_getFullUser();
        full.id = new TLRPC.InputUser();
        full.id.user_id = bob.id;
        TLRPC2.UserFull kept = (TLRPC2.UserFull) ServerCall.send(0, full).response;
        assertEquals(7 * 24 * 60 * 60, kept.ttl_period);
    }
}

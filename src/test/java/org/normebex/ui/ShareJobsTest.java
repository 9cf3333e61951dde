/*
 * Signs up two accounts and has the second send the first a greeting, so account 0 has a chat to
 * share into. It then presents ShareFragment on a LaunchActivity with a selection callback that
 * sends a link from account 0 to each chosen chat. The test waits for the chat list to show the
 * second user, picks the list's first row, taps Send, and polls the second account's history until
 * the link is the newest message. The helpers lay views out at a fixed size before searching them,
 * and forgetState resets both accounts and stops the server after each test.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Sharing a text to a chat through the share screen, opened the way the in-app browser opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Created with each test instance, so ServerCall.server() runs before any test method body.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Accounts 0 and 1 are the two that the tests sign up, so both controllers are cleaned up.
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(int account, String phone, String name) {
        return ServerCall.signUp(account, phone, name);
    }

    private static void find(View view, List<View> out, Class<?> type) {
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), out, type);
            }
        }
    }

    private static List<View> layout(View view, Class<?> type) {
        // A RecyclerView creates its row views only during layout, so measuring and laying out at
        // 480 by 800 pixels first is what makes the list's rows findable.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        List<View> out = new ArrayList<>();
        find(view, out, type);
        return out;
    }

    private static boolean shows(View view, String text) {
        for (View v : layout(view, TextView.class)) {
            // The whole text must match exactly; a label that holds more than the name does not
            // count.
            if (text.equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTextSharedToAChatArrivesThere() {
        TLRPC.User ann = signUp(0, "+15553001", "Ann");
        TLRPC.User bob = signUp(1, "+15553002", "Bob");
        TLRPC.TL_messages_sendMessage hello = new TLRPC.TL_messages_sendMessage();
        hello.peer = new TLRPC.InputPeer();
        hello.peer.user_id = ann.id;
        hello.message = "hi Ann";
        ServerCall.send(1, hello);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        String link = "https://page.test/article";
        ShareFragment share = new ShareFragment();
        share.setArguments(new Bundle());
        // Receives the ids of the chats picked on the screen and sends the link from account 0 to
        // each one; with one chat selected, this is a single send.
        share.setSelectionCallback(ids -> {
            for (long id : ids) {
                SendMessagesHelper.getInstance(0).sendMessage(link, id, null, null, null);
            }
        });
        assertTrue(activity.presentFragment(share));
        View view = share.getFragmentView();
        ServerCall.idleUntil(() -> shows(view, "Bob"));
        assertTrue(shows(view, "Bob"));

        RecyclerListView list = (RecyclerListView) layout(view, RecyclerListView.class).get(0);
        list.getChildAt(0).performClick();
        org.normebex.tgnet.TestSetup.tap(view, "Send");

        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.InputPeer();
        history.peer.user_id = ann.id;
        // The greeting is already in this history, so get(0) never meets an empty list; the poll
        // ends once the link has replaced the greeting as the newest message.
        ServerCall.idleUntil(() -> link.equals(((TLRPC.MessagesResponse) ServerCall.send(1, history).response).messages.get(0).message));
        TLRPC.MessagesResponse inbox = (TLRPC.MessagesResponse) ServerCall.send(1, history).response;
        assertEquals(link, inbox.messages.get(0).message);
    }
}

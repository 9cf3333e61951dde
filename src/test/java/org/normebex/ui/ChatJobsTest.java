/*
 * Signs up two or three accounts per test, sends messages as one account and checks what another
 * sees, both in the chat screen and through raw history requests. The dialog-list test drives
 * MessagesController actions (pin, read, mute, archive, delete) on account 0, then reloads from
 * the server to confirm each change persisted. ServerCall.idleUntil waits out asynchronous loads
 * before each assertion. The @After hook clears controller caches for accounts 0–2 and stops the
 * server, so each test begins with empty accounts.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.texts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.DialogMarkRequest;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TLRPC;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A chat's history and a sent text; the chat list's actions through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // The bound of 3 covers the highest account index the tests sign up (2); a test using
        // account 3 would leave its cache for the next test.
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        // The server is stopped by the same address the app reads from its resources.
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(int account, String phone, String name) {
        return ServerCall.signUp(account, phone, name);
    }

    /**
     * Only the peer's user id is set; the reply is discarded because callers check results through
     * later history requests.
     */
    private static void send(int account, int to, String text) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = to;
        req.message = text;
        ServerCall.send(account, req);
    }

    @Test
    public void chatShowsItsHistoryAndASentText() {
        TLRPC.User ann = signUp(0, "+15552001", "Ann");
        TLRPC.User bob = signUp(1, "+15552002", "Bob");
        send(1, ann.id, "hi Ann");
        // Account 0 is given the sender's user record, with id and access hash copied from the
        // sign-up result, before the chat opens; the title check below expects the name "Bob".
        TLRPC.User seen = new TLRPC.User();
        seen.id = bob.id;
        seen.access_hash = bob.access_hash;
        seen.first_name = "Bob";
        seen.last_name = "";
        MessagesController.getInstance(0).putUser(seen, false);
        // The chat settings' text size (kept in MessagesController.fontSize) sizes the messages.
        int textSize = MessagesController.fontSize;
        // 19 makes the expected size distinct; the saved value is restored once the size check
        // passes.
        MessagesController.fontSize = 19;

        // setup() drives the activity through create, start and resume, so fragments can be
        // presented on it.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        ChatActivity chat = new ChatActivity(args);
        assertTrue(activity.presentFragment(chat));
        View view = chat.getFragmentView();
        // History arrives asynchronously after the fragment opens, so the checks wait until the
        // first message is shown.
        ServerCall.idleUntil(() -> texts(view).contains("hi Ann"));
        assertTrue(texts(view).contains("Bob"));
        assertTrue(texts(view).contains("hi Ann"));
        // The 0.5 px tolerance absorbs rounding when dp(19) is turned into pixels.
        assertEquals(AndroidUtilities.dp(19), ((TextView) TestSetup.shownText(view, "hi Ann")).getTextSize(), 0.5f);
        MessagesController.fontSize = textSize;

        EditText field = ServerCall.find(view, EditText.class);
        field.setText("hello Bob");
        TestSetup.tap(view, "Send");
        ServerCall.idleUntil(() -> texts(view).contains("hello Bob"));
        assertTrue(texts(view).contains("hello Bob"));
        // Sending clears the input field.
        assertEquals("", field.getText().toString());

        // The history is read as account 1, the first message's sender. Index 0 must hold the
        // reply, sent after "hi Ann", and out is false because account 1 received it.
        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.InputPeer();
        history.peer.user_id = ann.id;
        TLRPC.MessagesResponse inbox = (TLRPC.MessagesResponse) ServerCall.send(1, history).response;
        assertEquals("hello Bob", inbox.messages.get(0).message);
        assertFalse(inbox.messages.get(0).out);
    }

    /**
     * Maps dialogs to ids, using 0 for header entries. For example, [header, dialog 7] gives [0,
     * 7], so a 0 at index 0 means the list starts with a header.
     */
    private static long[] ids(ArrayList<TLRPC.Dialog2> dialogs) {
        long[] ids = new long[dialogs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = dialogs.get(i) instanceof TLRPC.TgDialogHeader ? 0 : dialogs.get(i).id;
        }
        return ids;
    }

    @Test
    public void chatListActionsChangeTheDialogsOnTheServer() {
        TLRPC.User quinn = signUp(1, "+15552003", "Quinn");
        TLRPC.User rafe = signUp(2, "+15552004", "Rafe");
        TLRPC.User sage = signUp(0, "+15552005", "Sage");
        send(1, sage.id, "from Quinn");
        send(2, sage.id, "from Rafe");
        MessagesController controller = MessagesController.getInstance(0);
        controller.loadDialogs(0, 100, true);
        ServerCall.idleUntil(() -> controller.getDialogs(0).size() == 2);
        // The dialog with the most recent message comes first, and account 2 sent last.
        assertEquals(rafe.id, controller.getDialogs(0).get(0).id);
        // The dialog from account 1 holds one message that account 0 has not read.
        assertEquals(1, controller.getDialogs(0).get(1).unread_count);
        assertEquals("from Quinn", controller.dialogMessage.get((long) quinn.id).messageOwner.message);

        controller.pinDialog(quinn.id, true, null, 0);
        // Pinning reorders the local list at once, with no wait for the server.
        assertEquals(quinn.id, controller.getDialogs(0).get(0).id);
        controller.markDialogAsRead(quinn.id, 0, 0, 0, true, false, 0, true);
        controller.dialogsDict.get((long) quinn.id).notify_settings = new TLRPC.NotifySettings();
        // Integer.MAX_VALUE as mute_until mutes with no end; updateDialogNotifySettings then sends
        // the settings.
        controller.dialogsDict.get((long) quinn.id).notify_settings.mute_until = Integer.MAX_VALUE;
        controller.updateDialogNotifySettings(quinn.id);
        ArrayList<Long> archive = new ArrayList<>();
        archive.add((long) rafe.id);
        // Moving a dialog to folder 1 takes it out of folder 0's list and leaves a header entry
        // first in folder 0.
        controller.addDialogsToFolder(archive, 1, -1, null, 0);
        assertEquals(0, ids(controller.getDialogs(0))[0]);
        assertEquals(rafe.id, controller.getDialogs(1).get(0).id);

        controller.loadDialogs(0, 100, false);
        // Both folders' loading flags must clear before the lists are read, or a half-finished
        // reload could be checked.
        ServerCall.idleUntil(() -> !controller.getDialogsLoading().get(0) && !controller.getDialogsLoading().get(1));
        ServerCall.idleUntil(() -> controller.getDialogs(1).size() == 1);
        // Index 1, because index 0 holds the header; the pinned, read and muted states all came
        // back from the server.
        TLRPC.Dialog2 pinned = controller.getDialogs(0).get(1);
        assertEquals(quinn.id, pinned.id);
        assertTrue(pinned.pinned);
        assertEquals(0, pinned.unread_count);
        assertTrue(controller.isDialogMuted(quinn.id));
        assertEquals(rafe.id, controller.getDialogs(1).get(0).id);

        // The two deletions use different second arguments. After the reload, folder 0 keeps only
        // its header and folder 1 keeps its dialog but with top_message 0.
        controller.deleteDialog(rafe.id, 2);
        controller.deleteDialog(quinn.id, 0);
        controller.loadDialogs(0, 100, false);
        ServerCall.idleUntil(() -> !controller.getDialogsLoading().get(0) && !controller.getDialogsLoading().get(1));
        ServerCall.idleUntil(() -> controller.getDialogs(0).size() == 1);
        assertEquals(0, ids(controller.getDialogs(0))[0]);
        assertEquals(0, controller.getDialogs(1).get(0).top_message);
    }

    /**
     * Counts the messages the account sees in its history with the peer.
     */
    private static int historySize(int account, int peer) {
        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.InputPeer();
        history.peer.user_id = peer;
        return ((TLRPC.MessagesResponse) ServerCall.send(account, history).response).messages.size();
    }

    @Test
    public void clearingForBothSidesEmptiesThePeersHistoryToo() {
        TLRPC.User tia = signUp(0, "+15552011", "Tia");
        TLRPC.User uma = signUp(1, "+15552012", "Uma");
        TLRPC.User vic = signUp(2, "+15552013", "Vic");
        send(1, tia.id, "from Uma");
        send(2, tia.id, "from Vic");
        MessagesController controller = MessagesController.getInstance(0);
        controller.loadDialogs(0, 100, false);
        ServerCall.idleUntil(() -> controller.getDialogs(0).size() == 2);

        // The same clear is issued with the third argument false and then true. Only the true one
        // also empties the peer's copy: account 1 keeps its message, account 2 has none.
        controller.clearHistory(new DialogMarkRequest(uma.id, 1, false));
        controller.clearHistory(new DialogMarkRequest(vic.id, 1, true));
        ServerCall.idleUntil(() -> historySize(0, uma.id) == 0 && historySize(0, vic.id) == 0);
        assertEquals(1, historySize(1, tia.id));
        assertEquals(0, historySize(2, tia.id));
        // Clearing history leaves the dialog entry in dialogsDict.
        assertTrue(controller.dialogsDict.containsKey((long) uma.id));
    }
}

/*
 * Covers the contacts page's group list and a group's member list through Robolectric, with
 * account 0 as the creator and account 1 as the member of the one group makeGroup builds on a
 * local stub server. The UI tests present a fragment on a fresh LaunchActivity and wait with
 * ServerCall.idleUntil for the expected text. They then act through views found by row, which
 * climbs from a matching label to its clickable ancestor. The handover test works on the
 * controller alone, catching NotificationCenter posts in a one-slot array that it resets before
 * each call. After each test both controllers are cleared and the server is stopped.
 */
package org.normebex.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.texts;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.Utilities;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.Contact.GroupListFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.myviews.slidelayout.SlideDeleteView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** My groups and a group's member list, as the contacts page opens them, and handing a group over. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersJobsTest {

    /**
     * Made anew for each test, since JUnit creates one instance per test method; one test sets the
     * creator's password through it.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Milo (account 0) makes "Runners" with Lena (account 1); the group's id. */
    private static int makeGroup(TLRPC.User lena) {
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Runners";
        // Built directly from the signed-up user's id and access hash, so account 0's controller
        // need not have the user cached.
        TLRPC.InputUser input = new TLRPC.InputUser();
        input.user_id = lena.id;
        input.access_hash = lena.access_hash;
        create.users.add(input);
        // Returns the id of the chat in the creation updates; the updates themselves are not
        // applied to any controller.
        return ((TLRPC.Updates) ServerCall.send(0, create).response).chats.get(0).id;
    }

    @Test
    public void myGroupsShowTheGroupAndItsMembersScreenListsThem() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557102", "Lena");
        ServerCall.signUp(0, "+15557101", "Milo");
        int chatId = makeGroup(lena);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GroupListFragment groups = new GroupListFragment();
        assertTrue(activity.presentFragment(groups));
        // The list must show the group by its title before the test goes on.
        ServerCall.idleUntil(() -> texts(groups.getFragmentView()).contains("Runners"));

        // The full info is loaded and awaited first, because the members screen is handed it
        // before it is shown.
        MessagesController.getInstance(0).loadFullChat(chatId, 0, true);
        ServerCall.idleUntil(() -> MessagesController.getInstance(0).getChatFull(chatId) != null);
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        ChatMembersFragment members = new ChatMembersFragment(args);
        members.setChatInfo2(MessagesController.getInstance(0).getChatFull(chatId));
        assertTrue(activity.presentFragment(members));
        // The member's name appearing shows the screen has read the participants.
        ServerCall.idleUntil(() -> texts(members.getFragmentView()).contains("Lena"));
    }

    @Test
    public void aCreatorWithARecoveryEmailPicksTheNewOwnerFromTheGroupList() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557152", "Lena");
        ServerCall.signUp(0, "+15557151", "Milo");
        makeGroup(lena);
        // Gives the creator a password with a recovery email, which the handover from the list
        // needs.
        server.setPassword("+15557151", "runfast", "", "milo@example.com");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GroupListFragment groups = new GroupListFragment();
        assertTrue(activity.presentFragment(groups));
        ServerCall.idleUntil(() -> texts(groups.getFragmentView()).contains("Runners"));

        // The first SlideDeleteView in the list is the group's row. Clicking it opens a sheet,
        // which is then read from the latest dialog's window.
        ServerCall.find(groups.getFragmentView(), SlideDeleteView.class).performClick();
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The option is matched by its string resource, not a literal, so the lookup follows
        // whatever text the app shows.
        row(sheet, activity.getString(R.string.transferModerator)).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChatMembersFragment);
        assertTrue(activity.getLastFragment() instanceof ChatMembersFragment);
    }

    @Test
    public void aGroupSearchHighlightsTheTypedStartOfTheTitle() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557142", "Lena");
        ServerCall.signUp(0, "+15557141", "Milo");
        makeGroup(lena);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GroupListFragment groups = new GroupListFragment();
        assertTrue(activity.presentFragment(groups));
        ServerCall.idleUntil(() -> texts(groups.getFragmentView()).contains("Runners"));

        SearchView search = ServerCall.find(groups.getFragmentView(), SearchView.class);
        search.performClick();
        // A lower-case start of the title; matching "Runners" implies the filter ignores case.
        search.getEditText().setText("run");
        // Polls until the title TextView holds spanned text with a ForegroundColorSpan overlapping
        // characters 0 to 3, the part that was typed.
        TestSetup.waitFor(() -> {
            texts(groups.getFragmentView());
            TextView title = (TextView) TestSetup.shownText(groups.getFragmentView(), "Runners");
            return title != null && title.getText() instanceof Spanned
                    && ((Spanned) title.getText()).getSpans(0, 3, ForegroundColorSpan.class).length > 0;
        });
    }

    @Test
    public void aGroupIsHandedOverOnlyWithTheCreatorsPassword() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557112", "Lena");
        ServerCall.signUp(0, "+15557111", "Milo");
        int chatId = makeGroup(lena);
        MessagesController controller = MessagesController.getInstance(0);
        // Caches the member so getInputUser can build an input user for that account.
        controller.putUser(lena, false);
        // A chat with only its id filled in; that is all the test gives getInputChat.
        TLRPC.Chat chat = new TLRPC.Chat();
        chat.id = chatId;
        TLRPC.InputChat inputChat = controller.getInputChat(chat);
        TLRPC.InputUser to = controller.getInputUser(lena);
        // A one-slot array, because the lambda may capture only effectively final locals; it holds
        // the last notification's id and arguments.
        Object[][] got = new Object[1][];
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> got[0] = new Object[]{id, args};
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.ownershipTransferred);
        // Both outcomes are observed, so each call ends the wait whichever one it posts.
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.ownershipTransferFailed);

        byte[] secret = "saltrunfastsalt".getBytes(StandardCharsets.UTF_8);
        // The same digest is first sent before any password exists, then registered with the
        // matching salt as the stored hash, which makes it the correct proof.
        byte[] hash = Utilities.computeSHA256(secret, 0, secret.length);
        controller.transferChatOwnership(inputChat, to, hash);
        ServerCall.idleUntil(() -> got[0] != null);
        // With no password on the server the transfer fails; element 1 of the failure's arguments
        // is the RpcError.
        assertEquals(NotificationCenter.ownershipTransferFailed, got[0][0]);
        assertEquals("PASSWORD_MISSING", ((TLRPC.RpcError) ((Object[]) got[0][1])[1]).text);

        TLRPC2.ChangeLoginPasswordRequest setPassword = new TLRPC2.ChangeLoginPasswordRequest();
        setPassword.new_salt = "salt".getBytes(StandardCharsets.UTF_8);
        setPassword.new_password_hash = hash;
        // Registers the salt and the earlier digest as account 0's login password; a null error
        // means the server accepted it.
        assertEquals(null, ServerCall.send(0, setPassword).error);
        // Cleared before each call, so the wait ends only on that call's own post.
        got[0] = null;
        // Three arbitrary bytes do not match the stored hash and must be refused.
        controller.transferChatOwnership(inputChat, to, new byte[]{1, 2, 3});
        ServerCall.idleUntil(() -> got[0] != null);
        assertEquals("PASSWORD_HASH_INVALID", ((TLRPC.RpcError) ((Object[]) got[0][1])[1]).text);

        got[0] = null;
        // The registered digest now succeeds.
        controller.transferChatOwnership(inputChat, to, hash);
        ServerCall.idleUntil(() -> got[0] != null);
        assertEquals(NotificationCenter.ownershipTransferred, got[0][0]);
        // Milo is no longer the creator, so he can't hand it over again.
        TLRPC.TL_channels_editCreator again = new TLRPC.TL_channels_editCreator();
        again.channel = inputChat;
        again.user_id = to;
        again.password = hash;
        // Sent straight to the server with the same valid hash, so only the changed creator can
        // make it fail.
        assertEquals("USER_CREATOR", ServerCall.send(0, again).error.text);
    }

    @Test
    public void aMemberLeavingByTheGroupsDialogIdIsGoneFromItsGroupList() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557122", "Lena");
        // Account 1 caches its own user before it acts.
        MessagesController.getInstance(1).putUser(lena, false);
        ServerCall.signUp(0, "+15557121", "Milo");
        int chatId = makeGroup(lena);
        // The member starts out in exactly one group.
        assertEquals(1, ((TLRPC.ChatsResponse) ServerCall.send(1, new TLRPC2.GetGroupsRequest()).response).chats.size());

        // The group's dialog id is the negative chat id.
        MessagesController.getInstance(1).deleteUserFromChat(-chatId, 0);
        ServerCall.idleUntil(() -> ((TLRPC.ChatsResponse) ServerCall.send(1, new TLRPC2.GetGroupsRequest()).response).chats.isEmpty());
        // Leaving marks account 1's dialogs for a refresh.
        assertTrue(MessagesController.getInstance(1).dialogsNeedRefresh);
        // The creator still has the group, so only the member has left.
        assertEquals(1, ((TLRPC.ChatsResponse) ServerCall.send(0, new TLRPC2.GetGroupsRequest()).response).chats.size());
    }

    @Test
    public void theCreatorRemovesAMemberFromTheMembersScreen() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557132", "Lena");
        ServerCall.signUp(0, "+15557131", "Milo");
        int chatId = makeGroup(lena);
        MessagesController controller = MessagesController.getInstance(0);
        controller.putUser(lena, false);
        // Caches the groups from the server, so the controller knows the chat before it loads the
        // full info.
        controller.putChats(((TLRPC.ChatsResponse) ServerCall.send(0, new TLRPC2.GetGroupsRequest()).response).chats, false);
        controller.loadFullChat(chatId, 0, true);
        ServerCall.idleUntil(() -> controller.getChatFull(chatId) != null);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        ChatMembersFragment members = new ChatMembersFragment(args);
        members.setChatInfo2(controller.getChatFull(chatId));
        assertTrue(activity.presentFragment(members));
        ServerCall.idleUntil(() -> texts(members.getFragmentView()).contains("Lena"));

        // A long press on Lena's row offers the removal; the server then lists her no more.
        row(members.getFragmentView(), "Lena").performLongClick();
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The removal option is matched by its string resource text.
        row(sheet, activity.getString(R.string.KickFromGroup)).performClick();
        TLRPC.TL_messages_getFullChat full = new TLRPC.TL_messages_getFullChat();
        full.chat_id = chatId;
        // Asks the server for the full chat on every call, and returns true only when no
        // participant has the member's user id.
        java.util.function.BooleanSupplier removed = () -> {
            for (TLRPC.ChatParticipant p : ((TLRPC.ChatFull) ServerCall.send(0, full).response).participants.participants) {
                if (p.user_id == lena.id) {
                    return false;
                }
            }
            return true;
        };
        ServerCall.idleUntil(removed);
        // Checked once more after the wait, so the test fails if the member is still listed.
        assertTrue(removed.getAsBoolean());
    }

    /** The clickable view that holds the text. */
    private static View row(View view, String text) {
        // contentEquals compares characters, so styled text also matches. The first TextView in
        // depth-first order that has exactly this text wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Climbs parents until one accepts a click or a long click, so the result is the row a
            // user would press rather than its label.
            while (!view.isClickable() && !view.isLongClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        // The loop re-checks the type on each pass, so any leaf that is not a matching TextView
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

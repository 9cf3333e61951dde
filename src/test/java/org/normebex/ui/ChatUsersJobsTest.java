/*
 * Drives a group's member lists end to end against a local messenger server. makeGroup signs up
 * three accounts and has account 0 create a group holding the other two. open presents the list
 * screen for a chat id and list type, then waits for the creator's name. tap finds an attached row
 * by its text and fires the list's item click on it. The tests check three outcomes: the creator's
 * tap opens a rights sheet whose save adds the member to the admin list; a plain member's tap
 * opens nothing; and a server error on save keeps the sheet open showing the error.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.texts;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.Cells.TextCheckCell;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A group's member lists, as the group profile and group management open them, and the rights a member is given there. */
@RunWith(RobolectricTestRunner.class)
public class ChatUsersJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Three accounts are cleared because makeGroup signs up accounts 0, 1 and 2, and their
        // cached users and chats would otherwise carry into the next test.
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        // aMemberWhoIsNoAdminOpensNoRights switches the selected account to 1, so it is put back
        // to 0 before the next test builds its activity.
        UserConfig.selectedAccount = 0;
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

    /** Milo (account 0) makes a group with Lena and Ken as the group maker does; the other account lists its groups. */
    private int makeGroup(int account) {
        // The two invitees are signed up first; account 0's controller then turns each into an
        // input user for the create call.
        TLRPC.User lena = ServerCall.signUp(1, "+15557102", "Lena");
        TLRPC.User ken = ServerCall.signUp(2, "+15557103", "Ken");
        ServerCall.signUp(0, "+15557101", "Milo");
        ArrayList<TLRPC.InputUser> users = new ArrayList<>();
        for (TLRPC.User user : new TLRPC.User[]{lena, ken}) {
            users.add(MessagesController.getInstance(0).getInputUser(user));
        }
        int[] chatId = new int[1];
        // The new chat id arrives as element 1 of the callback's result array, boxed as an
        // Integer. The one-element array lets the lambda write it, and the wait below spins until
        // it is non-zero.
        MessagesController.getInstance(0).updateChatMembers(0, users, null, result -> chatId[0] = (Integer) result[1]);
        ServerCall.idleUntil(() -> chatId[0] != 0);
        // A non-creator account has not cached the group, so its chats are fetched straight from
        // the server and put into its controller; without this the list screen for that account
        // could not resolve the chat id.
        if (account != 0) {
            TLRPC.TL_messages_chats chats = (TLRPC.TL_messages_chats) ServerCall.send(account, new TlRpcApi.GetChatsRequest()).response;
            MessagesController.getInstance(account).putChats(chats.chats, false);
        }
        return chatId[0];
    }

    private static ChatUsersActivity open(LaunchActivity activity, int chatId, int type) {
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        args.putInt("type", type);
        ChatUsersActivity list = new ChatUsersActivity(args);
        assertTrue(activity.presentFragment(list));
        // Waiting on the creator's name works for both list types the tests open, since the
        // creator shows among members and among admins; without it the rows would be read before
        // they load.
        ServerCall.idleUntil(() -> texts(list.getFragmentView()).contains("Milo"));
        return list;
    }

    private static void tap(ChatUsersActivity list, String name) {
        RecyclerView listView = ServerCall.find(list.getFragmentView(), RecyclerView.class);
        texts(list.getFragmentView());
        // Only rows currently attached to the RecyclerView are searched, so a name scrolled out of
        // view is reported as not listed.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            if (texts(row).contains(name)) {
                ((org.normebex.ui.components.common.RecyclerListView) listView).getOnItemClickListener().onItemClick(row, listView.getChildAdapterPosition(row));
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void theCreatorMakesAMemberAnAdminFromTheMembersList() {
        int chatId = makeGroup(0);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatUsersActivity members = open(activity, chatId, ChatUsersActivity.TYPE_MEMBERS);
        assertTrue(texts(members.getFragmentView()).containsAll(List.of("Milo", "Lena", "Ken")));

        tap(members, "Lena");
        BaseFragment sheet = activity.getLastFragment();
        assertTrue(sheet instanceof MemberRightsSheet);
        List<String> rows = texts(sheet.getFragmentView());
        assertTrue(rows.contains("Ban users"));
        assertTrue(rows.contains("Add new admins"));
        // Menu item 1 is triggered, and the wait that follows requires the sheet to close and the
        // members list to be on top again.
        sheet.getActionBar().menuListener.onItemClick(1);
        ServerCall.idleUntil(() -> activity.getLastFragment() == members);

        ChatUsersActivity admins = open(activity, chatId, ChatUsersActivity.TYPE_ADMINS);
        // The admins list can show the creator before the promoted member arrives, so the wait
        // targets the promoted member specifically.
        ServerCall.idleUntil(() -> texts(admins.getFragmentView()).contains("Lena"));
        List<String> shown = texts(admins.getFragmentView());
        assertTrue(shown.contains("Milo"));
        assertTrue(shown.contains("Lena"));
        // The third member was never tapped, so their absence shows only the chosen member was
        // promoted.
        assertFalse(shown.contains("Ken"));
    }

    @Test
    public void aMemberWhoIsNoAdminOpensNoRights() {
        int chatId = makeGroup(1);
        // Account 1 is a plain member; makeGroup(1) has already put the group into its controller.
        UserConfig.selectedAccount = 1;
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatUsersActivity members = open(activity, chatId, ChatUsersActivity.TYPE_MEMBERS);
        tap(members, "Ken");
        // No new fragment is pushed: the members list is still the last fragment.
        assertSame(members, activity.getLastFragment());
    }

    @Test
    public void theServersRefusalKeepsTheRightsOpenWithItsError() {
        int chatId = makeGroup(0);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatUsersActivity members = open(activity, chatId, ChatUsersActivity.TYPE_MEMBERS);
        tap(members, "Lena");
        BaseFragment sheet = activity.getLastFragment();
        // Account 1 leaves through a direct server request while the sheet is already open. The
        // later save therefore targets a user no longer in the group, and the assertion requires
        // the leave itself to succeed.
        TLRPC.TL_messages_deleteChatUser leave = new TLRPC.TL_messages_deleteChatUser();
        leave.chat_id = chatId;
        assertEquals(null, ServerCall.send(1, leave).error);

        sheet.getActionBar().menuListener.onItemClick(1);
        // The wait is for a dialog on the sheet rather than for navigation; the sheet must still
        // be last and the dialog must carry the server's error code.
        ServerCall.idleUntil(() -> sheet.getVisibleDialog() != null);
        assertSame(sheet, activity.getLastFragment());
        assertTrue(texts(sheet.getVisibleDialog().getWindow().getDecorView()).contains("USER_NOT_PARTICIPANT"));
    }
}

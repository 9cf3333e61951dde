/*
 * Drives a group's management screen through Robolectric against a local stub messenger server,
 * with account 0 as the creator and account 1 as the member. Each test builds a fresh
 * LaunchActivity and reaches the screen through openManagement or by presenting it directly. It
 * acts on rows through the list's item click listener, then polls with ServerCall.idleUntil until
 * the server or the local controller reflects the change. The view helpers share no state: texts
 * lays the view out at a fixed size before reading it, collect and find walk the tree depth first,
 * and tap combines them. After each test both controllers are cleared and the server is stopped,
 * so tests do not see one another's users or groups.
 */
package org.normebex.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.Cells.ShadowSectionCell;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Group management, opened from the group's profile (its Edit item) by the group's creator: a
 * setting changed there is kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupManageJobsTest {

    private final MessengerServer server = ServerCall.server();

    /**
     * Runs after every test, whether it passed or failed. Both account controllers are cleared
     * before the server bound to the configured address is stopped, so cached chats and users do
     * not leak into the next test.
     */
    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static List<String> texts(View view) {
        // Measures at exactly 480 by 3000 pixels and lays out at that size, so list views create
        // and bind their visible rows as child views before the tree is read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 3000);
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Walks depth first in child index order: a TextView adds its whole text, a group recurses,
     * and any other view adds nothing. Tests rely on this order when they read a row's value as
     * the text right after its label.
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

    /**
     * Returns the first view in depth-first order, starting with the view itself, that has the
     * given type. When text is non-null, one of the view's TextViews must also equal it exactly; a
     * null text matches on type alone. Returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || textsOf(view).contains(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike texts, reads the tree as it stands without measuring or laying it out, so find does
     * not trigger a relayout at every node it checks.
     */
    private static List<String> textsOf(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** Taps the management list's row that shows the text. */
    private static void tap(BaseFragment fragment, Class<? extends View> rowType, String text) {
        // Called only for its measure and layout, so the list has its rows as child views before
        // find searches them; the returned texts are not used.
        texts(fragment.getFragmentView());
        RecyclerListView listView = find(fragment.getFragmentView(), RecyclerListView.class, null);
        View row = find(listView, rowType, text);
        // Calls the list's listener directly with the row and its adapter position, the same path
        // a user tap takes, without any touch events.
        listView.getOnItemClickListener().onItemClick(row, listView.getChildAdapterPosition(row));
    }

    private static TLRPC.Chat serverChat(int account) {
        // Asks the server, as the given account, for its groups and takes the first one. Each test
        // here that calls this makes only one group, so it is the group under test.
        return ((TLRPC.ChatsResponse) ServerCall.send(account, new org.normebex.tgnet.TLRPC2.GetGroupsRequest()).response).chats.get(0);
    }

    /**
     * Milo (account 0) makes "Night owls" with Lena (account 1), opens its profile and, from the
     * profile's Edit item, its management.
     */
    private static GroupManageFragment openManagement(LaunchActivity activity) {
        TLRPC.User lena = ServerCall.signUp(1, "+15557402", "Lena");
        ServerCall.signUp(0, "+15557401", "Milo");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Night owls";
        create.users.add(MessagesController.getInstance(0).getInputUser(lena));
        TLRPC.Updates updates = (TLRPC.Updates) ServerCall.send(0, create).response;
        int chatId = updates.chats.get(0).id;
        // Feeds the creation updates to account 0's controller, so the profile can find the chat
        // by id when it is shown.
        MessagesController.getInstance(0).processUpdates(updates, false);
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        ChannelProfileActivity profile = new ChannelProfileActivity(args);
        assertTrue(activity.presentFragment(profile));
        // Waits both for the member's name to appear and for the full chat info to be cached;
        // management is opened only after both.
        ServerCall.idleUntil(() -> texts(profile.getFragmentView()).contains("Lena")
                && MessagesController.getInstance(0).getChatFull(chatId) != null);
        // Item 1 of the right menu is the profile's Edit item. Its click pushes the management
        // fragment, which then becomes the activity's last fragment.
        profile.getActionBar().getRightMenu().getItem(1).performClick();
        BaseFragment last = activity.getLastFragment();
        assertTrue(last instanceof GroupManageFragment);
        return (GroupManageFragment) last;
    }

    @Test
    public void allBannedIsKeptByTheServerAndASecondTapAtOnceIsIgnored() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GroupManageFragment manage = openManagement(activity);
        assertTrue(texts(manage.getFragmentView()).contains("All banned"));
        // The member's view starts unbanned, so the later wait proves the tap reached the server.
        assertFalse(serverChat(1).allBanned);

        tap(manage, ShadowSectionCell.class, "All banned");
        // A second tap right after the first, with no idling between them. The test then expects
        // the banned state, so this tap must not toggle it back.
        tap(manage, ShadowSectionCell.class, "All banned");
        ServerCall.idleUntil(() -> serverChat(1).allBanned);
        // The row's switch must match the state the server keeps.
        assertTrue(find(manage.getFragmentView(), ShadowSectionCell.class, "All banned").isChecked());
        // The creator's own cached chat must also turn banned; it is looked up by the id the
        // server reports for account 0's group.
        ServerCall.idleUntil(() -> MessagesController.getInstance(0).getChat(serverChat(0).id).allBanned);
    }

    @Test
    public void theGroupTypeScreenSavesAPublicNameThatNoOneElseHolds() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GroupManageFragment manage = openManagement(activity);
        assertTrue(texts(manage.getFragmentView()).contains("Group type private"));

        // The row label is matched exactly, and the screen it opens becomes the activity's last
        // fragment.
        tap(manage, TextSettingsCell.class, "Group type 1");
        BaseFragment type = activity.getLastFragment();
        assertTrue(type instanceof GroupTypeActivity);
        find(type.getFragmentView(), RadioButton.class, "Public state").setChecked(true);
        // A null text makes find take the first EditText on the type screen.
        find(type.getFragmentView(), EditText.class, null).setText("lena");
        // Item 1 of the right menu saves the type.
        type.getActionBar().getRightMenu().getItem(1).performClick();
        // "lena" is too short for a public name: the screen stays and nothing is sent.
        ServerCall.idleUntil(() -> activity.getLastFragment() == type);
        // The server still holding no public name confirms that the short name was not sent.
        assertEquals(null, serverChat(0).username);

        find(type.getFragmentView(), EditText.class, null).setText("nightowls");
        type.getActionBar().getRightMenu().getItem(1).performClick();
        // A long enough name is saved and returns to management; the member then sees it on the
        // server.
        ServerCall.idleUntil(() -> activity.getLastFragment() == manage);
        assertEquals("nightowls", serverChat(1).username);
        // After the return, the management row must show the public type.
        ServerCall.idleUntil(() -> texts(manage.getFragmentView()).contains("Public state"));
    }

    @Test
    public void reactionsPickedAreKeptAndCountedOnTheRow() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GroupManageFragment manage = openManagement(activity);
        // Waits until account 0 has a non-empty list of enabled reactions, so the reactions screen
        // has entries to offer.
        ServerCall.idleUntil(() -> !org.normebex.messenger.query.MediaDataController.getInstance(0).getEnabledReactionsList().isEmpty());
        List<String> shown = texts(manage.getFragmentView());
        // Reads the text directly after the row's label, which is the row's value; at first all
        // reactions are allowed.
        assertEquals("Reactions all", shown.get(shown.indexOf("Emoji reaction") + 1));

        tap(manage, TextSettingsCell.class, "Emoji reaction");
        BaseFragment reactions = activity.getLastFragment();
        assertTrue(reactions instanceof ReactionsEditActivity);
        // Choosing a subset makes the per-reaction check boxes count. A null text makes find take
        // the first CheckBox on the screen.
        find(reactions.getFragmentView(), RadioButton.class, "Some reactions").setChecked(true);
        android.widget.CheckBox first = find(reactions.getFragmentView(), android.widget.CheckBox.class, null);
        first.setChecked(true);
        // Item 1 of the right menu saves the choice and returns to management.
        reactions.getActionBar().getRightMenu().getItem(1).performClick();
        // Polls until the row's value reads 1, the number of picked reactions. If the label is
        // absent, indexOf gives -1, the check reads the first text instead, and the wait goes on.
        ServerCall.idleUntil(() -> {
            List<String> now = texts(manage.getFragmentView());
            return "1".equals(now.get(now.indexOf("Emoji reaction") + 1));
        });
        // Reads the full chat as the member, so the kept setting comes from the server rather than
        // from the creator's cache.
        TLRPC.TL_messages_getFullChat req = new TLRPC.TL_messages_getFullChat();
        req.chat_id = serverChat(1).id;
        TLRPC.ChatReactions kept = ((TLRPC.ChatFull) ServerCall.send(1, req).response).available_reactions;
        // The check box's tag must equal the emoticon of the first kept reaction; the cast fails
        // unless the server kept a some-reactions value.
        assertEquals(first.getTag(), ((TLRPC.ReactionEmoji) ((TLRPC.ChatReactionsSome) kept).reactions.get(0)).emoticon);
    }

    @Test
    public void theOwnershipHandoverNeedsAPasswordWithARecoveryEmail() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GroupManageFragment manage = openManagement(activity);
        // Account 0 has no password yet, so the transfer row shows a dialog instead of leaving the
        // screen.
        tap(manage, TextSettingsCell.class, "Group transfer");
        ServerCall.idleUntil(() -> manage.getVisibleDialog() != null);
        assertSame(manage, activity.getLastFragment());

        // The dialog is closed first so that the second tap acts on the screen.
        manage.dismissCurrentDialog();
        // Gives the creator's number a password with a recovery email on the server, the condition
        // the test name requires.
        ServerCall.server().setPassword("+15557401", "owls", "night", "milo@example.org");
        tap(manage, TextSettingsCell.class, "Group transfer");
        // With that password in place, the same tap opens the member list.
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChatMembersFragment);
    }

    /** Of a super group's two members only Lena, barred from sending media, counts on the blocked row. */
    @Test
    public void theBlockedRowCountsTheRestrictedMembers() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557404", "Lena");
        ServerCall.signUp(0, "+15557403", "Milo");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Early birds";
        // Made as a super group; the blocked row under test counts the members restricted in it.
        create.megagroup = true;
        create.users.add(MessagesController.getInstance(0).getInputUser(lena));
        TLRPC.Chat chat = ((TLRPC.Updates) ServerCall.send(0, create).response).chats.get(0);
        // Caches only the returned chat, without applying the whole updates object, so account 0
        // knows the group before the ban and the full-info load.
        MessagesController.getInstance(0).putChat(chat, false);
        TLRPC.TL_channels_editBanned ban = new TLRPC.TL_channels_editBanned();
        ban.chat_id = chat.id;
        ban.participant = MessagesController.getInstance(0).getInputUser(lena);
        ban.banned_rights = new TLRPC.ChatBannedRights();
        // Only sending media is barred, so the member stays in the group and the blocked count is
        // 1 of 2 members.
        ban.banned_rights.send_media = true;
        // A null error means the server accepted the restriction.
        assertEquals(null, ServerCall.send(0, ban).error);
        MessagesController.getInstance(0).loadFullChat(chat.id, 0, true);
        // The full info must be cached before the fragment is built, because it is handed over
        // before presentation.
        ServerCall.idleUntil(() -> MessagesController.getInstance(0).getChatFull(chat.id) != null);
        // The activity is built only after the group data exists.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        Bundle args = new Bundle();
        args.putInt("chat_id", chat.id);
        GroupManageFragment manage = new GroupManageFragment(args);
        manage.setChatInfo(MessagesController.getInstance(0).getChatFull(chat.id));
        assertTrue(activity.presentFragment(manage));
        // The group's info loaded again rebinds the rows, after the count that was asked first.
        MessagesController.getInstance(0).loadFullChat(chat.id, 0, true);
        ServerCall.idleUntil(() -> {
            List<String> shown = texts(manage.getFragmentView());
            // The exact text the row must show, found right after its label in texts order.
            return "1 people".equals(shown.get(shown.indexOf("Group blocked") + 1));
        });
        List<String> shown = texts(manage.getFragmentView());
        // Passing the shown list as the message makes a failure print every text on screen.
        assertEquals(shown.toString(), "1 people", shown.get(shown.indexOf("Group blocked") + 1));
    }
}

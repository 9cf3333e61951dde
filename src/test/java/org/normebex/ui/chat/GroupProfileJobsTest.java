/*
 * Drives the group profile screen (ChannelProfileActivity) under Robolectric against the stub
 * messenger server. Each test signs accounts up through ServerCall and builds a group, either by a
 * raw request or through MessagesController. It then opens the profile in a LaunchActivity from
 * launch() and polls with ServerCall.idleUntil until the laid-out views show the expected texts.
 * The texts, collect, find and tapRow helpers lay out a view tree and walk it depth first to read
 * or tap TextViews. trioFromTheStart fills the activity, bob and trioId fields that manage and
 * restrictBob read, so it has to run before them.
 */
package org.normebex.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.PTRPC2;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A group's profile, opened the way the group finder and the nearby page open it (args: chat_id). */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileJobsTest {

    /**
     * Fetched when the test instance is constructed, before any test body runs; only the bot test
     * reads it, to add a bot to its botSquare.
     */
    private final MessengerServer server = ServerCall.server();

    /**
     * Every activity made by launch(), including the one trioFromTheStart opens, so forgetState
     * can clear each one's fragment stack.
     */
    private final List<LaunchActivity> launched = new ArrayList<>();

    /** The app's main activity; its screens are closed after the test, as leaving the app closes them. */
    private LaunchActivity launch() {
        // setup() takes the activity through create, start and resume, so its first fragment
        // exists before a test calls presentFragment on it.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launched.add(activity);
        return activity;
    }

    @After
    public void forgetState() {
        // Drops the fragments each launched activity still holds, so screens presented in one test
        // are not left open after it.
        for (LaunchActivity activity : launched) {
            activity.getActionBarLayout().removeAllFragments();
        }
        // Accounts 0, 1 and 2 are the only ones these tests sign up; each controller is cleaned so
        // the next test starts from its own sign-ups.
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        // stop is given the server address from the app's server_address string resource.
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static List<String> texts(View view) {
        // Lays the view out at exactly 480 by 1600 pixels first, because a list creates its row
        // views only once it is laid out; without this the member rows would not be found.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        // Texts come out in depth-first order with duplicates kept, so callers check with contains
        // rather than by position.
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A TextView, or any subclass of it, adds its text and is not descended into; any other
        // view that is not a ViewGroup adds nothing.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aGroupsProfileShowsItsTitleAndListsItsMembers() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557202", "Lena");
        TLRPC.User ken = ServerCall.signUp(2, "+15557203", "Ken");
        ServerCall.signUp(0, "+15557201", "Milo");
        ArrayList<TLRPC.InputUser> users = new ArrayList<>();
        users.add(MessagesController.getInstance(0).getInputUser(lena));
        users.add(MessagesController.getInstance(0).getInputUser(ken));
        int[] chatId = new int[1];
        // The callback's second result element, cast to Integer, is the new chat's id; the
        // one-element array lets the lambda write a value the test reads afterwards.
        MessagesController.getInstance(0).updateChatMembers(0, users, null, result -> chatId[0] = (Integer) result[1]);
        // 0 here means the callback has not run yet, so the test polls until an id arrives.
        ServerCall.idleUntil(() -> chatId[0] != 0);
        // The test never sets the title, so it is read from account 0's cached chat to be checked
        // on screen later.
        String title = MessagesController.getInstance(0).getChat(chatId[0]).title;

        LaunchActivity activity = launch();
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId[0]);
        ChannelProfileActivity profile = new ChannelProfileActivity(args);
        assertTrue(activity.presentFragment(profile));
        // Waits for both member names, which can arrive after the first draw; the title is only
        // checked once the members are shown.
        ServerCall.idleUntil(() -> texts(profile.getFragmentView()).containsAll(List.of("Lena", "Ken")));
        List<String> shown = texts(profile.getFragmentView());
        assertTrue(shown.contains(title));
        assertTrue(shown.contains("Lena"));
        assertTrue(shown.contains("Ken"));
    }

    /** Makes a group of Milo (account 0) with Lena (account 1); anonymous or not. */
    private static int groupWithLena(boolean anonymous, TLRPC.User lena) {
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Night owls";
        // Only this flag differs between the two groups that the nickname test builds, so the
        // profile's member rows can be compared.
        create.anonymous = anonymous;
        create.users.add(MessagesController.getInstance(0).getInputUser(lena));
        // Sent as account 0; the response is cast to Updates, and its first chat is the group just
        // made.
        TLRPC.Updates updates = (TLRPC.Updates) ServerCall.send(0, create).response;
        // The chat list brings the group to Milo's account before its profile can open.
        MessagesController.getInstance(0).processUpdates(updates, false);
        return updates.chats.get(0).id;
    }

    private static PTRPC2.SetAnonymousNickName nickname(int chatId, String name) {
        // The group is addressed through an InputChannel with only chat_id set, the field this
        // request is given here.
        PTRPC2.SetAnonymousNickName req = new PTRPC2.SetAnonymousNickName();
        req.channel = new TLRPC.InputChannel();
        req.channel.chat_id = chatId;
        req.nickName = name;
        return req;
    }

    @Test
    public void anAnonymousGroupListsAMemberUnderTheNicknameAndAnotherGroupBesideTheName() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557212", "Lena");
        ServerCall.signUp(0, "+15557211", "Milo");
        int anonymous = groupWithLena(true, lena);
        int plain = groupWithLena(false, lena);
        // Both nickname requests come from account 1 and both must succeed: one nickname may be
        // reused across two different groups.
        assertEquals(null, ServerCall.send(1, nickname(anonymous, "Owl")).error);
        assertEquals(null, ServerCall.send(1, nickname(plain, "Owl")).error);
        // Two members of one group can't go by the same nickname.
        assertEquals("NICKNAME_OCCUPIED", ServerCall.send(0, nickname(anonymous, "Owl")).error.text);

        LaunchActivity activity = launch();
        Bundle args = new Bundle();
        args.putInt("chat_id", anonymous);
        ChannelProfileActivity profile = new ChannelProfileActivity(args);
        assertTrue(activity.presentFragment(profile));
        ServerCall.idleUntil(() -> texts(profile.getFragmentView()).contains("Owl"));
        // In the anonymous group the real name must be gone from the screen, not merely joined by
        // the nickname.
        assertFalse(texts(profile.getFragmentView()).contains("Lena"));

        args = new Bundle();
        args.putInt("chat_id", plain);
        ChannelProfileActivity other = new ChannelProfileActivity(args);
        assertTrue(activity.presentFragment(other));
        // In the plain group the nickname follows the name in parentheses: name Lena with nickname
        // Owl is shown as "Lena (Owl)".
        ServerCall.idleUntil(() -> texts(other.getFragmentView()).contains("Lena (Owl)"));
    }
    @Test
    public void leavingAGroupFromItsProfileTakesTheUserOutOfItOnTheServer() throws Exception {
        TLRPC.User lena = ServerCall.signUp(1, "+15557222", "Lena");
        TLRPC.User milo = ServerCall.signUp(0, "+15557221", "Milo");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Book club";
        create.users.add(MessagesController.getInstance(1).getInputUser(milo));
        // Here account 1 creates the group with account 0 as its member, so account 0 learns of it
        // only from the groups request below.
        int chatId = ((TLRPC.Updates) ServerCall.send(1, create).response).chats.get(0).id;
        // My groups bring the group to Milo's account before its profile can open.
        org.normebex.tgnet.TLRPC2.GetGroupsRequest groups = new org.normebex.tgnet.TLRPC2.GetGroupsRequest();
        MessagesController.getInstance(0).putChats(((TLRPC.ChatsResponse) ServerCall.send(0, groups).response).chats, false);

        LaunchActivity activity = launch();
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        ChannelProfileActivity profile = new ChannelProfileActivity(args);
        assertTrue(activity.presentFragment(profile));
        ServerCall.idleUntil(() -> texts(profile.getFragmentView()).contains("Lena"));

        // The "more" menu's leave entry (id 4) asks first; OK leaves the group.
        java.lang.reflect.Field header = ChannelProfileActivity.class.getDeclaredField("headerView");
        // headerView is private, so reflection opens it; selectItem is looked up on the row's
        // runtime class and invoked with the leave id.
        header.setAccessible(true);
        Object row = header.get(profile);
        row.getClass().getMethod("selectItem", int.class).invoke(row, 4);
        ((org.normebex.ui.ActionBar.AlertDialog2) profile.getVisibleDialog()).getPositiveButton().performClick();

        // The full chat is asked for as account 1, which stays in the group and so can still read
        // its participants after account 0 leaves.
        TLRPC.TL_messages_getFullChat full = new TLRPC.TL_messages_getFullChat();
        full.chat_id = chatId;
        java.util.function.BooleanSupplier left = () -> {
            // left is true once no participant's user_id equals account 0's user, and false while
            // that user is still listed.
            for (TLRPC.ChatParticipant p : ((TLRPC.ChatFull) ServerCall.send(1, full).response).participants.participants) {
                if (p.user_id == milo.id) {
                    return false;
                }
            }
            return true;
        };
        ServerCall.idleUntil(left);
        assertTrue(left.getAsBoolean());
        // A group's dialog is keyed by its negated id, so chat 42 is looked up as -42; null means
        // account 0 no longer keeps the group's dialog.
        assertEquals(null, MessagesController.getInstance(0).dialogsDict.get((long) -chatId));
    }

    @Test
    public void theSilenceButtonOfAGroupsProfileOpensItsMuteMenu() throws Exception {
        ServerCall.signUp(1, "+15557232", "Lena");
        TLRPC.User milo = ServerCall.signUp(0, "+15557231", "Milo");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Chess club";
        create.users.add(MessagesController.getInstance(1).getInputUser(milo));
        int chatId = ((TLRPC.Updates) ServerCall.send(1, create).response).chats.get(0).id;
        org.normebex.tgnet.TLRPC2.GetGroupsRequest groups = new org.normebex.tgnet.TLRPC2.GetGroupsRequest();
        MessagesController.getInstance(0).putChats(((TLRPC.ChatsResponse) ServerCall.send(0, groups).response).chats, false);

        LaunchActivity activity = launch();
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        ChannelProfileActivity profile = new ChannelProfileActivity(args);
        assertTrue(activity.presentFragment(profile));
        ServerCall.idleUntil(() -> texts(profile.getFragmentView()).contains("Lena"));

        org.normebex.tgnet.TestSetup.tap(profile.getFragmentView(), "Silence");
        // actionBarPopup is private; it is read through reflection to see whether the Silence tap
        // left a PopupWindow showing.
        java.lang.reflect.Field popup = ChannelProfileActivity.class.getDeclaredField("actionBarPopup");
        popup.setAccessible(true);
        assertTrue(((android.widget.PopupWindow) popup.get(profile)).isShowing());
    }

    @Test
    public void aBotAmongTheMembersOpensTheBotsOwnProfile() {
        // Registers a bot named Weather on the stub server; the returned id is what the bot
        // request below asks for.
        int botId = server.botSquare.addBot("Hot", "Weather", "weatherbot", "Forecasts", "", "");
        ServerCall.signUp(0, "+15557231", "Milo");
        org.normebex.tgnet.TLRPC2.GetBotRequest get = new org.normebex.tgnet.TLRPC2.GetBotRequest();
        get.botId = botId;
        TLRPC.User bot = ((org.normebex.tgnet.TLRPC2.UserInfoResponse) ServerCall.send(0, get).response).user;
        // The bot's user is put into account 0's controller before getInputUser builds the input
        // that adds it to the new group.
        MessagesController.getInstance(0).putUser(bot, false);
        ArrayList<TLRPC.InputUser> users = new ArrayList<>();
        users.add(MessagesController.getInstance(0).getInputUser(bot));
        int[] chatId = new int[1];
        // The same create-and-capture path as the first test, with the bot as the only member
        // added.
        MessagesController.getInstance(0).updateChatMembers(0, users, null, result -> chatId[0] = (Integer) result[1]);
        ServerCall.idleUntil(() -> chatId[0] != 0);

        LaunchActivity activity = launch();
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId[0]);
        ChannelProfileActivity profile = new ChannelProfileActivity(args);
        assertTrue(activity.presentFragment(profile));
        ServerCall.idleUntil(() -> texts(profile.getFragmentView()).contains("Weather"));

        // The bot's member row opens its profile the way a member's row opens one.
        View row = find(profile.getFragmentView(), "Weather");
        // Climbs from the name's TextView to its nearest ancestor that has a click listener, which
        // is the member row that gets tapped.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The click presents the bot's profile through the activity, so the test polls until it is
        // the last fragment.
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof BotProfileActivity);
        assertTrue(activity.getLastFragment() instanceof BotProfileActivity);
        assertTrue(texts(activity.getLastFragment().getFragmentView()).contains("Weather"));
    }

    private static View find(View view, String text) {
        // Exact, whole-text match through contentEquals, unlike the contains checks elsewhere; the
        // first match in depth-first order wins. No layout is done here, so callers lay the view
        // out first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches; callers that climb from the result would then fail with a
        // NullPointerException.
        return null;
    }

    @Test
    public void aGroupsProfileOpensFromTheTitleOfItsChat() {
        TLRPC.User lena = ServerCall.signUp(1, "+15557242", "Lena");
        ServerCall.signUp(0, "+15557241", "Milo");
        // The plain group from groupWithLena is already in account 0's controller, so the chat can
        // open by its id directly.
        int chatId = groupWithLena(false, lena);

        // The chat list opens a group's chat with "chat_id"; its title opens the group's profile.
        LaunchActivity activity = launch();
        Bundle args = new Bundle();
        args.putInt("chat_id", chatId);
        org.normebex.ui.ChatActivity chat = new org.normebex.ui.ChatActivity(args);
        assertTrue(activity.presentFragment(chat));
        // the title
        ServerCall.find(chat.getFragmentView(), TextView.class).performClick();
        // Checked without idling: the title click presents the profile right away, and only its
        // member list is waited for.
        assertTrue(activity.getLastFragment() instanceof ChannelProfileActivity);
        View profile = activity.getLastFragment().getFragmentView();
        ServerCall.idleUntil(() -> texts(profile).contains("Lena"));
        assertTrue(texts(profile).contains("Night owls"));
    }

    /** Taps the list row of the screen that shows the text. */
    private static void tapRow(View screen, String text) {
        // Called only for its layout, so the list's rows exist before find searches them.
        texts(screen);
        View row = find(screen, text);
        // Climbs to the direct child of the RecyclerView, the whole list item, and clicks that
        // item rather than the inner text.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * activity, bob and trioId are set by trioFromTheStart and read by manage and restrictBob,
     * which must only run after it in a test.
     */
    private LaunchActivity activity;
    private TLRPC.User bob;
    private int trioId;

    /**
     * Ann's group of three with Bob and Cid (a basic group, or a super group), opened from the start:
     * the main screen's chat list, the group's chat, its title. The profile, once its Members tab
     * shows the members' names (a basic group's users come with its member list).
     */
    private ChannelProfileActivity trioFromTheStart(boolean megagroup) {
        bob = ServerCall.signUp(1, "+15557251", "Bob");
        TLRPC.User cid = ServerCall.signUp(2, "+15557252", "Cid");
        ServerCall.signUp(0, "+15557253", "Ann");
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = "Trio";
        create.megagroup = megagroup;
        // Inputs are built directly from each user's id and access hash rather than through a
        // controller lookup.
        for (TLRPC.User user : new TLRPC.User[]{bob, cid}) {
            TLRPC.InputUser input = new TLRPC.InputUser();
            input.user_id = user.id;
            input.access_hash = user.access_hash;
            create.users.add(input);
        }
        // Kept in trioId because restrictBob later asks the server for this group's participants
        // by it.
        trioId = ((TLRPC.Updates) ServerCall.send(0, create).response).chats.get(0).id;

        activity = launch();
        // DialogsView is the chat list on the main fragment; the test polls until it lists the
        // group named Trio.
        View chats = ServerCall.find(activity.getLastFragment().getFragmentView(), org.normebex.ui.main.DialogsView.class);
        ServerCall.idleUntil(() -> texts(chats).contains("Trio"));
        tapRow(chats, "Trio");
        // the chat's title
        ServerCall.find(activity.getLastFragment().getFragmentView(), TextView.class).performClick();
        // The cast fails if the title click presented anything but the group's profile.
        ChannelProfileActivity profile = (ChannelProfileActivity) activity.getLastFragment();
        ServerCall.idleUntil(() -> texts(profile.getFragmentView()).containsAll(List.of("Bob", "Cid")));
        return profile;
    }

    /** The profile's Edit item: the group's management. */
    private GroupManageFragment manage() {
        ((View) org.normebex.tgnet.TestSetup.shownText(activity.getWindow().getDecorView(), "Edit").getParent()).performClick();
        // Clicking the parent of the Edit text presents the management fragment on top; the cast
        // checks that this is what opened.
        return (GroupManageFragment) activity.getLastFragment();
    }

    /**
     * From the management: the permissions, their Add exception (the member picker, once it lists
     * Bob and Cid), Bob, whose right to send media the creator takes; then Cid, another member, gets
     * Bob's restriction with the group's members from the server.
     */
    private ChatMembersFragment restrictBob(GroupManageFragment manage) {
        tapRow(manage.getFragmentView(), "Group permission");
        ChatPermissionsFragment permissions = (ChatPermissionsFragment) activity.getLastFragment();
        tapRow(permissions.getFragmentView(), "Add exception");
        ChatMembersFragment members = (ChatMembersFragment) activity.getLastFragment();
        ServerCall.idleUntil(() -> texts(members.getFragmentView()).containsAll(List.of("Bob", "Cid")));
        assertTrue(texts(members.getFragmentView()).containsAll(List.of("Bob", "Cid")));
        tapRow(members.getFragmentView(), "Bob");
        org.normebex.ui.ActionBar.BaseFragment rights = activity.getLastFragment();
        org.normebex.tgnet.TestSetup.tap(rights.getFragmentView(), "User restrictions no send media");
        // Menu item 1 of the rights screen's action bar submits the restriction; polling until
        // that screen is gone shows the submit finished.
        rights.getActionBar().menuListener.onItemClick(1);
        ServerCall.idleUntil(() -> activity.getLastFragment() != rights);
        // Identity check: the same member picker instance must be back on top after the rights
        // screen closes.
        assertTrue(activity.getLastFragment() == members);
        TLRPC.ParticipantsRequest list = new TLRPC.ParticipantsRequest();
        list.channel = new TLRPC.InputChannel();
        list.channel.channel_id = trioId;
        boolean restricted = false;
        // Asked as account 2, the other member; restricted turns true only if Bob's entry has
        // banned_rights that are non-null with send_media set.
        for (TLRPC.ChannelParticipant member : ((TLRPC.ParticipantsList) ServerCall.send(2, list).response).participants) {
            restricted |= member.user_id == bob.id && member.banned_rights != null && member.banned_rights.send_media;
        }
        assertTrue(restricted);
        return members;
    }

    /**
     * In her group of three its creator sees the members' names and no Join group, opens the
     * management from the Edit item, renames the group in its info editor, which Bob sees and her
     * profile shows, and restricts Bob from the permissions' member picker.
     */
    @Test
    public void theCreatorSeesTheMembersRenamesTheGroupAndRestrictsAMember() {
        ChannelProfileActivity profile = trioFromTheStart(false);
        assertTrue(texts(profile.getFragmentView()).containsAll(List.of("Ann", "Bob", "Cid")));
        // shownText returns null when no view shows the JoinGroup string, so the creator is not
        // offered to join her own group.
        assertTrue(org.normebex.tgnet.TestSetup.shownText(profile.getFragmentView(), activity.getString(R.string.JoinGroup)) == null);

        GroupManageFragment manage = manage();
        tapRow(manage.getFragmentView(), "Edit group info");
        GroupInfoEditActivity edit = (GroupInfoEditActivity) activity.getLastFragment();
        ServerCall.idleUntil(() -> texts(edit.getFragmentView()).contains("Trio"));
        tapRow(edit.getFragmentView(), "Trio");
        // Tapping the name row of the info editor opens a GreetingActivity, whose text field and
        // send button serve as the name editor here.
        org.normebex.ui.nearby.ui.GreetingActivity editor = (org.normebex.ui.nearby.ui.GreetingActivity) activity.getLastFragment();
        editor.getEditText().setText("Trio club");
        editor.getSendButton().performClick();
        // Waits until the editor has closed back to the info screen and that screen shows the new
        // name.
        ServerCall.idleUntil(() -> activity.getLastFragment() == edit && texts(edit.getFragmentView()).contains("Trio club"));
        // Bob's groups, as the server gives them, have the new name.
        assertEquals("Trio club", ((TLRPC.ChatsResponse) ServerCall.send(1, new org.normebex.tgnet.TLRPC2.GetGroupsRequest()).response).chats.get(0).title);
        edit.finishFragment();
        // Finishing the two screens on top returns to the profile beneath them.
        manage.finishFragment();
        // Her profile, open beneath, shows the new name.
        ServerCall.idleUntil(() -> activity.getLastFragment() == profile);
        assertTrue(texts(profile.getFragmentView()).contains("Trio club"));
        // The earlier management screen was finished, so manage() opens a fresh one from the
        // profile's Edit item.
        restrictBob(manage());
    }

    /** In her super group the picker's members come from the members request, the creator not among them. */
    @Test
    public void theCreatorRestrictsAMemberOfHerSuperGroup() {
        trioFromTheStart(true);
        ChatMembersFragment members = restrictBob(manage());
        assertFalse(texts(members.getFragmentView()).contains("Ann"));
    }
}

/*
 * Robolectric tests that sign accounts up through ServerCall, make channels or a group either by
 * sending requests or by driving the screens, and then check what ChannelListFragment and the
 * server's group and channel lists report. Each test builds a LaunchActivity, presents a fragment
 * and uses ServerCall.idleUntil to wait for text in the view tree before asserting, because the
 * lists fill in only after server replies arrive. The MessagesController instances for accounts 0
 * and 1 outlive a test, so forgetState clears both and stops the server after every test.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.find;
import static org.normebex.tgnet.ServerCall.texts;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.Contact.ChannelListFragment;
import org.normebex.ui.components.SearchView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Making groups and channels, and the lists of my groups and my channels, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Only accounts 0 and 1 are cleared, the only indices these tests sign up; a test that
        // used a third account would leave its controller state to the next test.
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(int account, String phone, String name) {
        return ServerCall.signUp(account, phone, name);
    }

    /**
     * Only the title is set and the response is not read; the tests later find the channel by that
     * title text alone.
     */
    private static void makeChannel(int account, String title) {
        TLRPC2.CreateChannelRequest req = new TLRPC2.CreateChannelRequest();
        req.title = title;
        ServerCall.send(account, req);
    }

    @Test
    public void myChannelsListsMyChannelsUnderAllAndNoneUnderJoined() {
        signUp(0, "+15553002", "Dina");
        makeChannel(0, "Dina daily");
        makeChannel(0, "Weekly notes");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChannelListFragment channels = new ChannelListFragment();
        assertTrue(activity.presentFragment(channels));
        View view = channels.getFragmentView();
        // The wait is on the second channel only, and both titles are then asserted.
        ServerCall.idleUntil(() -> texts(view).contains("Weekly notes"));
        assertTrue(texts(view).contains("Dina daily"));
        assertTrue(texts(view).contains("Weekly notes"));

        // After switching to the rb_joined tab, a channel the account made itself must disappear.
        // The wait is for "Dina daily" to vanish rather than for the list to empty.
        view.findViewById(R.id.rb_joined).performClick();
        ServerCall.idleUntil(() -> !texts(view).contains("Dina daily"));
        assertFalse(texts(view).contains("Dina daily"));
    }

    @Test
    public void searchingMyChannelsShowsOnlyTheMatchingOnes() {
        signUp(0, "+15553005", "Gus");
        makeChannel(0, "Gus daily");
        makeChannel(0, "Weekly notes");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChannelListFragment channels = new ChannelListFragment();
        assertTrue(activity.presentFragment(channels));
        View view = channels.getFragmentView();
        ServerCall.idleUntil(() -> texts(view).contains("Weekly notes"));
        // The search view is clicked first, then the query goes into its edit text; "dai" is part
        // of "Gus daily" but not of "Weekly notes".
        SearchView search = find(view, SearchView.class);
        search.performClick();
        search.getEditText().setText("dai");
        // Both halves are awaited together, so a list that has added the match but not yet dropped
        // the other row does not pass.
        ServerCall.idleUntil(() -> texts(view).contains("Gus daily") && !texts(view).contains("Weekly notes"));
        assertTrue(texts(view).contains("Gus daily"));
        assertFalse(texts(view).contains("Weekly notes"));
    }

    @Test
    public void aGameGroupMadeWithAContactIsInBothMembersGroups() {
        signUp(0, "+15553003", "Evan");
        TLRPC.User fay = signUp(1, "+15553004", "Fay");
        TLRPC.ContactsSearchRequest search = new TLRPC.ContactsSearchRequest();
        search.q = "Fay";
        // Fay is found through a contact search and her user is stored in account 0's controller
        // before the activity starts, so the member id passed below belongs to a user the
        // controller already holds.
        MessagesController.getInstance(0).putUsers(((TLRPC.SearchResponse) ServerCall.send(0, search).response).users, false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        ArrayList<Integer> members = new ArrayList<>();
        members.add(fay.id);
        // Fay's id is the only member under "result", and chatType is 0.
        args.putIntegerArrayList("result", members);
        args.putInt("chatType", 0);
        GameTypeSelectFragment types = new GameTypeSelectFragment(args);
        assertTrue(activity.presentFragment(types));
        View view = types.getFragmentView();
        ServerCall.idleUntil(() -> texts(view).contains("Card games"));
        RecyclerView list = find(view, RecyclerView.class);
        // Row 1 is clicked, and the next screen's name field must already read "Card games", the
        // text the test waited for.
        list.getChildAt(1).performClick();
        GroupCreateFinalFragment last = (GroupCreateFinalFragment) activity.getLastFragment();
        EditText name = find(last.getFragmentView(), EditText.class);
        assertEquals("Card games", name.getText().toString());
        name.setText("Cards night");
        // Right-menu item 1 is the confirm action; the test only accepts a ChatActivity opening
        // after it.
        last.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChatActivity);
        assertTrue(activity.getLastFragment() instanceof ChatActivity);

        // Both the creator (account 0) and Fay (account 1) list exactly one group, with 2
        // participants: Evan plus the single member passed in.
        for (int account = 0; account < 2; account++) {
            TLRPC.ChatsResponse groups = (TLRPC.ChatsResponse) ServerCall.send(account, new TLRPC2.GetGroupsRequest()).response;
            assertEquals(1, groups.chats.size());
            assertEquals("Cards night", groups.chats.get(0).title);
            assertEquals(2, groups.chats.get(0).participants_count);
        }
    }

    @Test
    public void aChannelMadeFromItsIntroIsInMyChannels() {
        signUp(0, "+15553001", "Cleo");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChannelIntroFragment intro = new ChannelIntroFragment();
        assertTrue(activity.presentFragment(intro));
        intro.getFragmentView().findViewById(R.id.tv_channel_intro_create).performClick();
        ChannelCreateFragment create = (ChannelCreateFragment) activity.getLastFragment();
        LinearLayout fields = (LinearLayout) create.getFragmentView();
        // The rows: the action bar, then the name and the description.
        ((EditText) fields.getChildAt(1)).setText("Cleo's news");
        ((EditText) fields.getChildAt(2)).setText("daily");
        // The same right-menu index 1 confirms here as on the group's final screen.
        create.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChatActivity);
        assertTrue(activity.getLastFragment() instanceof ChatActivity);

        // A fresh ChannelListFragment presented over the chat must list the new channel.
        ChannelListFragment mine = new ChannelListFragment();
        assertTrue(activity.presentFragment(mine));
        ServerCall.idleUntil(() -> texts(mine.getFragmentView()).contains("Cleo's news"));
        assertTrue(texts(mine.getFragmentView()).contains("Cleo's news"));

        MessagesController controller = MessagesController.getInstance(0);
        // loadChatList(2, true) fills channelDialogs. The wait requires exactly one entry, the
        // single channel this account made, and that entry must be flagged creator.
        controller.loadChatList(2, true);
        ServerCall.idleUntil(() -> controller.channelDialogs.size() == 1);
        assertEquals("Cleo's news", controller.channelDialogs.get(0).title);
        assertTrue(controller.channelDialogs.get(0).creator);
        // The channel is not counted as a group: GetGroupsRequest returns zero chats for the same
        // account.
        TLRPC.ChatsResponse groups = (TLRPC.ChatsResponse) ServerCall.send(0, new TLRPC2.GetGroupsRequest()).response;
        assertEquals(0, groups.chats.size());
    }
}

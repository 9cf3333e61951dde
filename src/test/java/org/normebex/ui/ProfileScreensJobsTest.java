/*
 * Checks two screens opened from a user's profile, run as account 0 against the stub server. In
 * the common-groups test, Ann creates one group with Bob and one with Cid, and
 * CommonGroupsFragment for Bob must show only the first. In the shared-media test, Bob sends Ann a
 * message with a link, and the links tab of SharedMediaView for Bob's chat must list it. shows()
 * lays out the view again on each call and searches it for text, so it can serve as a polling
 * condition. forgetState clears all three accounts the tests sign up.
 */
package org.normebex.ui;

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
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The screens a user's profile opens, created as the profile creates them: the groups in common
 * (only the groups both are in) and the shared media of the chat (its links tab lists the links).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Accounts 0 to 2 are the ones signUp uses in these tests.
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Matches any TextView whose text contains the string, not only exact matches, and returns the
     * first one in depth-first order.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Measuring and laying out on each call binds rows that arrived since the last call. Without
     * this, a poll could never see new items.
     */
    private static boolean shows(View view, String text) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return find(view, text) != null;
    }

    /**
     * Account creates a basic group and adds each given user as a member. The response is not
     * checked.
     */
    private static void createGroup(int account, String title, TLRPC.User... members) {
        TLRPC.TL_messages_createChat create = new TLRPC.TL_messages_createChat();
        create.title = title;
        for (TLRPC.User user : members) {
            TLRPC.InputUser input = new TLRPC.InputUser();
            input.user_id = user.id;
            create.users.add(input);
        }
        ServerCall.send(account, create);
    }

    @Test
    public void groupsInCommonListOnlyTheGroupsBothAreIn() {
        ServerCall.signUp(0, "+15553401", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553402", "Bob");
        TLRPC.User cid = ServerCall.signUp(2, "+15553403", "Cid");
        // Ann is in both groups, Bob only in Hikers and Cid only in Chess, so only Hikers is
        // shared with Bob.
        createGroup(0, "Hikers", bob);
        createGroup(0, "Chess", cid);
        // Makes account 0 current so the screens act as Ann.
        UserConfig.selectedAccount = 0;
        // Puts Bob in Ann's local user store so the fragment can resolve his id.
        MessagesController.getInstance(0).putUser(bob, false);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        CommonGroupsFragment groups = new CommonGroupsFragment(bob.id);
        assertTrue(activity.presentFragment(groups));
        View view = groups.getFragmentView();
        ServerCall.idleUntil(() -> shows(view, "Hikers"));
        assertTrue(shows(view, "Hikers"));
        // Chess must be absent even after Hikers has loaded, because Bob is not a member of it.
        assertFalse(shows(view, "Chess"));
    }

    @Test
    public void sharedMediaLinksTabListsTheChatsLinks() {
        TLRPC.User ann = ServerCall.signUp(0, "+15553411", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553412", "Bob");
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = ann.id;
        req.message = "map at https://example.org/route";
        // Bob sends the message from account 1 to Ann, so it lands in their private chat.
        ServerCall.send(1, req);
        UserConfig.selectedAccount = 0;
        MessagesController.getInstance(0).putUser(bob, false);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        // The private chat's dialog id is Bob's user id.
        args.putLong("dialog_id", bob.id);
        SharedMediaView media = new SharedMediaView(args);
        assertTrue(activity.presentFragment(media));
        View view = media.getFragmentView();
        // The tab label has to be visible before it can be found and clicked.
        assertTrue(shows(view, activity.getString(R.string.SharedLinksTab)));
        find(view, activity.getString(R.string.SharedLinksTab)).performClick();
        ServerCall.idleUntil(() -> shows(view, "https://example.org/route"));
        assertTrue(shows(view, "https://example.org/route"));
    }
}

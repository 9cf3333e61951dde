/*
 * Tests the finding jobs of the add-contact screen against a local server with three accounts.
 * signUp also caches each user in its own account's controller. makeGroupAt walks the last
 * group-making screen with a place set and returns the new chat id. nearbyGroups requests groups
 * around a location and waits for the nearbyGeoPointLoaded notification, and recommended loads the
 * nearby controller's peers and waits for its completion callback. forgetState resets messages,
 * contacts and nearby state for all three accounts, including pending requests, peers and request
 * times, then stops the server.
 */
package org.normebex.ui.Contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.GroupCreateFinalFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.UsernameEditFragment;
import org.normebex.ui.nearby.NearbyController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The add-contact screen's finding jobs: a user by username, groups by title, recommended and nearby groups. */
@RunWith(RobolectricTestRunner.class)
public class FindGroupsJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
            ContactsController.getInstance(account).cleanup();
            NearbyController.Companion.getInstance(account).cancelRequests();
            NearbyController.Companion.getInstance(account).resetPeers();
            // Request times kept by a per-account controller would otherwise carry into the next
            // test's nearby requests.
            NearbyController.Companion.getInstance(account).getRequestTimes().clear();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static TLRPC.User signUp(int account, String phone, String name) {
        TLRPC.User user = ServerCall.signUp(account, phone, name);
        MessagesController.getInstance(account).putUser(user, false);
        return user;
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** The way the nearby page makes a group: a place picked, then the last step of group making. */
    private static int makeGroupAt(LaunchActivity activity, TLRPC.User member, String title, Location place) {
        Bundle args = new Bundle();
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(member.id);
        args.putIntegerArrayList("result", ids);
        GroupCreateFinalFragment last = new GroupCreateFinalFragment(args);
        TLRPC2.TlGeoLocationInfo location = new TLRPC2.TlGeoLocationInfo();
        location.name = "Cafe";
        location.lat = place.getLatitude();
        location._long = place.getLongitude();
        // The place is set on the fragment before it is presented, so the group is created with
        // it.
        last.setGroupPlace(location);
        assertTrue(activity.presentFragment(last));
        org.normebex.tgnet.ServerCall.find(last.getFragmentView(), EditText.class).setText(title);
        // Right menu item 1 is triggered after the title is typed; the wait expects the new
        // group's chat to open, and that chat's chat_id argument is returned.
        last.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChatActivity);
        return ((ChatActivity) activity.getLastFragment()).getArguments().getInt("chat_id");
    }

    private static ArrayList<TLRPC2.PeerLocatedUpdate> nearbyGroups(int account, Location from) {
        Object[][] got = new Object[1][];
        // The observer keeps the notification's argument array; element 0 is read as the Updates
        // batch.
        NotificationCenter.NotificationCenterDelegate observer = (id, acc, args) -> got[0] = args;
        NotificationCenter.getInstance(account).addObserver(observer, NotificationCenter.nearbyGeoPointLoaded);
        NearbyController.Companion.getInstance(account).requestGeoPoint(from);
        ServerCall.idleUntil(() -> got[0] != null);
        // The observer is removed after the wait, so later calls in the same test do not write
        // into this call's array.
        NotificationCenter.getInstance(account).removeObserver(observer, NotificationCenter.nearbyGeoPointLoaded);
        TLRPC.Updates updates = (TLRPC.Updates) got[0][0];
        // Only the first update of the batch is read, and it is cast unchecked to a peers update
        // of located peers.
        return ((TLRPC2.PeersUpdate<TLRPC2.PeerLocatedUpdate>) updates.updates.get(0)).peers;
    }

    private static ArrayList<TLRPC2.PeerTagsUpdate> recommended(int account) {
        boolean[] done = new boolean[1];
        NearbyController controller = NearbyController.Companion.getInstance(account);
        controller.loadPeers(false, () -> {
            done[0] = true;
            // loadPeers takes a Kotlin function returning Unit, so the Java lambda has to return
            // Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        ServerCall.idleUntil(() -> done[0]);
        return controller.getPeers();
    }

    @Test
    public void aUsernameSetIsFoundAndCannotBeTakenTwice() {
        signUp(1, "+15559102", "Bea");
        TLRPC.User ann = signUp(0, "+15559101", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        UsernameEditFragment edit = new UsernameEditFragment();
        assertTrue(activity.presentFragment(edit));
        ServerCall.find(edit.getFragmentView(), EditText.class).setText("ann_reads");
        edit.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() != edit);
        // Saving the username updates account 0's current user locally once the edit screen
        // closes.
        assertEquals("ann_reads", org.normebex.messenger.UserConfig.getInstance(0).getCurrentUser().username);

        Object[] found = new Object[1];
        // A different account searches, and the first user found must be the one who took the
        // name.
        ContactsController.getInstance(1).searchUsers("ann_reads", args -> found[0] = args[0]);
        ServerCall.idleUntil(() -> found[0] != null);
        assertEquals(ann.id, ((ArrayList<TLRPC.User>) found[0]).get(0).id);

        TLRPC.TL_account_updateUsername taken = new TLRPC.TL_account_updateUsername();
        // This differs from the taken name only in letter case, yet the server reports it
        // occupied, so usernames are compared without regard to case.
        taken.username = "Ann_Reads";
        assertEquals("USERNAME_OCCUPIED", ServerCall.send(1, taken).error.text);
        // A username beginning with a digit is rejected as invalid.
        taken.username = "1ann";
        assertEquals("USERNAME_INVALID", ServerCall.send(1, taken).error.text);
    }

    @Test
    public void aGroupMadeAtAPlaceIsNearbyRecommendedToOthersAndFoundByTitle() {
        TLRPC.User ben = signUp(1, "+15559112", "Ben");
        signUp(2, "+15559113", "Cat");
        signUp(0, "+15559111", "Ann");
        MessagesController.getInstance(0).putUser(ben, false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        int chatId = makeGroupAt(activity, ben, "Chess corner", at(48.8566, 2.3522));

        // This point lies about 0.0034° north and 0.0022° west of the group. That is about 378 m
        // and 161 m, roughly 411 m in a straight line, which falls inside the 300 to 500 range
        // checked below.
        ArrayList<TLRPC2.PeerLocatedUpdate> near = nearbyGroups(2, at(48.8600, 2.3500));
        assertEquals(1, near.size());
        assertEquals(chatId, near.get(0).peer.chat_id);
        assertTrue(near.get(0).distance > 300 && near.get(0).distance < 500);
        // A point some hundreds of kilometres away finds no group.
        assertTrue(nearbyGroups(2, at(51.5072, -0.1276)).isEmpty());

        // Recommended to Cat, who is not in it; not to Ann, who made it.
        assertEquals(chatId, recommended(2).get(0).peer.chat_id);
        assertTrue(recommended(0).isEmpty());

        Object[] result = new Object[1];
        // With 0 as the second argument, the lowercase query finds the group by its title; element
        // 2 of the callback's arguments holds the matching peers.
        MessagesController.getInstance(2).searchGroups("chess", 0, args -> result[0] = args);
        ServerCall.idleUntil(() -> result[0] != null);
        ArrayList<TLRPC.Peer> peers = (ArrayList<TLRPC.Peer>) ((Object[]) result[0])[2];
        assertEquals(1, peers.size());
        // The searching account is not a member, so the chat it cached can be joined.
        assertTrue(org.normebex.messenger.ChatObject.canJoinChat(MessagesController.getInstance(2).getChat(chatId)));
        // Cleared so the next wait holds until the second search's own callback.
        result[0] = null;
        // Passing the group's own id as the second argument gives an empty peer list.
        MessagesController.getInstance(2).searchGroups("chess", chatId, args -> result[0] = args);
        ServerCall.idleUntil(() -> result[0] != null);
        assertTrue(((ArrayList<?>) ((Object[]) result[0])[2]).isEmpty());
    }
}

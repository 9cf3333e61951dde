/*
 * Checks NearbyController against MessengerServer with up to three signed-up accounts.
 * awaitNotification registers an observer, runs an action and waits for the account's
 * notification, then returns its arguments. report waits until no location-report request is
 * pending, and nearbyIds requests the list and pulls out the user ids. The first test has two
 * nearby accounts see each other, sends a greeting, and watches the receiver's unread count go to
 * 1 and back to 0. The second checks that a far-away account, a report sent too soon and a hidden
 * account are left out.
 */
package org.normebex.ui.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/** People nearby through NearbyController and the stand-in: locations, the list, greetings, hiding. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        // Accounts 0 to 2 cover the three that the second test signs up.
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
            // The controllers outlive a test: forget their report time and request window.
            NearbyController.Companion.getInstance(account).setLastLocationTime(0);
            NearbyController.Companion.getInstance(account).getRequestTimes().clear();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(int account, String phone, String name) {
        return ServerCall.signUp(account, phone, name);
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** Runs the action and waits for the account's notification; gives its arguments. */
    private static Object[] awaitNotification(int account, int id, Runnable action) {
        // A one-slot array lets the lambda store the arguments.
        Object[][] got = new Object[1][];
        NotificationCenter.NotificationCenterDelegate observer = (nid, acc, args) -> got[0] = args;
        NotificationCenter.getInstance(account).addObserver(observer, id);
        action.run();
        ServerCall.idleUntil(() -> got[0] != null);
        // The observer is removed before asserting, so a later notification with the same id
        // cannot overwrite this result.
        NotificationCenter.getInstance(account).removeObserver(observer, id);
        assertTrue("notification " + id + " came", got[0] != null);
        return got[0];
    }

    /** Reports the location and waits until the stand-in has it (the report posts nothing). */
    private static void report(int account, Location location) {
        NearbyController controller = NearbyController.Companion.getInstance(account);
        controller.reportLocation(location);
        // Reporting posts no notification, so completion is seen only when the request leaves the
        // controller's pending set.
        ServerCall.idleUntil(() -> !controller.getPendingRequests().contains(TLRPC2.ReportLocationRequest.constructor));
    }

    private static ArrayList<Integer> nearbyIds(int account, Location from) {
        Object[] args = awaitNotification(account, NotificationCenter.nearbyUsersLoaded,
                () -> NearbyController.Companion.getInstance(account).requestNearbyUsers(from, 0));
        ArrayList<Integer> ids = new ArrayList<>();
        for (TLRPC.User user : ((TLRPC2.NearbyUsersResult) args[0]).users) {
            ids.add(user.id);
        }
        return ids;
    }

    @Test
    public void twoPeopleNearbySeeEachOtherAndAGreetingArrives() throws InterruptedException {
        TLRPC.User ann = signUp(0, "+15557001", "Ann");
        TLRPC.User bob = signUp(1, "+15557002", "Bob");
        // The two points are a few thousandths of a degree apart.
        Location annAt = at(48.8566, 2.3522);
        Location bobAt = at(48.8590, 2.3540);
        report(0, annAt);
        report(1, bobAt);

        // Each account sees only the other one, never itself.
        assertEquals(java.util.Collections.singletonList(bob.id), nearbyIds(0, annAt));
        assertEquals(java.util.Collections.singletonList(ann.id), nearbyIds(1, bobAt));

        TLRPC2.DialogInfo greeting = new TLRPC2.DialogInfo();
        greeting.uid = ann.id;
        greeting.to_uid = bob.id;
        greeting.caller_name = "Ann";
        greeting.target_name = "Bob";
        greeting.dialog_id = "";
        greeting.content = "Hi, coffee nearby?";
        Object[] sent = awaitNotification(0, NotificationCenter.GREETING_RESULT,
                () -> NearbyController.Companion.getInstance(0).requestDialogUpdate(greeting, 1, 300.0));
        // The sender's result notification carries a SuccessResult when the greeting is accepted.
        assertTrue(sent[0] instanceof TLRPC2.SuccessResult);

        Object[] page = awaitNotification(1, NotificationCenter.nearbyPageLoaded,
                () -> NearbyController.Companion.getInstance(1).requestNearbyPage(0));
        ArrayList<TLRPC2.DialogInfo> dialogs = ((TLRPC2.NearbyPageResult) page[0]).dialogs;
        assertEquals(1, dialogs.size());
        assertEquals("Hi, coffee nearby?", dialogs.get(0).content);
        assertEquals(ann.id, dialogs.get(0).uid);

        // Bob's greeting notice: one unread greeting, from Ann, until he reads the dialog.
        NearbyController bobs = NearbyController.Companion.getInstance(1);
        // onConnectivityChanged triggers the unread refresh that posts nearbyUnreadUpdated.
        awaitNotification(1, NotificationCenter.nearbyUnreadUpdated, bobs::onConnectivityChanged);
        assertEquals(1, bobs.getUnreadData().getCount());
        assertEquals("Ann", bobs.getUnreadData().getFirst_name());
        awaitNotification(1, NotificationCenter.nearbyDialogReadLoaded,
                () -> bobs.requestSetDialogRead(dialogs.get(0).dialog_id, ann.id));
        // Bob's sixth request: the throttle admits five in its window, so this waits it out.
        Thread.sleep(bobs.getRequestWindow());
        awaitNotification(1, NotificationCenter.nearbyUnreadUpdated, bobs::onConnectivityChanged);
        // Once the dialog is marked read, the unread count goes back to 0.
        assertEquals(0, bobs.getUnreadData().getCount());
    }

    @Test
    public void someoneFarAwayHiddenOrReportingTooSoonIsNotListed() {
        signUp(0, "+15557011", "Ann");
        TLRPC.User bob = signUp(1, "+15557012", "Bob");
        signUp(2, "+15557013", "Carl");
        Location annAt = at(48.8566, 2.3522);
        report(0, annAt);
        report(1, at(48.8570, 2.3530));
        // Account 2 first reports a position in another city.
        report(2, at(51.5072, -0.1276));
        // A second report within ten minutes is not sent, so Carl stays where he was.
        report(2, at(48.8567, 2.3523));

        // Only account 1 is listed, because account 2's accepted position is still the far one.
        assertEquals(java.util.Collections.singletonList(bob.id), nearbyIds(0, annAt));

        // After account 1's visibility request, account 0 no longer sees it, so the list is empty.
        awaitNotification(1, NotificationCenter.nearbyVisibilityLoaded, () -> NearbyController.Companion.getInstance(1).requestVisibility());
        assertTrue(nearbyIds(0, annAt).isEmpty());
    }
}

/*
 * Robolectric tests that drive the nearby-people screen against a stub messenger server with two
 * signed-up accounts. Account 1 reports a position through its NearbyController, and the test
 * waits until that request leaves the controller's pending set. The screen is then opened for
 * account 0 with a simulated GPS fix, and the list, the profile a row opens, and the greeting
 * screen are checked, with the greeting read back from the receiving account's side. Controller
 * state and the server outlive a test, so forgetState resets both accounts and stops the server
 * after each one.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.nearby.NearbyController;
import org.normebex.ui.nearby.ui.GreeterInfoFragment;
import org.normebex.ui.nearby.ui.GreetingActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/** People nearby from its screen: the device's position is reported, those near it are listed, a row opens the person. */
@RunWith(RobolectricTestRunner.class)
public class NearbyPeopleJobsTest {

    /**
     * Runs after each test so that no cached messages, recorded location time, request times or
     * running server carry into the next one.
     */
    @After
    public void forgetState() {
        // Covers accounts 0 and 1, the two accounts every test here signs up.
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
            NearbyController.Companion.getInstance(account).setLastLocationTime(0);
            NearbyController.Companion.getInstance(account).getRequestTimes().clear();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current wall-clock time.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order. It
     * returns null when the tree holds no RecyclerListView, so a caller that dereferences the
     * result fails with a NullPointerException instead of an assertion message.
     */
    private static RecyclerListView findList(View view) {
        if (view instanceof RecyclerListView) {
            return (RecyclerListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void someoneNearIsListedAndTheirRowOpensTheirProfile() {
        ServerCall.signUp(0, "+15557101", "Ann");
        ServerCall.signUp(1, "+15557102", "Bob");
        NearbyController bobs = NearbyController.Companion.getInstance(1);
        bobs.reportLocation(at(48.8590, 2.3540));
        // Waits until the location report is no longer pending, so account 1's position is on the
        // server before account 0's screen asks who is near.
        ServerCall.idleUntil(() -> !bobs.getPendingRequests().contains(TLRPC2.ReportLocationRequest.constructor));

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Both location permissions are granted and the GPS provider is enabled before the fix is
        // simulated, so the screen can read account 0's position without a prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(at(48.8566, 2.3522));

        // The contacts page and the discover tab open it so.
        NearbyPeopleActivity screen = new NearbyPeopleActivity();
        assertTrue(activity.presentFragment(screen));
        RecyclerListView list = findList(screen.getFragmentView());
        // Polls until at least one row arrives, then asserts exactly one, so an extra or
        // duplicated entry fails the test.
        ServerCall.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measures and lays out the list at 1080 by 1920 pixels so that its first row exists as a
        // child view to read and click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        // Bob is about 300 metres from Ann.
        assertTrue(((TextView) row).getText().toString().startsWith("Bob"));

        // The click should push the profile fragment, and the user in its full info must be
        // account 1's.
        row.performClick();
        assertTrue(activity.getLastFragment() instanceof GreeterInfoFragment);
        GreeterInfoFragment info = (GreeterInfoFragment) activity.getLastFragment();
        TLRPC.User shown = info.getUserFull().user;
        assertEquals("Bob", shown.first_name);

        // their info lists its rows; its greeting row opens the greeting, where Send is off while the text is empty and then a text goes
        TestSetup.tap(info.getFragmentView(), "Greeting");
        GreetingActivity greeting = (GreetingActivity) activity.getLastFragment();
        assertFalse(greeting.getSendButton().isEnabled());
        greeting.getEditText().setText("hello from the cafe");
        TestSetup.tap(greeting.getFragmentView(), "Send");
        // The greeting is checked from the receiver's side: account 1 re-sends the same page
        // request until a dialog appears, and the first dialog's content must be the typed text.
        TLRPC2.NearbyPageRequest page = new TLRPC2.NearbyPageRequest();
        ServerCall.idleUntil(() -> !((TLRPC2.NearbyPageResult) ServerCall.send(1, page).response).dialogs.isEmpty());
        assertEquals("hello from the cafe", ((TLRPC2.NearbyPageResult) ServerCall.send(1, page).response).dialogs.get(0).content);
    }

    /** After the app was left briefly, a greeting sent still gets its answer on the screen. */
    @Test
    public void aGreetingSentAfterLeavingTheAppBrieflyIsAnswered() {
        ServerCall.signUp(0, "+15557121", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15557122", "Bob");
        // The ActivityController is kept so the activity can be paused and resumed while the
        // greeting screen is on top.
        ActivityController<LaunchActivity> started = Robolectric.buildActivity(LaunchActivity.class).setup();
        // The greeting screen is built directly for the user at a distance of 300.0, skipping the
        // nearby list.
        GreetingActivity greeting = new GreetingActivity(bob, 300.0);
        assertTrue(started.get().presentFragment(greeting));
        // Pausing and then resuming stands for leaving the app briefly.
        started.pause().resume();
        greeting.getEditText().setText("hello again");
        TestSetup.tap(greeting.getFragmentView(), "Send");
        // The answer shows on this screen: its dialog plays the sent animation, then closes it.
        java.util.function.BooleanSupplier answered = () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == started.get();
        // The condition requires the latest dialog to be a LoadingDialog whose base context is
        // this activity, so a dialog tied to any other context does not count.
        ServerCall.idleUntil(answered);
        assertTrue(answered.getAsBoolean());
    }

    @Test
    public void whoTookThemselvesOffTheListIsNotShown() {
        ServerCall.signUp(0, "+15557111", "Ann");
        ServerCall.signUp(1, "+15557112", "Bob");
        NearbyController bobs = NearbyController.Companion.getInstance(1);
        bobs.reportLocation(at(48.8590, 2.3540));
        ServerCall.idleUntil(() -> !bobs.getPendingRequests().contains(TLRPC2.ReportLocationRequest.constructor));
        // The visibility request is sent after the report and awaited separately, so both are
        // settled before account 0 looks.
        bobs.requestVisibility();
        ServerCall.idleUntil(() -> !bobs.getPendingRequests().contains(TLRPC2.VisibilityRequest.constructor));

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Only the coarse permission is granted here.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(at(48.8566, 2.3522));

        NearbyPeopleActivity screen = new NearbyPeopleActivity();
        assertTrue(activity.presentFragment(screen));
        NearbyController anns = NearbyController.Companion.getInstance(0);
        // Waits for account 0's nearby-users request to finish; asserting right after
        // presentFragment could pass on an empty list before any answer came.
        ServerCall.idleUntil(() -> !anns.getPendingRequests().contains(TLRPC2.NearbyUsersRequest.constructor));
        assertEquals(0, findList(screen.getFragmentView()).getAdapter().getItemCount());
    }
}

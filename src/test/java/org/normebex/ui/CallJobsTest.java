/*
 * Runs voice calls between signed-up accounts on the stub server inside Robolectric. The app under
 * test asks for VoIPService; the test builds that service from the recorded intent, then builds
 * the VoIPActivity the service asked for, and waits on the service's call state. Outgoing calls
 * start from a contact's long-press sheet or from the profile button and end through
 * callScreenShowsBobAndHangsUp. Incoming calls and answers are driven from the server side with
 * call and answerCall, and the privacy test reads phone_calls_available as seen by each viewer.
 * Each test ends by clearing accounts 0 to 2 and stopping the server.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.voip.VoIPBaseService;
import org.normebex.messenger.voip.VoIPService;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.main.ContactsView;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Ann calls her contact Bob from the contacts tab (long press, voice call) or from his profile's
 * voice call button: the call screen shows Bob while the call waits for him, and hanging up ends
 * the call on the server and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    @After
    public void forgetState() {
        // Three accounts are cleared because the privacy test signs up accounts 0, 1 and 2, while
        // the other tests use 0 and 1.
        for (int account = 0; account < 3; account++) {
            MessagesController.getInstance(account).cleanup();
            ContactsController.getInstance(account).cleanup();
            UserConfig.getInstance(account).clearConfig();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** The innermost shown view that takes clicks or long clicks and holds the text. */
    private static View clickable(View view, String text) {
        // Children are searched before the view itself, so the deepest match wins, and a hidden
        // group ends the descent.
        for (int i = 0; view instanceof ViewGroup && view.isShown() && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // A view that holds the text but takes no clicks returns null, so the parent's own check
        // after its loop can return the parent instead.
        boolean takes = view.hasOnClickListeners() || view.isLongClickable() || view instanceof BottomSheet.BottomSheetCell;
        return view.isShown() && takes && ServerCall.texts(view).contains(text) ? view : null;
    }

    /** Ann, with her contact Bob and the microphone allowed, on the main screen's contacts tab. */
    private static LaunchActivity annOnTheContactsTab() {
        // Called only for its effect before the sign-ups; the returned server is not kept.
        ServerCall.server();
        TLRPC.User bob = ServerCall.signUp(1, "+15553401", "Bob");
        ServerCall.signUp(0, "+15553402", "Ann");
        TLRPC2.AddContactsRequest add = new TLRPC2.AddContactsRequest();
        TLRPC2.ContactInput contact = new TLRPC2.ContactInput();
        contact.userId = bob.id;
        add.contacts.add(contact);
        assertEquals(null, ServerCall.send(0, add).error);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // Account 0 is selected before the activity is built, so the app opens as the caller and
        // not as the callee, who is signed in on account 1.
        UserConfig.selectedAccount = 0;
        LaunchActivity app = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity_V2 main = (MainActivity_V2) app.getLastFragment();
        // The bottom bar's contacts entry switches the pager, and the wait lasts until the
        // callee's name appears in the contacts view.
        main.getBottomBar().getContactLayout().performClick();
        ContactsView contacts = ServerCall.find(ServerCall.find(main.getFragmentView(), ViewPager.class), ContactsView.class);
        ServerCall.idleUntil(() -> ServerCall.texts(contacts).contains("Bob"));
        return app;
    }

    @Test
    public void aCallFromTheContactsTabShowsTheCallScreenAndHangsUp() {
        LaunchActivity app = annOnTheContactsTab();
        View contacts = ServerCall.find(app.getLastFragment().getFragmentView(), ContactsView.class);
        // performLongClick returns true only if a long-click handler consumed it, so the assertion
        // proves the row reacted before the sheet is read.
        assertTrue(clickable(contacts, "Bob").performLongClick());
        // The action sheet is the latest dialog shown, and its entries are searched inside its
        // window's decor view.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickable(sheet, "Chat voice call").performClick();
        callScreenShowsBobAndHangsUp(app);
    }

    /** Bob's profile, opened from the title of the chat his contact row opens, offers the voice call his privacy allows. */
    @Test
    public void aCallFromAContactsProfileShowsTheCallScreenAndHangsUp() {
        LaunchActivity app = annOnTheContactsTab();
        clickable(ServerCall.find(app.getLastFragment().getFragmentView(), ContactsView.class), "Bob").performClick();
        // the chat's title
        ServerCall.find(app.getLastFragment().getFragmentView(), TextView.class).performClick();
        View profile = app.getLastFragment().getFragmentView();
        // The profile fragment's user_id argument gives the callee's id for the wait below.
        int bob = app.getLastFragment().getArguments().getInt("user_id");
        // The button stays once Bob's full profile has come and says he takes calls.
        ServerCall.idleUntil(() -> MessagesController.getInstance(0).getUserFull(bob) != null && ServerCall.texts(profile).contains("Voice call"));
        clickable(profile, "Voice call").performClick();
        callScreenShowsBobAndHangsUp(app);
    }

    /** Bob's Calls privacy, set to his contacts on the privacy screen's Calls rules (type 2): his contact may call him, another user not. */
    @Test
    public void callsPrivacySetToContactsLetsOnlyContactsCall() {
        ServerCall.server();
        TLRPC.User bob = ServerCall.signUp(0, "+15553403", "Bob");
        TLRPC.User ann = ServerCall.signUp(1, "+15553404", "Ann");
        ServerCall.signUp(2, "+15553405", "Cid");
        TLRPC2.AddContactsRequest add = new TLRPC2.AddContactsRequest();
        TLRPC2.ContactInput contact = new TLRPC2.ContactInput();
        contact.userId = ann.id;
        add.contacts.add(contact);
        assertEquals(null, ServerCall.send(0, add).error);

        UserConfig.selectedAccount = 0;
        LaunchActivity app = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PrivacyRulesFragment calls = new PrivacyRulesFragment(2);
        assertTrue(app.presentFragment(calls));
        // Tapping the contacts-only option and then right-menu item 1 saves the rule; the fragment
        // finishing marks the point where the save has gone through.
        TestSetup.tap(calls.getFragmentView(), app.getString(R.string.PrivacyMyContacts));
        calls.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(calls::isFinishing);

        TLRPC.TL_users_getFullUser full = new TLRPC.TL_users_getFullUser();
        full.id = new TLRPC.InputUser();
        full.id.user_id = bob.id;
        // The same full-user request for account 0's user is sent from two accounts: account 1 is
        // his contact and sees calls available, while account 2 is not and sees them unavailable.
        assertTrue(((TLRPC.UserFull) ServerCall.send(1, full).response).phone_calls_available);
        assertFalse(((TLRPC.UserFull) ServerCall.send(2, full).response).phone_calls_available);
    }

    /** The host runs the call service the app started, and the call screen the service asks for. */
    private static ActivityController<VoIPActivity> runStartedCall(ServiceController<VoIPService>[] service) {
        ServerCall.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // getNextStartedService removes the intent from the recorded queue, so a later call sees
        // only newer starts.
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VoIPService.class.getName(), serviceIntent.getComponent().getClassName());
        // Robolectric does not run started services by itself, so VoIPService is built from the
        // intent and run through onCreate and onStartCommand with flags 0 and start id 1. The
        // service then asks for the call screen, which is recorded as the next started activity.
        service[0] = Robolectric.buildService(VoIPService.class, serviceIntent).create().startCommand(0, 1);
        Intent screenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoIPActivity.class.getName(), screenIntent.getComponent().getClassName());
        return Robolectric.buildActivity(VoIPActivity.class, screenIntent).setup();
    }

    /** Bob's calls from his other device ring on Ann's app: she declines the first, accepts the second; the server keeps each answer. */
    @SuppressWarnings("unchecked")
    @Test
    public void anIncomingCallRingsAndIsDeclinedThenAccepted() {
        MessengerServer server = ServerCall.server();
        ServerCall.signUp(1, "+15553406", "Bob");
        ServerCall.signUp(0, "+15553407", "Ann");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        UserConfig.selectedAccount = 0;
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ServiceController<VoIPService>[] service = new ServiceController[1];

        // The returned id is used to read this call's state on the server.
        long first = server.call("+15553406", "+15553407");
        ActivityController<VoIPActivity> screen = runStartedCall(service);
        // isOutgoing false confirms that the service runs the receiving side of the call.
        assertFalse(service[0].get().isOutgoing());
        assertTrue(ServerCall.texts(screen.get().getWindow().getDecorView()).contains("Bob"));
        assertTrue(screen.get().findViewById(R.id.ivAudioAccept).isShown());
        screen.get().findViewById(R.id.ivAudioDecline).performClick();
        // The decline is checked on the server: the call must become discarded with reason
        // Declined.
        ServerCall.idleUntil(() -> server.callState(first) instanceof TLRPC.TL_phoneCallDiscarded);
        assertTrue(server.callState(first).reason instanceof TLRPC.TL_phoneCallDiscardReasonDeclined);
        // Main looper time is advanced two seconds so the screen's delayed close has run before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.get().isFinishing());
        // The first screen and service are torn down so the second call gets a fresh service and
        // screen.
        screen.pause().stop().destroy();
        service[0].destroy();

        long second = server.call("+15553406", "+15553407");
        screen = runStartedCall(service);
        screen.get().findViewById(R.id.ivAudioAccept).performClick();
        // Accepting must move the local service to STATE_ESTABLISHED and the server's record to
        // accepted.
        ServerCall.idleUntil(() -> service[0].get().getCallState() == VoIPBaseService.STATE_ESTABLISHED);
        assertEquals(VoIPBaseService.STATE_ESTABLISHED, service[0].get().getCallState());
        assertTrue(server.callState(second) instanceof TLRPC.TL_phoneCallAccepted);
        service[0].destroy();
    }

    /** The caller's screen follows the answers of the callee's other device: Ann calls Bob, who declines, then accepts. */
    @SuppressWarnings("unchecked")
    @Test
    public void theCallersScreenFollowsTheDeclineAndTheAccept() {
        LaunchActivity app = annOnTheContactsTab();
        MessengerServer server = ServerCall.server();
        ServiceController<VoIPService>[] service = new ServiceController[1];
        // Two rounds, first declined then accepted, share one app and one service holder; each
        // round destroys its service before the next starts.
        for (boolean accept : new boolean[]{false, true}) {
            // Bob's own account on this app hears of the call too; only Ann's call is run here.
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            View contacts = ServerCall.find(app.getLastFragment().getFragmentView(), ContactsView.class);
            // The list lays its rows out again after the last call.
            ServerCall.idleUntil(() -> ServerCall.texts(contacts).contains("Bob") && clickable(contacts, "Bob") != null);
            assertTrue(clickable(contacts, "Bob").performLongClick());
            clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Chat voice call").performClick();
            ActivityController<VoIPActivity> screen = runStartedCall(service);
            ServerCall.idleUntil(() -> service[0].get().getCallState() == VoIPBaseService.STATE_WAITING);
            // The callee answers through the server, so the caller's service must go from WAITING
            // to ENDED on a decline or to ESTABLISHED on an accept.
            server.answerCall("+15553401", accept);
            int state = accept ? VoIPBaseService.STATE_ESTABLISHED : VoIPBaseService.STATE_ENDED;
            ServerCall.idleUntil(() -> service[0].get().getCallState() == state);
            assertEquals(state, service[0].get().getCallState());
            if (!accept) {
                assertTrue(service[0].get().getCall().reason instanceof TLRPC.TL_phoneCallDiscardReasonDeclined);
                // A toast tells the caller of each outcome; the text of the latest toast is
                // compared with the string resource.
                assertEquals(app.getString(R.string.VoIPCallRequestDeclinedByOther), ShadowToast.getTextOfLatestToast());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertTrue(screen.get().isFinishing());
                screen.pause().stop().destroy();
            } else {
                assertEquals(app.getString(R.string.VoIPConnected), ShadowToast.getTextOfLatestToast());
            }
            service[0].destroy();
        }
    }

    /**
     * Shared tail of both outgoing-call tests: it runs the started service and its screen, waits
     * for WAITING with the callee's name shown, hangs up, and checks that the call ends as
     * cancelled and the service stops.
     */
    private static void callScreenShowsBobAndHangsUp(LaunchActivity app) {
        // The host starts the call service the page asked for, and the call screen the service asks for.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertNotNull(serviceIntent);
        assertEquals(VoIPService.class.getName(), serviceIntent.getComponent().getClassName());
        ServiceController<VoIPService> service = Robolectric.buildService(VoIPService.class, serviceIntent).create().startCommand(0, 1);
        Intent screenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoIPActivity.class.getName(), screenIntent.getComponent().getClassName());
        ActivityController<VoIPActivity> screenHost = Robolectric.buildActivity(VoIPActivity.class, screenIntent).setup();
        VoIPActivity screen = screenHost.get();

        ServerCall.idleUntil(() -> service.get().getCallState() == VoIPBaseService.STATE_WAITING);
        assertEquals(VoIPBaseService.STATE_WAITING, service.get().getCallState());
        assertTrue(ServerCall.texts(screen.getWindow().getDecorView()).contains("Bob"));

        screen.findViewById(R.id.ivAudioHangUp).performClick();
        ServerCall.idleUntil(() -> service.get().getCallState() == VoIPBaseService.STATE_ENDED);
        assertEquals(VoIPBaseService.STATE_ENDED, service.get().getCallState());
        // Hanging up before the callee answers leaves a discarded call with reason Cancelled, not
        // Declined.
        assertTrue(service.get().getCall() instanceof TLRPC.TL_phoneCallDiscarded);
        assertTrue(service.get().getCall().reason instanceof TLRPC.TL_phoneCallDiscardReasonCancelled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        // The host destroys the finished screen, which lets the call service go.
        screenHost.pause().stop().destroy();
        // isStoppedBySelf shows that the service called stopSelf once its screen was destroyed.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}

/*
 * Checks ending a second session of the same user from the devices screen. Account 0 signs up with
 * PHONE and account 1 signs in with it through a code the server records. SessionsFragment lists
 * both sessions, and tapping the other one and confirming switches the screen to a code view. A
 * wrong code must show an invalid-code dialog and leave session 1 working. The right code must
 * remove the session, after which the server rejects account 1's key and keeps one authorization.
 * The view helpers find rows, match exact texts and gather dialog texts for failure messages.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Devices: a second session of the account is listed and, after a code sent to the phone, ended. */
@RunWith(RobolectricTestRunner.class)
public class SessionsJobsTest {

    /**
     * Shared by account 0, which signs up, and account 1, which signs in as the same user.
     */
    private static final String PHONE = "+15550901";

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Depth-first search for the first RecyclerListView, or null if there is none.
     */
    private static RecyclerListView list(View view) {
        if (view instanceof RecyclerListView) {
            return (RecyclerListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs the phone's user in on the client account: a second device of the same user. */
    private void signInOn(int account) {
        // Asks the server to send a code, then signs in with the returned hash and the code the
        // stub server recorded for PHONE.
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = PHONE;
        TLRPC.SignIn req = new TLRPC.SignIn();
        req.phone_number = PHONE;
        req.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(account, code).response).phone_code_hash;
        req.phone_code = server.sentCode(PHONE);
        // A null error means account 1 now holds a session of the same user.
        assertNull(ServerCall.send(account, req).error);
    }

    /**
     * Exact text match, unlike a substring match, so a longer text containing the string does not
     * count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each shown dialog is listed as showing-flag:texts. The string only feeds assertion messages.
     */
    private static String dialogTexts() {
        StringBuilder b = new StringBuilder();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            b.append(dialog.isShowing()).append(':').append(texts(dialog.getWindow().getDecorView())).append(" / ");
        }
        return b.toString();
    }

    /**
     * Joins the texts of all TextViews under the view in depth-first order, each followed by a
     * bar.
     */
    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView) {
            b.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Only dialogs still showing count, so an invalid-code dialog that was already closed does not
     * satisfy the wait.
     */
    private static boolean saysInvalidCode() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "Invalid code")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A 2000 px height lets all rows of the list be bound at once.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    @Test
    public void secondSessionIsEndedOnlyWithTheCodeSentToThePhone() {
        // Puts the signed-up user in account 0's store so the screen knows its own user.
        MessagesController.getInstance(0).putUser(ServerCall.signUp(0, PHONE, "Ann"), false);
        signInOn(1);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SessionsFragment fragment = new SessionsFragment();
        assertTrue(activity.presentFragment(fragment));
        View view = fragment.getFragmentView();
        RecyclerListView listView = list(view);
        // QR 0, this device's header 1 and row 2, end all 3, its help 4, other devices' header 5,
        // the other session 6, lifetime header 7, lifetime 8, its help 9.
        ServerCall.idleUntil(() -> listView.getAdapter().getItemCount() == 10);
        assertEquals(10, listView.getAdapter().getItemCount());
        // After the answer to this, the screen knows how the account can prove itself.
        ServerCall.send(0, new TLRPC2.GetBindInfoRequest());
        // Another account, with a login password, learns its own status last.
        ServerCall.signUp(2, "+15550902", "Bea");
        // Gives account 2 a login password. The last two settings are left empty.
        server.setPassword("+15550902", "beapass", "", "");
        MessagesController.getInstance(2).checkVerifyStatus();
        // Waits until account 2 has received its password settings.
        ServerCall.idleUntil(() -> org.normebex.messenger.UserConfig.getInstance(2).passwordSettings != null);
        // Lays out again so the view holder at position 6 exists before it is tapped.
        layout(view);

        // Taps the other session's row, and the next line confirms the dialog that appears.
        listView.findViewHolderForAdapterPosition(6).itemView.performClick();
        ((AlertDialog2) fragment.getVisibleDialog()).getPositiveButton().performClick();
        // The server wants a proof: the code view takes the list's place.
        ServerCall.idleUntil(() -> listView.getVisibility() == View.GONE);
        // The list is hidden while the code view is on screen.
        assertEquals(View.GONE, listView.getVisibility());
        layout(view);
        // Asks the server to send a code to the phone.
        view.findViewById(R.id.tv_vcode_sender).performClick();
        // The code's hash is the screen's once the view hides "resend" for the countdown.
        ServerCall.idleUntil(() -> view.findViewById(R.id.tv_resendcode).getVisibility() == View.GONE);
        // Read after the send, so it is the code for this request.
        String right = server.sentCode(PHONE);
        EditText code = view.findViewById(R.id.et_vcode);

        // Any code other than the right one will do. For example, if the right code is 00000 this
        // types 11111, otherwise 00000.
        code.setText(right.equals("00000") ? "11111" : "00000");
        ServerCall.idleUntil(SessionsJobsTest::saysInvalidCode);
        assertTrue(dialogTexts(), saysInvalidCode());
        // After a wrong code, session 1 must still work.
        assertNull(ServerCall.send(1, new TLRPC.GetContactsRequest()).error);

        code.setText(right);
        // The list reaching 7 rows, three fewer than before, marks the session as ended.
        ServerCall.idleUntil(() -> listView.getAdapter().getItemCount() == 7);
        assertEquals(dialogTexts(), 7, listView.getAdapter().getItemCount());
        // Account 1's key is now rejected by the server.
        assertEquals("AUTH_KEY_UNREGISTERED", ServerCall.send(1, new TLRPC.GetContactsRequest()).errorText());
        TLRPC.AuthorizationsResponse left = (TLRPC.AuthorizationsResponse) ServerCall.send(0, new TLRPC.GetAuthorizationsRequest()).response;
        assertEquals(1, left.authorizations.size());
    }
}

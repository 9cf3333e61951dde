/*
 * Ends one session from another by using the two-step password. Account 0 signs up Ann, and
 * account 1 signs into the same phone with the code that the server recorded, which gives two
 * sessions. Account 0 sets a password hash, and typed() runs PasscodeSetupFragment to turn the
 * typed text into the hash that is sent with the reset request. A wrong password must be refused
 * while the other session keeps working; the right one must end it.
 */
package org.normebex.ui.TowStep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.Utilities;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Ending another session with the two-step password typed on its screen: the right password ends it, a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class TwoStepPasswordJobsTest {

    /**
     * Gives the test the code that the server sent to the phone, which account 1 needs to sign in.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Searches depth-first in child order and returns the first EditText, or null if the tree
     * holds none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The hash the password screen hands on for the typed password. */
    private static byte[] typed(LaunchActivity activity, String password) {
        // A one-element array lets the callback lambda store the hash for the return below.
        byte[][] result = new byte[1][];
        PasscodeSetupFragment fragment = new PasscodeSetupFragment(0);
        fragment.setPasswordCallback(hash -> result[0] = hash);
        assertTrue(activity.presentFragment(fragment));
        ServerCall.idleUntil(() -> false);
        field(fragment.getFragmentView()).setText(password);
        // Presses the second item of the right-hand menu; the next assertion checks that this
        // closed the screen.
        fragment.getActionBar().getRightMenu().getItem(1).performClick();
        assertTrue(fragment.isFinishing());
        // Stays null if the callback never ran.
        return result[0];
    }

    @Test
    public void otherSessionIsEndedWithThePasswordTyped() {
        String phone = "+15550431";
        ServerCall.signUp(0, phone, "Ann");
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = phone;
        TLRPC.SignIn signIn = new TLRPC.SignIn();
        signIn.phone_number = phone;
        // Account 1 signs in with the code hash from its own send-code response and the code that
        // the server recorded for the phone.
        signIn.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(1, code).response).phone_code_hash;
        signIn.phone_code = server.sentCode(phone);
        assertNull(ServerCall.send(1, signIn).error);
        byte[] salt = "pepper".getBytes(StandardCharsets.UTF_8);
        // The secret is salt + "hunter2" + salt; its SHA-256 is stored with salt "pepper". typed()
        // must therefore produce this same digest for "hunter2" and a different one for "hunter3".
        byte[] secret = "pepperhunter2pepper".getBytes(StandardCharsets.UTF_8);
        TLRPC2.ChangeLoginPasswordRequest setPassword = new TLRPC2.ChangeLoginPasswordRequest();
        setPassword.new_salt = salt;
        setPassword.new_password_hash = Utilities.computeSHA256(secret, 0, secret.length);
        assertNull(ServerCall.send(0, setPassword).error);
        TLRPC.AuthorizationsResponse sessions = (TLRPC.AuthorizationsResponse) ServerCall.send(0, new TLRPC.GetAuthorizationsRequest()).response;
        // Of the two sessions, the one not flagged current for account 0 belongs to account 1.
        TLRPC.Authorization other = sessions.authorizations.get(0).current ? sessions.authorizations.get(1) : sessions.authorizations.get(0);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        TLRPC2.ResetAuthorizationRequest reset = new TLRPC2.ResetAuthorizationRequest();
        reset.flags = 1;
        reset.hash = other.hash;
        reset.verify = new TLRPC2.PasswordVerificationInput();
        ((TLRPC2.PasswordVerificationInput) reset.verify).password_hash = typed(activity, "hunter3");
        // The wrong hash must be rejected, and account 1 must still be able to make calls.
        assertEquals("PASSWORD_HASH_INVALID", ServerCall.send(0, reset).errorText());
        assertNull(ServerCall.send(1, new TLRPC.GetContactsRequest()).error);

        byte[] hash = typed(activity, "hunter2");
        assertNotNull(hash);
        ((TLRPC2.PasswordVerificationInput) reset.verify).password_hash = hash;
        assertNull(ServerCall.send(0, reset).error);
        // Once the reset succeeds, account 1's calls fail because its key is no longer registered.
        assertEquals("AUTH_KEY_UNREGISTERED", ServerCall.send(1, new TLRPC.GetContactsRequest()).errorText());
    }
}

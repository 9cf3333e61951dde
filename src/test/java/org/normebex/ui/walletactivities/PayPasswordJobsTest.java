/*
 * Covers setting the pay password on WalletPasswordActivity and then binding the pay email,
 * against the stub server. The password is typed twice, and the first entry clears the input so
 * the screen can ask for confirmation. The email page is then opened with type 3 and bound using
 * the code the stub recorded.
 */
package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.myviews.pwlib.PasswordInput;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The wallet's pay password: set twice, sent encrypted with a traded key; then the pay email. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(int account, String phone, String name) {
        // Thin wrapper over ServerCall.signUp.
        return ServerCall.signUp(account, phone, name);
    }

    /** The pay-password screen as the wallet opens it when no password is set. */
    private static WalletPasswordActivity open(LaunchActivity activity, int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("isfromsend", true);
        WalletPasswordActivity fragment = new WalletPasswordActivity(args);
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    @Test
    public void payPasswordIsSetTwiceThenTheEmailIsBound() {
        TLRPC.User ann = signUp(0, "+15553001", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletPasswordActivity fragment = open(activity, 0);
        PasswordInput input = fragment.getFragmentView().findViewById(R.id.inputPassword);

        input.setText("135790");
        // An emptied input means the first entry was taken and the screen waits for the repeat.
        ServerCall.idleUntil(() -> input.length() == 0);
        input.setText("135790");
        // Only the matching second entry stores the password on the stub.
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(ann.id));
        assertTrue(server.wallet.hasPayPassword(ann.id));

        // Offered next: the pay email, bound with a code sent to it.
        WalletPasswordActivity email = open(activity, 3);
        View view = email.getFragmentView();
        // Type 3 must show the email layout.
        assertEquals(View.VISIBLE, view.findViewById(R.id.emailLayout).getVisibility());
        ((EditText) view.findViewById(R.id.emailInput)).setText("ann@example.org");
        // Asking for a code makes the stub record one for the address, which is then typed in.
        view.findViewById(R.id.getCode).performClick();
        ServerCall.idleUntil(() -> server.wallet.sentEmailCode("ann@example.org") != null);
        ((EditText) view.findViewById(R.id.inputVertifyCode)).setText(server.wallet.sentEmailCode("ann@example.org"));
        view.findViewById(R.id.doneButton).performClick();
        // The test treats a cleared code as the sign that the bind has consumed it.
        ServerCall.idleUntil(() -> server.wallet.sentEmailCode("ann@example.org") == null);
        assertEquals(null, server.wallet.sentEmailCode("ann@example.org"));
    }
}

/*
 * Exercises the payment confirm screen end to end. The payer's pay password is set through the
 * wallet request channel rather than the UI, and the payer's balance is seeded on the stub.
 * PayConfirmActivity is then presented with an amount, a remark and a payee, and the password is
 * typed into it. Outcomes are judged by the dialog texts the screen shows and by the stub's
 * balances, which count in hundredths.
 */
package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ExchgPubKey;
import org.normebex.messenger.ModelReq;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.wallet.RequestKeys;
import org.normebex.messenger.wallet.WalletRequestManager;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Paying a user from the fiat wallet with the pay password, on the confirm screen as the pay-money screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class PayConfirmJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * The set-password request takes three steps, each waiting on the one before. An EC key pair
     * is generated, and its compressed public point goes to the server as hex to obtain an
     * exchange key. The password is encrypted from that key and the local pair, then sent with the
     * server's key id.
     */
    private void setPayPassword(int uid, String password) {
        KeyPair pair = Utilities.generateKeyPair();
        // A single-slot array lets the callback lambda hand its arguments back to this method.
        Object[][] reply = new Object[1][];
        WalletRequestManager.getInstance(0).requestPublicKey(
                Utilities.bytesToHex(((BCECPublicKey) pair.getPublic()).getQ().getEncoded(true)), args -> reply[0] = args);
        ServerCall.idleUntil(() -> reply[0] != null);
        // The first callback argument is the server's key reply.
        ExchgPubKey key = (ExchgPubKey) reply[0][0];
        String encrypted = Utilities.getAesPwdKey(password, key.getData().getPublickey(), pair);
        WalletRequestManager.getInstance(0).sendRequest(RequestKeys.requestType(WalletRequestManager.HEAD_SET_PASSWORD),
                new Gson().toJson(new ModelReq.SetPwdRequest(uid, encrypted, key.getData().getPubkeyid())));
        // Returns only once the stub has stored the password.
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(uid));
    }

    /** The confirm screen as PayMoneySettingActivity opens it. */
    private static PayConfirmActivity open(LaunchActivity activity, float amount, int userId) {
        // The amount is in whole units: 20f here is 2000 hundredths on the stub.
        PayConfirmActivity pay = new PayConfirmActivity().withAmount(amount).withRemark("Lunch").withUserId(userId);
        assertTrue(activity.presentFragment(pay));
        return pay;
    }

    private static void type(PayConfirmActivity pay, String password) {
        ((EditText) pay.getFragmentView().findViewById(R.id.inputPassword)).setText(password);
    }

    /**
     * Returns every TextView text under view, depth-first in child order, so a dialog's contents
     * can be searched.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void aPaymentMovesTheAmountToThePayee() {
        // Bob takes account slot 1 and Ann slot 0, the slot the activity and the password request
        // use.
        TLRPC.User bob = ServerCall.signUp(1, "+15553601", "Bob");
        TLRPC.User ann = ServerCall.signUp(0, "+15553602", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        setPayPassword(ann.id, "135790");
        // 10000 hundredths, shown as 100.00.
        server.wallet.topUpFiat(ann.id, 10000);
        PayConfirmActivity pay = open(activity, 20f, bob.id);
        TextView balance = pay.getFragmentView().findViewById(R.id.tvBlance);
        // A balance line ending in 100.00 shows the top-up has reached the screen before the
        // payment starts.
        ServerCall.idleUntil(() -> balance.getText().toString().endsWith("100.00"));

        // A complete password submits the payment.
        type(pay, "135790");
        ServerCall.idleUntil(() -> pay.getVisibleDialog() != null);
        assertTrue(texts(pay.getVisibleDialog().getWindow().getDecorView()).contains(activity.getString(R.string.PaySuccessful)));
        // 20.00 moved: Ann has 10000 - 2000 = 8000 left and Bob receives 2000.
        assertEquals(8000, server.wallet.fiatMoney(ann.id));
        assertEquals(2000, server.wallet.fiatMoney(bob.id));
    }

    @Test
    public void aWrongPasswordOrAnAmountOverTheBalanceIsRefused() {
        TLRPC.User bob = ServerCall.signUp(1, "+15553603", "Bob");
        TLRPC.User eve = ServerCall.signUp(0, "+15553604", "Eve");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        setPayPassword(eve.id, "246802");
        // 1000 hundredths is 10.00, enough for the 5.00 payment but not for the 20.00 one.
        server.wallet.topUpFiat(eve.id, 1000);
        PayConfirmActivity pay = open(activity, 5f, bob.id);

        // The wrong password on the 5.00 payment must bring up the password error text, formatted
        // with 4.
        type(pay, "111111");
        ServerCall.idleUntil(() -> pay.getVisibleDialog() != null);
        assertTrue(texts(pay.getVisibleDialog().getWindow().getDecorView()).contains(
                String.format(activity.getString(R.string.PayPasswordError), 4)));
        pay.getVisibleDialog().dismiss();

        // A second screen is pushed for 20.00, above the 10.00 balance.
        PayConfirmActivity tooMuch = open(activity, 20f, bob.id);
        type(tooMuch, "246802");
        ServerCall.idleUntil(() -> tooMuch.getVisibleDialog() != null);
        assertTrue(texts(tooMuch.getVisibleDialog().getWindow().getDecorView()).contains(
                activity.getString(R.string.ErrorOccurred) + " (33)"));
        // Neither refusal moved any money.
        assertEquals(1000, server.wallet.fiatMoney(eve.id));
        assertEquals(0, server.wallet.fiatMoney(bob.id));
    }
}

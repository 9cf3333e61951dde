/*
 * Exercises the password red packet screens as signed-in users running against the stub server.
 * payer signs a user up, sets a pay password through a key exchange (encryptedPassword) and
 * credits the user's wallet address. Tests then either click through the hub, send screen and
 * payment sheet, or send a packet directly through PwdRpController, and claim it or list it in a
 * history screen. Between steps the tests wait with ServerCall.idleUntil. Views are always looked
 * up through view, which lays out the fragment's root first.
 */
package org.normebex.ui.pwdRp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.find;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ExchgPubKey;
import org.normebex.messenger.ModelReq;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.pwdRp.PendingRedPacket;
import org.normebex.messenger.pwdRp.PwdRpController;
import org.normebex.messenger.wallet.RequestKeys;
import org.normebex.messenger.wallet.WalletRequestManager;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.PwdRpHistoryFragment;
import org.normebex.ui.components.PaymentBottomSheet;
import org.normebex.ui.myviews.CodeInputView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.MessageDigest;

import kotlin.Unit;
import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Password red packets on their screens, opened as the wallet opens the hub: sending one pays it
 * with the pay password and shows its claim password; another user claims it with that password
 * (a wrong one is refused) and finds it in the received history.
 */
@RunWith(RobolectricTestRunner.class)
public class PwdRpJobsTest {

    /**
     * Stub server whose wallet the tests credit and whose balances they check.
     */
    private final MessengerServer server = ServerCall.server();
    /**
     * Key id from the latest key exchange. encryptedPassword sets it, and it is read right after
     * that call, so every encrypted password goes with its own exchange's id.
     */
    private int keyId;

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** The shared key of a key exchange and the pay password sent with it, as the send screen hashes it. */
    private String encryptedPassword(int account, String password) throws Exception {
        // A new EC key pair per call; its public point is sent in compressed form as hex.
        KeyPair pair = Utilities.generateKeyPair();
        Object[][] reply = new Object[1][];
        WalletRequestManager.getInstance(account).requestPublicKey(
                Utilities.bytesToHex(((BCECPublicKey) pair.getPublic()).getQ().getEncoded(true)), args -> reply[0] = args);
        // The server's key arrives through the callback, so the call blocks until a reply is
        // stored.
        ServerCall.idleUntil(() -> reply[0] != null);
        ExchgPubKey exchanged = (ExchgPubKey) reply[0][0];
        keyId = exchanged.getData().getPubkeyid();
        // Both sides derive the same shared secret from this private key and the server's public
        // key.
        byte[] shared = Utilities.computeSharedKey(pair.getPrivate(), exchanged.getData().getPublickey());
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The hash is SHA-256(SHA-256(password) followed by the bytes of "PCPAY"): update feeds
        // the inner hash, and digest appends the suffix and finishes.
        md.update(Utilities.computeSHA256(password.getBytes()));
        byte[] hash = md.digest("PCPAY".getBytes());
        byte[] iv = new byte[16];
        byte[] key = new byte[16];
        // The IV is the first 16 bytes of the shared key and the AES key its last 16. For a
        // 32-byte shared key these are the two halves, with no overlap.
        System.arraycopy(shared, 0, iv, 0, 16);
        System.arraycopy(shared, shared.length - 16, key, 0, 16);
        return Utilities.bytesToHex(Utilities.aesEncrypt(hash, iv, key));
    }

    /** A user with a pay password and 10 USDT in the wallet. */
    private TLRPC.User payer(int account, String phone, String name) throws Exception {
        TLRPC.User user = ServerCall.signUp(account, phone, name);
        // encryptedPassword runs before keyId is read, because Java evaluates the constructor's
        // arguments left to right; the request therefore carries the id of the exchange that
        // encrypted the password.
        WalletRequestManager.getInstance(account).sendRequest(RequestKeys.requestType(WalletRequestManager.HEAD_SET_PASSWORD),
                new com.google.gson.Gson().toJson(new ModelReq.SetPwdRequest(user.id, encryptedPassword(account, "246810"), keyId)));
        // Setting the password is asynchronous, so the coin request waits until the server has it.
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(user.id));
        TLRPC2.ConnectionRequest req = new TLRPC2.ConnectionRequest();
        req.header = 4;
        req.data = "{\"coin_list\":[\"USDT\"]}";
        // The reply's data is JSON; the first entry of its address array holds the address the
        // stub wallet credits with 10.
        String reply = ((TLRPC.CaptchaAnswer) ServerCall.send(account, req).response).data;
        server.wallet.credit(JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("address")
                .get(0).getAsJsonObject().get("address").getAsString(), "USDT", "10");
        return user;
    }

    /**
     * Measures and lays out the root at exactly 480×1600 before each lookup. Views that are only
     * created or sized during layout then exist when they are searched for and clicked.
     */
    private static <T extends View> T view(BaseFragmentHolder holder, int id) {
        View root = holder.view();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return root.findViewById(id);
    }

    /**
     * Taking the holder as a method reference such as hub::getFragmentView fetches the root again
     * on every lookup.
     */
    private interface BaseFragmentHolder {
        View view();
    }

    @Test
    public void aLuckyPacketSentFromTheHubIsPaidAndShowsItsPassword() throws Exception {
        TLRPC.User ann = payer(0, "+15556001", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PwdRpActivity hub = new PwdRpActivity();
        assertTrue(activity.presentFragment(hub));
        // The controller for account 0 must have loaded its config before the send entry is used.
        ServerCall.idleUntil(() -> PwdRpController.Companion.get(0).isConfigLoaded());
        ((View) view(hub::getFragmentView, R.id.sendLuckContainer)).performClick();

        PwdRpSendActivity send = (PwdRpSendActivity) activity.getLastFragment();
        // The coin label is filled in after the send screen loads, and the count and amount are
        // typed only after that.
        ServerCall.idleUntil(() -> "USDT".contentEquals(((TextView) view(send::getFragmentView, R.id.coinSelectTextView)).getText()));
        ((EditText) view(send::getFragmentView, R.id.rpCountEditTextView)).setText("3");
        ((EditText) view(send::getFragmentView, R.id.rpAmountEditTextView)).setText("6");
        // With the screen's starting type, the amount typed is the total: 3 packets and an amount
        // of 6 show 6.00.
        assertEquals("6.00", ((TextView) view(send::getFragmentView, R.id.totalAmountTextView)).getText().toString());
        ((View) view(send::getFragmentView, R.id.sendButton)).performClick();

        // Sending opens a payment sheet. Its code input holds an EditText, and typing all six
        // digits is the only step before the test waits for the result page.
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PaymentBottomSheet && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        find(find(sheet.getWindow().getDecorView(), CodeInputView.class), EditText.class).setText("246810");
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof PwdRpFragment);

        // 6 USDT left the wallet, and the page shows the packet's claim password as a QR code.
        assertEquals(0, new BigDecimal("4").compareTo(server.wallet.balance(ann.id, "USDT")));
        // The result page receives the claim password under "rpPwd", and it must be 8 characters
        // long.
        String password = activity.getLastFragment().getArguments().getString("rpPwd");
        assertEquals(8, password.length());
        Object[] opened = new Object[1];
        // Checking that password as account 0 must succeed. The failure callback only returns
        // Unit, so on failure opened stays null and the wait below never ends early.
        PwdRpController.Companion.get(0).checkPassword(password, r -> { opened[0] = r; return Unit.INSTANCE; }, (c, t) -> Unit.INSTANCE);
        ServerCall.idleUntil(() -> opened[0] != null);
        // The page's QR view must have a drawable to show.
        assertTrue(find(activity.getLastFragment().getFragmentView(), RpQrCodeView.class).getDrawable() != null);
    }

    @Test
    public void theTypePickedInItsDialogDecidesHowTheTotalIsCounted() throws Exception {
        payer(0, "+15556031", "Dee");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PwdRpActivity hub = new PwdRpActivity();
        assertTrue(activity.presentFragment(hub));
        ServerCall.idleUntil(() -> PwdRpController.Companion.get(0).isConfigLoaded());
        ((View) view(hub::getFragmentView, R.id.sendLuckContainer)).performClick();
        PwdRpSendActivity send = (PwdRpSendActivity) activity.getLastFragment();
        ServerCall.idleUntil(() -> "USDT".contentEquals(((TextView) view(send::getFragmentView, R.id.coinSelectTextView)).getText()));

        // Normal, picked in the type dialog, counts the amount per packet: 3 packets of 2 make 6.
        ((View) view(send::getFragmentView, R.id.rpTypeTextView)).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        // The order of the two options isn't assumed; the one whose text matches the Normal string
        // is clicked.
        for (int id : new int[]{R.id.firstOption, R.id.secondOption}) {
            TextView option = types.findViewById(id);
            if (activity.getString(R.string.PwdRpNormal).contentEquals(option.getText())) {
                option.performClick();
            }
        }
        ((EditText) view(send::getFragmentView, R.id.rpCountEditTextView)).setText("3");
        ((EditText) view(send::getFragmentView, R.id.rpAmountEditTextView)).setText("2");
        // In this type the amount is per packet, so 3 × 2 makes 6.00.
        assertEquals("6.00", ((TextView) view(send::getFragmentView, R.id.totalAmountTextView)).getText().toString());
    }

    @Test
    public void aPacketIsClaimedWithItsPasswordOnlyAndShowsInTheHistory() throws Exception {
        TLRPC.User bob = ServerCall.signUp(0, "+15556012", "Bob");
        payer(1, "+15556011", "Ann");
        Object[] sent = new Object[1];
        // Ann, on account 1, sends the packet through the controller without any screen, with
        // claim password "code2468"; Bob, on account 0, is the user the screens run as. This
        // second encryptedPassword call makes a new key exchange, and keyId moves with it.
        PwdRpController.Companion.get(1).sendRedPacket(new PendingRedPacket("1", "code2468", 2, 0, 2f, 2,
                encryptedPassword(1, "246810"), "", "USDT", "Hi"), r -> { sent[0] = r; return Unit.INSTANCE; }, (c, t) -> Unit.INSTANCE);
        ServerCall.idleUntil(() -> sent[0] != null);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PwdRpActivity hub = new PwdRpActivity();
        assertTrue(activity.presentFragment(hub));
        EditText code = view(hub::getFragmentView, R.id.pwdEditView);
        TextView hint = view(hub::getFragmentView, R.id.receivedHintText);

        // A wrong password shows the refusal in the hint view and opens no dialog.
        code.setText("code0000");
        ((View) view(hub::getFragmentView, R.id.confirmButton)).performClick();
        ServerCall.idleUntil(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("Wrong red packet password", hint.getText().toString());

        // The right password opens the packet dialog, and its open button leads to the detail
        // page.
        code.setText("code2468");
        ((View) view(hub::getFragmentView, R.id.confirmButton)).performClick();
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PwdRpDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.openButton).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof PwdRpDetailActivity);
        // The test never credits Bob, and his balance compares equal to 2 after the claim.
        // compareTo ignores scale, so 2.00 also matches.
        assertEquals(0, new BigDecimal("2").compareTo(server.wallet.balance(bob.id, "USDT")));

        Bundle args = new Bundle();
        args.putInt("type", 0);
        // History type 0 is listed after a claim; the next test lists type 1 after a send.
        PwdRpHistoryFragment history = new PwdRpHistoryFragment(args);
        assertTrue(activity.presentFragment(history));
        // The test waits until view i reads "1", then checks view b as a number equal to 2.
        ServerCall.idleUntil(() -> "1".contentEquals(((TextView) view(history::getFragmentView, R.id.i)).getText()));
        assertEquals(0, new BigDecimal("2").compareTo(new BigDecimal(((TextView) view(history::getFragmentView, R.id.b)).getText().toString())));
    }

    @Test
    public void aPacketInTheSentHistoryOpensItsDetailAndAnotherYearCanBePicked() throws Exception {
        payer(0, "+15556021", "Ann");
        Object[] sent = new Object[1];
        PwdRpController.Companion.get(0).sendRedPacket(new PendingRedPacket("1", "code1357", 2, 0, 2f, 2,
                encryptedPassword(0, "246810"), "", "USDT", "Hi"), r -> { sent[0] = r; return Unit.INSTANCE; }, (c, t) -> Unit.INSTANCE);
        ServerCall.idleUntil(() -> sent[0] != null);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("type", 1);
        PwdRpHistoryFragment history = new PwdRpHistoryFragment(args);
        assertTrue(activity.presentFragment(history));
        // The test waits until the view d holds exactly one child, then presses that child.
        ServerCall.idleUntil(() -> ((ViewGroup) view(history::getFragmentView, R.id.d)).getChildCount() == 1);
        TestSetup.press(((ViewGroup) view(history::getFragmentView, R.id.d)).getChildAt(0));
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof PwdRpDetailActivity);
        assertTrue(activity.getLastFragment() instanceof PwdRpDetailActivity);

        // Finishing the detail page returns to the history fragment, whose views are still those
        // looked up below.
        activity.getLastFragment().finishFragment();
        TextView year = view(history::getFragmentView, R.id.m);
        TestSetup.press(year);
        // Pressing the year view opens a dialog, and tapping the entry "2019" in it must update
        // the year text.
        TestSetup.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2019");
        ServerCall.idleUntil(() -> "2019".contentEquals(year.getText()));
        assertEquals("2019", year.getText().toString());
    }
}

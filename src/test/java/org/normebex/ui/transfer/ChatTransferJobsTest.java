/*
 * Tests the chat transfer screen end to end against the stub server. Setup runs through payer():
 * it signs up, sets the pay password with a ciphertext from encryptedPassword, then asks the
 * server for a USDT deposit address and credits it with 10. open() presents the fragment for a
 * payee and waits for the coin to show, and pay() types the amount, taps Transfer and types the
 * password into the payment sheet. Views are found by their text through a depth-first search of a
 * laid-out tree, and the assertions read the balances held by the server's wallet.
 */
package org.normebex.ui.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.wallet.RequestKeys;
import org.normebex.messenger.wallet.WalletRequestManager;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.PaymentBottomSheet;
import org.normebex.ui.myviews.CodeInputView;
import org.normebex.ui.wallet.MyAssetFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.MessageDigest;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The transfer to a chat user, opened with the payee's id as a scanned collect code opens it: the
 * pay password moves the amount from payer to payee; a wrong password or an amount over the
 * balance moves nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTransferJobsTest {

    private final MessengerServer server = ServerCall.server();
    /**
     * The key id returned with the server's public key; each encryptedPassword call overwrites it,
     * so it must be read right after the call that set it.
     */
    private int keyId;

    @After
    public void stopServer() {
        // Two tests switch to account 1 to look from the payee's side; resetting to 0 keeps that
        // switch from reaching later tests.
        UserConfig.selectedAccount = 0;
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Builds the pay-password ciphertext: key agreement with the server's public key, then AES
     * over a salted double SHA-256 of the password.
     */
    private String encryptedPassword(int account, String password) throws Exception {
        KeyPair pair = Utilities.generateKeyPair();
        // A one-element holder lets the callback lambda store the reply, since a lambda cannot
        // assign a local variable.
        Object[][] reply = new Object[1][];
        WalletRequestManager.getInstance(account).requestPublicKey(
                Utilities.bytesToHex(((BCECPublicKey) pair.getPublic()).getQ().getEncoded(true)), args -> reply[0] = args);
        // The key request is asynchronous; the loop idles until the callback has filled the
        // holder.
        ServerCall.idleUntil(() -> reply[0] != null);
        ExchgPubKey exchanged = (ExchgPubKey) reply[0][0];
        keyId = exchanged.getData().getPubkeyid();
        // The shared secret comes from the local private key and the public key in the server's
        // reply.
        byte[] shared = Utilities.computeSharedKey(pair.getPrivate(), exchanged.getData().getPublickey());
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(Utilities.computeSHA256(password.getBytes()));
        // digest("PCPAY".getBytes()) appends those bytes before finishing, so the result is
        // SHA-256 over SHA-256(password) followed by that suffix.
        byte[] hash = md.digest("PCPAY".getBytes());
        byte[] iv = new byte[16];
        byte[] key = new byte[16];
        // The IV is the first 16 bytes of the shared secret and the key the last 16; for a 32-byte
        // secret these are its two halves, and a secret under 16 bytes would make arraycopy throw.
        System.arraycopy(shared, 0, iv, 0, 16);
        System.arraycopy(shared, shared.length - 16, key, 0, 16);
        return Utilities.bytesToHex(Utilities.aesEncrypt(hash, iv, key));
    }

    /** A user with the pay password 246810 and 10 USDT in the wallet. */
    private TLRPC.User payer(int account, String phone, String name) throws Exception {
        TLRPC.User user = ServerCall.signUp(account, phone, name);
        // Constructor arguments are evaluated left to right, so keyId is read after
        // encryptedPassword has set it and matches that ciphertext.
        WalletRequestManager.getInstance(account).sendRequest(RequestKeys.requestType(WalletRequestManager.HEAD_SET_PASSWORD),
                new com.google.gson.Gson().toJson(new ModelReq.SetPwdRequest(user.id, encryptedPassword(account, "246810"), keyId)));
        // The request is asynchronous; idles until the server reports a pay password for the user.
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(user.id));
        TLRPC2.ConnectionRequest req = new TLRPC2.ConnectionRequest();
        req.header = 4;
        req.data = "{\"coin_list\":[\"USDT\"]}";
        // The reply data is JSON holding an address array; the first entry's address is the one
        // credited with 10 USDT below.
        String reply = ((TLRPC.CaptchaAnswer) ServerCall.send(account, req).response).data;
        server.wallet.credit(JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("address")
                .get(0).getAsJsonObject().get("address").getAsString(), "USDT", "10");
        return user;
    }

    private static View laidOut(View root) {
        // A fixed 480 by 1600 measure and layout gives the tree sizes and laid-out children before
        // it is searched or clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return root;
    }

    private static TextView text(View view, String text) {
        // EditText is skipped so typed input equal to the wanted text is not taken for a label;
        // contentEquals needs an exact match.
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, so the first match wins, and null means no
            // match, which callers poll on.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ChatTransferFragment open(LaunchActivity activity, int userId) {
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        ChatTransferFragment transfer = new ChatTransferFragment();
        transfer.setArguments(args);
        assertTrue(activity.presentFragment(transfer));
        // A "USDT" label showing is taken as the coin data having loaded.
        ServerCall.idleUntil(() -> text(laidOut(transfer.getFragmentView()), "USDT") != null);
        return transfer;
    }

    private void pay(ChatTransferFragment transfer, String amount, String password) {
        View root = laidOut(transfer.getFragmentView());
        // find takes the first EditText in the tree, the amount field.
        find(root, EditText.class).setText(amount);
        text(root, "Transfer").performClick();
        // The payment sheet must be the latest dialog and showing before its code input is typed
        // into.
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PaymentBottomSheet && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // No tap follows the password; callers then wait on the server or an error, so typing the
        // full code is expected to send the payment.
        find(find(sheet.getWindow().getDecorView(), CodeInputView.class), EditText.class).setText(password);
    }

    @Test
    public void aTransferPaidWithThePayPasswordReachesThePayee() throws Exception {
        TLRPC.User ann = payer(0, "+15557001", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15557002", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatTransferFragment transfer = open(activity, bob.id);
        // Bob is not Ann's contact: the fraud warning shows its message.
        ServerCall.idleUntil(() -> text(laidOut(transfer.getFragmentView()),
                "This user is not in your contacts. Beware of fraud before you pay.") != null);
        pay(transfer, "3", "246810");
        // Waits for any positive payee balance, then checks exact values: 10 - 3 = 7 for the payer
        // and 3 for the payee.
        ServerCall.idleUntil(() -> server.wallet.balance(bob.id, "USDT").signum() > 0);
        assertEquals(0, new BigDecimal("7").compareTo(server.wallet.balance(ann.id, "USDT")));
        assertEquals(0, new BigDecimal("3").compareTo(server.wallet.balance(bob.id, "USDT")));

        // Bob, in the app on his own account, sees the 3 USDT among his assets.
        UserConfig.selectedAccount = 1;
        LaunchActivity bobs = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MyAssetFragment assets = new MyAssetFragment();
        assertTrue(bobs.presentFragment(assets));
        ServerCall.idleUntil(() -> usdt(assets) != null);
        assertEquals(0, new BigDecimal("3").compareTo(new BigDecimal(usdt(assets))));
    }

    /**
     * From the start: the main screen meets the wallet bot and the server's wallet flags, so the
     * chat's attach panel offers the transfer; each of two amounts paid shows in both users' chat as a message.
     */
    @Test
    public void theAttachPanelsTransferReachesTheChatUserWithAMessageInTheChat() throws Exception {
        TLRPC.User ann = payer(0, "+15557021", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15557022", "Bob");
        // Puts the payee into account 0's user cache so the chat can open with them.
        org.normebex.messenger.MessagesController.getInstance(0).putUser(bob, false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        org.normebex.messenger.MessagesController controller = org.normebex.messenger.MessagesController.getInstance(0);
        // Waits for user 10470579 in the cache and for walletInfo to be loaded; only then does the
        // test check that this user is a bot.
        ServerCall.idleUntil(() -> controller.users.containsKey(10470579) && controller.walletInfo != null);
        assertTrue(controller.getUser(10470579).bot);
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        org.normebex.ui.ChatActivity chat = new org.normebex.ui.ChatActivity(args);
        assertTrue(activity.presentFragment(chat));
        transferFromChat(activity, chat, "3");
        assertEquals(0, new BigDecimal("7").compareTo(server.wallet.balance(ann.id, "USDT")));
        assertEquals(0, new BigDecimal("3").compareTo(server.wallet.balance(bob.id, "USDT")));
        // A second amount goes the same way.
        transferFromChat(activity, chat, "2.5");
        // Two transfers from 10: 10 - 3 - 2.5 = 4.5 left, and 3 + 2.5 = 5.5 received.
        assertEquals(0, new BigDecimal("4.5").compareTo(server.wallet.balance(ann.id, "USDT")));
        assertEquals(0, new BigDecimal("5.5").compareTo(server.wallet.balance(bob.id, "USDT")));

        // Bob's chat with Ann shows both transfers.
        UserConfig.selectedAccount = 1;
        // The payer is cached for account 1 as well, for the payee's chat with them.
        org.normebex.messenger.MessagesController.getInstance(1).putUser(ann, false);
        LaunchActivity bobs = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle annArgs = new Bundle();
        annArgs.putInt("user_id", ann.id);
        org.normebex.ui.ChatActivity bobChat = new org.normebex.ui.ChatActivity(annArgs);
        assertTrue(bobs.presentFragment(bobChat));
        // containsAll makes the check independent of the order of the two messages.
        ServerCall.idleUntil(() -> ServerCall.texts(laidOut(bobChat.getFragmentView())).containsAll(
                java.util.Arrays.asList("Transfer: 3 USDT", "Transfer: 2.5 USDT")));
    }

    /** Pays the amount to the chat's user from the attach panel's transfer; back in the chat, it shows there. */
    private void transferFromChat(LaunchActivity activity, org.normebex.ui.ChatActivity chat, String amount) {
        org.normebex.tgnet.TestSetup.attach(laidOut(chat.getFragmentView()), "Chat transfer");
        // Waits until the transfer screen is on top and its coin has loaded.
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChatTransferFragment
                && text(laidOut(activity.getLastFragment().getFragmentView()), "USDT") != null);
        ChatTransferFragment transfer = (ChatTransferFragment) activity.getLastFragment();
        pay(transfer, amount, "246810");
        ServerCall.idleUntil(() -> text(laidOut(transfer.getFragmentView()), "Completed") != null);
        // Tapping "Completed" leads back to the chat, where the message is then looked for.
        text(laidOut(transfer.getFragmentView()), "Completed").performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() == chat && text(laidOut(chat.getFragmentView()), "Transfer: " + amount + " USDT") != null);
    }

    /** The USDT balance the asset list shows, or null before it shows one. */
    private static String usdt(MyAssetFragment assets) {
        // Only rows the list has laid out are children, so a row not yet bound is not found and
        // null is returned.
        ViewGroup list = (ViewGroup) laidOut(assets.getFragmentView()).findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("USDT".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.assetCoinType)).getText())) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.assetBalance)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void aWrongPasswordOrTooLargeAmountMovesNothing() throws Exception {
        TLRPC.User ann = payer(0, "+15557011", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15557012", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatTransferFragment transfer = open(activity, bob.id);

        // More than the balance: the error shows and the button stays off.
        View root = laidOut(transfer.getFragmentView());
        // 11 is above the 10 credited, so the balance error shows at once and the button is
        // disabled.
        find(root, EditText.class).setText("11");
        assertTrue(text(root, "Balance not enough") != null);
        assertFalse(text(root, "Transfer").isEnabled());

        pay(transfer, "3", "111111");
        // The wrong password's error shows in the latest dialog, the payment sheet.
        ServerCall.idleUntil(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Wrong pay password") != null);
        assertEquals(0, new BigDecimal("10").compareTo(server.wallet.balance(ann.id, "USDT")));
        // signum 0 means the payee got nothing, and the payer keeps all 10.
        assertEquals(0, server.wallet.balance(bob.id, "USDT").signum());
    }

    @Test
    public void aWholeAmountWithMoreDigitsThanTheCoinsDecimalsKeepsThemAll() throws Exception {
        payer(0, "+15557031", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15557032", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        EditText amount = find(laidOut(open(activity, bob.id).getFragmentView()), EditText.class);
        // USDT allows 6 decimals; a 7-digit whole amount has none
        amount.setText("1000000");
        // The whole number keeps all its digits even though it is longer than USDT's 6 allowed
        // decimals.
        assertEquals("1000000", amount.getText().toString());
    }
}

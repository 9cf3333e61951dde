/*
 * Tests withdrawing fiat to a bound account and binding one, against a stub server whose wallet
 * records the tests read and seed directly. The pay password and card bindings are set up without
 * the UI: encrypt gets the server's public key, and its encrypted result goes into the raw wallet
 * request. The screens are then opened with the same bundles the app passes:
 * WithdrawAmountActivity, BindAccountFragment with type -1 or -2, and BankListFragment. Each
 * binding step reuses one number field and a next button. The texts helper measures and lays out a
 * view before collecting its TextView texts, so list rows exist when they are read. Fiat amounts
 * on the server are in cents: a top-up of 10000 shows as +100.00.
 */
package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.BindAccountRequest;
import org.normebex.messenger.ExchgPubKey;
import org.normebex.messenger.ModelReq;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.wallet.RequestKeys;
import org.normebex.messenger.wallet.WalletRequestManager;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.myviews.SideBar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Withdrawing from the fiat wallet to a bound account, and binding one, opened the way the withdraw screen opens it: a bank card picked from the bank list, or Alipay. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountJobsTest {

    /**
     * Created with each test instance, so each test method starts its own server.
     */
    private final MessengerServer server = ServerCall.server();

    /**
     * Frees the server address after every test so the next one can start again.
     */
    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Sends the set-password request that the app sends, carrying the encrypted password and the
     * server key's id. It then idles until the server has recorded the password, so the withdraw
     * and bind steps that follow can check it.
     */
    private void setPayPassword(int uid, String password) {
        Object[] encrypted = encrypt(password);
        WalletRequestManager.getInstance(0).sendRequest(RequestKeys.requestType(WalletRequestManager.HEAD_SET_PASSWORD),
                new Gson().toJson(new ModelReq.SetPwdRequest(uid, (String) encrypted[0], (Integer) encrypted[1])));
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(uid));
    }

    /** The key exchange: the password encrypted under the secret, and the key's id. */
    private static Object[] encrypt(String password) {
        // Each call makes a fresh key pair and asks the server for a fresh key, so a key id is
        // used for one request only.
        KeyPair pair = Utilities.generateKeyPair();
        Object[][] reply = new Object[1][];
        WalletRequestManager.getInstance(0).requestPublicKey(
                Utilities.bytesToHex(((BCECPublicKey) pair.getPublic()).getQ().getEncoded(true)), args -> reply[0] = args);
        ServerCall.idleUntil(() -> reply[0] != null);
        ExchgPubKey key = (ExchgPubKey) reply[0][0];
        // Index 0 is the password encrypted with a key derived from the server's public key and
        // our own pair; index 1 is the server key id sent with it.
        return new Object[]{Utilities.getAesPwdKey(password, key.getData().getPublickey(), pair), key.getData().getPubkeyid()};
    }

    /** The withdraw screen as the wallet's home opens it for a bound bank card. */
    private static WithdrawAmountActivity openWithdraw(LaunchActivity activity) {
        Bundle bundle = new Bundle();
        // Type 1 with bankBind set is how the wallet home opens the screen for a bound bank card;
        // the number and name fill the card shown.
        bundle.putInt("type", 1);
        bundle.putBoolean("bankBind", true);
        bundle.putString("bankNum", "6222021234567890");
        bundle.putString("bankName", "Bank of China");
        WithdrawAmountActivity withdraw = new WithdrawAmountActivity(bundle);
        assertTrue(activity.presentFragment(withdraw));
        TextView limits = withdraw.getFragmentView().findViewById(R.id.limitDesView);
        // The limits line first shows the time range with 0, and changes once the limits have
        // loaded; amounts typed before then would be checked against unloaded limits.
        ServerCall.idleUntil(() -> !limits.getText().toString().equals(
                String.format(activity.getString(R.string.WithdrawTimeRange), "0")));
        return withdraw;
    }

    /** Types the amount and taps withdraw. */
    private static void withdraw(WithdrawAmountActivity withdraw, String amount) {
        ((EditText) withdraw.getFragmentView().findViewById(R.id.amountView)).setText(amount);
        // rechargeView is the button that submits the withdrawal.
        withdraw.getFragmentView().findViewById(R.id.rechargeView).performClick();
    }

    /** The binding screen as the withdraw screen opens it: type -1 Alipay, -2 a bank card. */
    private static BindAccountFragment open(LaunchActivity activity, int type) {
        Bundle mapping = new Bundle();
        mapping.putInt("type", type);
        BindAccountFragment fragment = new BindAccountFragment(mapping);
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    /**
     * Measures and lays out at a fixed 480 by 1600 so list adapters create their rows. The texts
     * come back in depth-first order; views that are neither TextView nor ViewGroup add nothing.
     */
    private static List<String> texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The bank names the list shows, in order. */
    private static List<String> banks(BankListFragment list) {
        ViewGroup listView = list.getFragmentView().findViewById(R.id.listView);
        // Called only to lay the list out; the texts it returns are discarded.
        texts(list.getFragmentView());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Every row of the list has a bankNameView, read in row order.
            names.add(((TextView) listView.getChildAt(i).findViewById(R.id.bankNameView)).getText().toString());
        }
        return names;
    }

    /**
     * Each binding step uses the same numberView field, so entering a value and pressing next
     * moves the form one step on.
     */
    private static void enter(BindAccountFragment fragment, String text) {
        ((EditText) fragment.getFragmentView().findViewById(R.id.numberView)).setText(text);
        fragment.getFragmentView().findViewById(R.id.nextView).performClick();
    }

    @Test
    public void aBankCardIsBoundFromTheWithdrawScreenWithABankPickedFromTheList() {
        TLRPC.User ann = ServerCall.signUp(0, "+15553501", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        setPayPassword(ann.id, "135790");
        server.wallet.topUpFiat(ann.id, 10000);
        // No card is bound yet: the withdraw screen offers to bind one.
        withdraw(openWithdraw(activity), "50");
        ((AlertDialog2) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof BindAccountFragment);
        BindAccountFragment bind = (BindAccountFragment) activity.getLastFragment();
        EditText number = bind.getFragmentView().findViewById(R.id.numberView);

        number.setText("6222021234567890");
        // The field groups the card number in fours as it is typed.
        assertEquals("6222 0212 3456 7890", number.getText().toString());
        bind.getFragmentView().findViewById(R.id.nextView).performClick();
        // The bank step opens the bank list at once.
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof BankListFragment
                && banks((BankListFragment) activity.getLastFragment()).contains("China Construction Bank"));
        BankListFragment list = (BankListFragment) activity.getLastFragment();
        ViewGroup listView = list.getFragmentView().findViewById(R.id.listView);
        listView.getChildAt(banks(list).indexOf("China Construction Bank")).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() == bind);
        // Picking a bank returns to the binding screen and puts the bank's name in the shared
        // field.
        assertEquals("China Construction Bank", number.getText().toString());

        // The rest of the steps, in order: the bank step is confirmed, then the holder's name, the
        // phone and the pay password.
        bind.getFragmentView().findViewById(R.id.nextView).performClick();
        enter(bind, "Ann Lee");
        enter(bind, "5550100");
        enter(bind, "135790");
        // Kind 2 is the bank card binding; the Alipay test reads kind 1.
        ServerCall.idleUntil(() -> server.wallet.boundAccount(ann.id, 2) != null);
        assertEquals("6222021234567890", server.wallet.boundAccount(ann.id, 2));
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof WithdrawAmountActivity);
    }

    /** Binds a bank card the way the binding screen sends it. */
    private void bindCard(int uid, String card) {
        // Binds a card with the request the binding screen sends: kind 2, with the holder name,
        // phone and bank fixed, the pay password 135790 and the key id from the same key exchange.
        // It waits until the server lists the card.
        Object[] password = encrypt("135790");
        WalletRequestManager.getInstance(0).sendRequest(RequestKeys.requestType(WalletRequestManager.HEAD_BIND_ACCOUNT), new Gson().toJson(new BindAccountRequest(
                uid, 0, (String) password[0], 2, "Dee Lane", card, "5550122", "BOC", "Bank of China", (Integer) password[1])));
        ServerCall.idleUntil(() -> server.wallet.boundAccount(uid, 2) != null);
    }

    private static void typePassword(String password) {
        // The pay password dialog's input is found by its tag; typing the full password submits it
        // with no button press.
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("passwordInput_dialog");
        ((EditText) input).setText(password);
    }

    @Test
    public void aWithdrawalToTheBoundCardTakesTheAmountAndItsFee() {
        TLRPC.User dee = ServerCall.signUp(0, "+15553504", "Dee");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        setPayPassword(dee.id, "135790");
        bindCard(dee.id, "6222021234567890");
        server.wallet.topUpFiat(dee.id, 10000);
        WithdrawAmountActivity withdraw = openWithdraw(activity);

        withdraw(withdraw, "50");
        typePassword("135790");
        // 50.00 and its 0.6% fee.
        ServerCall.idleUntil(() -> server.wallet.fiatMoney(dee.id) != 10000);
        // In cents: 10000 less the 5000 withdrawn less a fee of 0.6% of 5000, which is 30, leaves
        // 4970.
        assertEquals(10000 - 5000 - 30, server.wallet.fiatMoney(dee.id));
        ServerCall.idleUntil(() -> activity.getLastFragment() != withdraw);

        // The money details, as the wallet's home opens them, list the withdrawal above the top-up.
        MoneyDetailFragment details = new MoneyDetailFragment(0);
        assertTrue(activity.presentFragment(details));
        ViewGroup list = details.getFragmentView().findViewById(R.id.swipe_target);
        // Waiting on three children also lays the list out on every poll, through texts; row 1 is
        // the withdrawal and row 2 the top-up.
        ServerCall.idleUntil(() -> texts(list).size() > 0 && list.getChildCount() == 3);
        // The withdrawal row shows 50.30, the amount plus its fee.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.moneyView)).getText().toString().endsWith("50.30"));
        assertEquals("+100.00", ((TextView) list.getChildAt(2).findViewById(R.id.moneyView)).getText().toString());
    }

    @Test
    public void moreThanTheBalanceIsNotOfferedAndAWrongPasswordIsRefused() {
        TLRPC.User eve = ServerCall.signUp(0, "+15553505", "Eve");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        setPayPassword(eve.id, "135790");
        bindCard(eve.id, "6222029876543210");
        server.wallet.topUpFiat(eve.id, 2000);
        WithdrawAmountActivity withdraw = openWithdraw(activity);
        TextView limits = withdraw.getFragmentView().findViewById(R.id.limitDesView);

        ((EditText) withdraw.getFragmentView().findViewById(R.id.amountView)).setText("20.01");
        // The balance is 2000 cents, 20.00, so 20.01 brings up the low balance message and
        // disables the submit button before anything is sent.
        assertEquals(activity.getString(R.string.BalanceLow), limits.getText().toString());
        assertTrue(!withdraw.getFragmentView().findViewById(R.id.rechargeView).isEnabled());

        // A valid amount is sent with a wrong password to reach the server's refusal.
        withdraw(withdraw, "10");
        typePassword("000000");
        ServerCall.idleUntil(() -> withdraw.getVisibleDialog() != null);
        assertTrue(texts(withdraw.getVisibleDialog().getWindow().getDecorView()).contains(
                String.format(activity.getString(R.string.WrongPwd), 4)));
        // The refused withdrawal leaves the balance untouched.
        assertEquals(2000, server.wallet.fiatMoney(eve.id));
    }

    @Test
    public void aWrongPayPasswordIsRefusedAndTheRightOneBindsAlipay() {
        TLRPC.User bob = ServerCall.signUp(0, "+15553502", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        setPayPassword(bob.id, "246802");
        // Type -1 opens the Alipay form: account, name, phone, then pay password.
        BindAccountFragment bind = open(activity, -1);
        enter(bind, "bob@example.org");
        enter(bind, "Bob Ray");
        enter(bind, "5550111");

        // A wrong password gets the WrongPwd message, formatted with 4, and nothing is bound.
        enter(bind, "111111");
        ServerCall.idleUntil(() -> bind.getVisibleDialog() != null);
        assertTrue(texts(bind.getVisibleDialog().getWindow().getDecorView()).contains(
                String.format(activity.getString(R.string.WrongPwd), 4)));
        assertNull(server.wallet.boundAccount(bob.id, 1));
        // The error dialog is dismissed so the form, still at its password step, takes the next
        // entry.
        bind.getVisibleDialog().dismiss();

        enter(bind, "246802");
        ServerCall.idleUntil(() -> server.wallet.boundAccount(bob.id, 1) != null);
        assertEquals("bob@example.org", server.wallet.boundAccount(bob.id, 1));
    }

    @Test
    public void theBankListIsGroupedByLetterAndFiltersByNameOrShortName() {
        ServerCall.signUp(0, "+15553503", "Cy");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BankListFragment list = new BankListFragment();
        assertTrue(activity.presentFragment(list));
        ServerCall.idleUntil(() -> !banks(list).isEmpty());
        SideBar sideBar = list.getFragmentView().findViewById(R.id.sidrbar);
        // The side bar holds only the first letters of the banks listed, in order.
        assertEquals(Arrays.asList("A", "B", "C", "I", "P"), sideBar.letters);

        EditText filter = list.getFragmentView().findViewById(R.id.filter_edit);
        // The match ignores case: construction finds China Construction Bank.
        filter.setText("construction");
        ServerCall.idleUntil(() -> banks(list).size() == 1);
        assertEquals(Arrays.asList("China Construction Bank"), banks(list));
        // A text that holds a bank's short name finds it too.
        filter.setText("icbc card");
        // The wait is for the earlier bank to leave the list, since the filter applies
        // asynchronously.
        ServerCall.idleUntil(() -> !banks(list).contains("China Construction Bank"));
        assertEquals(Arrays.asList("Industrial and Commercial Bank of China"), banks(list));
    }
}

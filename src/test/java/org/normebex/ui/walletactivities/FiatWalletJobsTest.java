/*
 * Drives the fiat wallet's home screen under Robolectric against the stub messenger server. Each
 * test signs up a user on account 0 and may top up that user's balance on the stub. It then builds
 * a LaunchActivity and pushes a WalletFragment, taps views, and polls with ServerCall.idleUntil
 * until the screen or the stub's wallet state reaches the expected value. The stub counts money in
 * hundredths, so a top-up of 150 shows as 1.50. The withdraw test walks its screens in a fixed
 * order: guide, password setup, account binding from settings, then the withdrawal itself.
 */
package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.texts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.ActionBar.BaseFragment;
import org.robolectric.shadows.ShadowDialog;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The fiat wallet's home, opened the way the discovery page opens it: its balance and the actions it leads to. */
@RunWith(RobolectricTestRunner.class)
public class FiatWalletJobsTest {

    /**
     * Each test instance takes the server from ServerCall; its wallet field seeds balances
     * directly and reads back results without going through the UI.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        // The stub is stopped by the same resource address the app uses, so it does not keep
        // running into the next test.
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * presentFragment must accept the fragment, or the test fails here rather than on a later
     * findViewById against a view that was never created.
     */
    private static WalletFragment open(LaunchActivity activity) {
        WalletFragment fragment = new WalletFragment();
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    /**
     * Depth-first walk that appends each TextView's text in child order. A TextView is not
     * descended into, and a view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theHomeShowsTheToppedUpBalance() {
        TLRPC.User me = ServerCall.signUp(0, "+15553401", "Ann");
        // 150 hundredths, which the home is expected to show as 1.50.
        server.wallet.topUpFiat(me.id, 150);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        WalletFragment fragment = open(activity);
        TextView balance = fragment.getFragmentView().findViewById(R.id.coinBagView);
        // The text is polled until it starts with the currency prefix, which marks the server's
        // balance as rendered, before the exact value is asserted.
        ServerCall.idleUntil(() -> balance.getText().toString().startsWith("\uffe5"));
        assertEquals("\uffe51.50", balance.getText().toString());
    }

    /** Taps OK on the alert the screen shows (an alert of its own or the latest one). */
    private static void ok(android.app.Dialog dialog) {
        ((org.normebex.ui.ActionBar.AlertDialog2) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Withdraw without a pay password guides to setting one; set, withdraw goes on without the
     * guide, to binding an account from the settings page, and a withdrawal to it is paid.
     */
    @Test
    public void withdrawLeadsToSettingThePayPasswordAndBindingAnAccountAndAWithdrawalToItIsPaid() {
        // 10000 hundredths (100.00) is enough for the 50.00 withdrawal plus its fee at the end.
        TLRPC.User bob = ServerCall.signUp(0, "+15553402", "Bob");
        server.wallet.topUpFiat(bob.id, 10000);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletFragment fragment = open(activity);
        TextView balance = fragment.getFragmentView().findViewById(R.id.coinBagView);
        ServerCall.idleUntil(() -> balance.getText().toString().startsWith("\uffe5"));
        View withdraw = fragment.getFragmentView().findViewById(R.id.layoutWithdraw);

        // With no pay password set, the first tap must raise the guide dialog on the fragment
        // itself.
        withdraw.performClick();
        ServerCall.idleUntil(() -> fragment.getVisibleDialog() != null);
        assertTrue(texts(fragment.getVisibleDialog().getWindow().getDecorView()).contains(
                activity.getString(R.string.NoPasswordGuide)));
        // OK on the guide opens the pay-password setup screen.
        ok(fragment.getVisibleDialog());
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof WalletPasswordActivity);
        WalletPasswordActivity setup = (WalletPasswordActivity) activity.getLastFragment();
        EditText input = setup.getFragmentView().findViewById(R.id.inputPassword);
        // The password is entered twice. The input clearing shows the first entry was taken and
        // the screen now waits for the repeat; only the matching second entry stores it on the
        // server.
        input.setText("135790");
        ServerCall.idleUntil(() -> input.length() == 0);
        input.setText("135790");
        // Both conditions are required: the stored password, and the follow-up dialog whose
        // negative button is pressed next.
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(bob.id) && setup.getVisibleDialog() != null);
        // no pay email now: "cancel" on its offer leaves for the wallet
        ((org.normebex.ui.ActionBar.AlertDialog2) setup.getVisibleDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // With the wallet home back on top, its withdraw view responds to clicks again.
        ServerCall.idleUntil(() -> activity.getLastFragment() == fragment);

        // No guide now; with no account bound, OK leads to the settings page, which binds Alipay.
        ServerCall.idleUntil(() -> {
            // The click is repeated on every poll until the latest dialog is showing with the
            // Unbind text, so a click that has not produced that dialog yet is simply tried again.
            withdraw.performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.Unbind));
        });
        // OK on that dialog moves to the wallet settings page.
        ok(ShadowDialog.getLatestDialog());
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof WalletSettingsActivity);
        BaseFragment settings = activity.getLastFragment();
        // Tapping the row labelled Unbound starts binding an account.
        TestSetup.tap(settings.getFragmentView(), activity.getString(R.string.Unbound));
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof BindAccountFragment);
        BindAccountFragment bind = (BindAccountFragment) activity.getLastFragment();
        // Each value goes into the same number field, followed by next, so the bind page runs as
        // four steps in this order; the last one is the pay password.
        for (String field : new String[]{"bob@example.org", "Bob Ray", "5550111", "135790"}) {
            ((EditText) bind.getFragmentView().findViewById(R.id.numberView)).setText(field);
            bind.getFragmentView().findViewById(R.id.nextView).performClick();
        }
        // Slot 1 on the stub must then hold the email entered as the account.
        ServerCall.idleUntil(() -> "bob@example.org".equals(server.wallet.boundAccount(bob.id, 1)));
        // The bind page leaves the stack by itself; settings is finished by hand to return to the
        // wallet home.
        ServerCall.idleUntil(() -> !activity.getActionBarLayout().fragmentsStack.contains(bind));
        settings.finishFragment();

        // Withdraw now opens the withdrawal to the bound account, which the pay password pays.
        ServerCall.idleUntil(() -> {
            // The click happens only while the withdrawal screen is not on top, so a slow
            // transition does not push a second one.
            if (!(activity.getLastFragment() instanceof WithdrawAmountActivity)) {
                withdraw.performClick();
            }
            return activity.getLastFragment() instanceof WithdrawAmountActivity;
        });
        WithdrawAmountActivity amount = (WithdrawAmountActivity) activity.getLastFragment();
        TextView limits = amount.getFragmentView().findViewById(R.id.limitDesView);
        // The limits line changes from the zero-count text once the server's limits have loaded.
        ServerCall.idleUntil(() -> !limits.getText().toString().equals(String.format(activity.getString(R.string.WithdrawTimeRange), "0")));
        ((EditText) amount.getFragmentView().findViewById(R.id.amountView)).setText("50");
        // Recharge submits the amount and raises a password dialog; the six digits typed into its
        // tagged input pay the withdrawal.
        amount.getFragmentView().findViewById(R.id.rechargeView).performClick();
        ((EditText) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("passwordInput_dialog")).setText("135790");
        // Any change from 10000 means the withdrawal was processed on the stub.
        ServerCall.idleUntil(() -> server.wallet.fiatMoney(bob.id) != 10000);
        // 50.00 and its 0.6% fee.
        assertEquals(10000 - 5000 - 30, server.wallet.fiatMoney(bob.id));
    }

    @Test
    public void myWalletOpensTheMoneyDetails() {
        // Only a signed-up account is needed; a zero balance does not affect navigation.
        ServerCall.signUp(0, "+15553403", "Cy");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletFragment fragment = open(activity);

        // The my-wallet entry must lead to MoneyDetailFragment.
        fragment.getFragmentView().findViewById(R.id.tvWallet).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof MoneyDetailFragment);
    }

    @Test
    public void receivedMoneyOpensTheCollectCode() {
        ServerCall.signUp(0, "+15553405", "Eve");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletFragment fragment = open(activity);
        TextView balance = fragment.getFragmentView().findViewById(R.id.coinBagView);
        // Waiting for the balance makes sure the receive tap lands on a loaded home.
        ServerCall.idleUntil(() -> balance.getText().toString().startsWith("\uffe5"));

        // Receive must lead to CollectQrCodeActivity.
        fragment.getFragmentView().findViewById(R.id.tvReceive).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof org.normebex.ui.wallet.CollectQrCodeActivity);
    }

    @Test
    public void theWithdrawScreenShowsTheServersLimits() {
        // 2500 hundredths, i.e. 25.00.
        TLRPC.User me = ServerCall.signUp(0, "+15553404", "Dee");
        server.wallet.topUpFiat(me.id, 2500);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // As the home's withdraw button opens it for a bound bank card.
        android.os.Bundle bundle = new android.os.Bundle();
        // These two extras select the bank-card branch of the withdrawal screen.
        bundle.putInt("type", 1);
        bundle.putBoolean("bankBind", true);
        WithdrawAmountActivity withdraw = new WithdrawAmountActivity(bundle);
        assertTrue(activity.presentFragment(withdraw));

        TextView amount = withdraw.getFragmentView().findViewById(R.id.amountView);
        // The expected hint is the range string filled with 1.00-50000.00, the minimum and maximum
        // coming from the server.
        String range = String.format(activity.getString(R.string.WithdrawRange), "1.00-50000.00");
        // Waiting on the hint shows the limits have arrived before the count text is checked
        // without polling.
        ServerCall.idleUntil(() -> range.equals(amount.getHint().toString()));
        TextView limits = withdraw.getFragmentView().findViewById(R.id.limitDesView);
        // The limits line must read the time-range text filled with 3.
        assertEquals(String.format(activity.getString(R.string.WithdrawTimeRange), "3"), limits.getText().toString());
    }
}

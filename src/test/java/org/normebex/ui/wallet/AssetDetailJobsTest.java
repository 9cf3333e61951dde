package org.normebex.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.wallet.view.PasswordDialog;
import org.robolectric.shadows.ShadowDialog;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * One coin's asset page, opened the way the asset list opens it (coinType): its balance from the
 * server and the actions the coin allows; the transfer it opens and the wallet home's withdraw.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetDetailJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** The user's deposit address of the coin, as the deposit page shows it. */
    private static String depositAddress(LaunchActivity activity, String coin) {
        ChargeActivity charge = new ChargeActivity();
        Bundle args = new Bundle();
        args.putString("coinType", coin);
        charge.setArguments(args);
        assertTrue(activity.presentFragment(charge));
        TextView address = charge.getFragmentView().findViewById(R.id.addressText);
        TestSetup.waitFor(() -> address.getText().length() > 0);
        String text = address.getText().toString();
        charge.finishFragment(false);
        return text;
    }

    private static AssetDetailActivity open(LaunchActivity activity, String coin) {
        AssetDetailActivity fragment = new AssetDetailActivity();
        Bundle args = new Bundle();
        args.putString("coinType", coin);
        fragment.setArguments(args);
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    @Test
    public void theAssetPageShowsTheDepositedBalance() {
        ServerCall.signUp(0, "+15553201", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        server.wallet.credit(depositAddress(activity, "BTC"), "BTC", "0.5");

        AssetDetailActivity fragment = open(activity, "BTC");
        TextView amount = fragment.getFragmentView().findViewById(R.id.amountView);
        TestSetup.waitFor(() -> amount.getText().length() > 0);
        assertEquals("0.50", amount.getText().toString());
        assertEquals("0.50000000", ((TextView) fragment.getFragmentView().findViewById(R.id.valueView)).getText().toString());
        assertTrue(((TextView) fragment.getFragmentView().findViewById(R.id.priceView)).getText().toString().contains("USD"));
    }

    @Test
    public void depositIsOfferedAndBuyingIsNotWhenTheServerOnlyOpensDeposits() {
        ServerCall.signUp(0, "+15553202", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // the wallet's main info (the coins' settings) is loaded before the asset page opens
        String address = depositAddress(activity, "ETH");
        AssetDetailActivity fragment = open(activity, "ETH");
        TextView amount = fragment.getFragmentView().findViewById(R.id.amountView);
        TestSetup.waitFor(() -> amount.getText().length() > 0);

        View charge = fragment.getFragmentView().findViewById(R.id.chargeButton);
        assertEquals(View.VISIBLE, charge.getVisibility());
        assertEquals(View.GONE, fragment.getFragmentView().findViewById(R.id.otcButton).getVisibility());

        // the deposit action opens the coin's deposit page with its address
        TestSetup.press(charge);
        TestSetup.waitFor(() -> activity.getLastFragment() instanceof ChargeActivity);
        TextView shown = activity.getLastFragment().getFragmentView().findViewById(R.id.addressText);
        TestSetup.waitFor(() -> shown.getText().length() > 0);
        assertEquals(address, shown.getText().toString());
    }

    /** The transfer page's button (its text is also the page's title). */
    private static View submit(View view) {
        if (view instanceof TextView && view.hasOnClickListeners() && "Wallet transfer short".contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = submit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Ann with the pay password 246810, a pay email and 50 USDT. */
    private TLRPC.User annWith50() throws Exception {
        TLRPC.User ann = TestSetup.payer(0, "+15553203", "Ann", true);
        server.wallet.credit(server.wallet.depositAddress(ann.id, "USDT"), "USDT", "40");
        return ann;
    }

    /** Taps the text once the screen shows it. */
    static void tapShown(View screen, String text) {
        TestSetup.waitFor(() -> !ServerCall.texts(screen).isEmpty() && TestSetup.shownText(screen, text) != null);
        TestSetup.tap(screen, text);
    }

    /** Enters the pay password in the password sheet that the tap opened. */
    static void payPassword(String password) {
        TestSetup.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.passwordInput)).setText(password);
    }

    /** The dialog the screen shows with the text, once it shows. */
    static View dialogWith(LaunchActivity activity, String text) {
        TestSetup.waitFor(() -> activity.getLastFragment().getVisibleDialog() != null
                && ServerCall.texts(activity.getLastFragment().getVisibleDialog().getWindow().getDecorView()).contains(text));
        return activity.getLastFragment().getVisibleDialog().getWindow().getDecorView();
    }

    /**
     * From the start, the wallet home's total, the USDT asset and its withdraw open the transfer
     * between the user's accounts with the 50 USDT available: a wrong pay password is refused and
     * moves nothing, the right one moves 3 and the page shows what is left.
     */
    @Test
    public void theAssetTransferRefusesAWrongPayPasswordAndMovesTheAmountWithTheRightOne() throws Exception {
        TLRPC.User ann = annWith50();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View home = TestSetup.walletHome(activity).getFragmentView();
        tapShown(home, "50.00 USD");
        TestSetup.waitFor(() -> activity.getLastFragment() instanceof MyAssetFragment);
        tapShown(activity.getLastFragment().getFragmentView(), "USDT");
        TestSetup.waitFor(() -> activity.getLastFragment() instanceof AssetDetailActivity);
        View detail = activity.getLastFragment().getFragmentView();
        TestSetup.waitFor(() -> "50.00".contentEquals(((TextView) detail.findViewById(R.id.amountView)).getText()));
        tapShown(detail, "Wallet withdraw");
        TestSetup.waitFor(() -> activity.getLastFragment() instanceof TransferActivity);
        View page = activity.getLastFragment().getFragmentView();
        TextView available = page.findViewById(R.id.tips1);
        TestSetup.waitFor(() -> "50.00".contentEquals(available.getText()));

        ((EditText) page.findViewById(R.id.amountInput)).setText("3");
        TestSetup.waitFor(() -> submit(page).isEnabled());
        TestSetup.press(submit(page));
        payPassword("111111");
        TestSetup.tap(dialogWith(activity, "Wrong pay password"), "Retry");

        TestSetup.press(submit(page));
        payPassword("246810");
        dialogWith(activity, "Wallet withdraw success");
        // the wrong password moved nothing: 3 of the 50 are gone
        TestSetup.waitFor(() -> "47.00".contentEquals(available.getText()));
        assertEquals("3", server.wallet.accountBalance(ann.id, "USDT").stripTrailingZeros().toPlainString());
    }

    /**
     * From the start, the wallet home's withdraw shows the 50 USDT available and sends 12 of them to
     * Bob's address; Bob gets the 11 the screen said he would, the fee of 1 taken.
     */
    @Test
    public void theWithdrawShowsTheBalanceAndSendsTheAmountToAnAddress() throws Exception {
        annWith50();
        TLRPC.User bob = ServerCall.signUp(1, "+15553204", "Bob");
        String address = server.wallet.depositAddress(bob.id, "USDT");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestSetup.press(TestSetup.walletHome(activity).getFragmentView().findViewById(R.id.btnWithDraw));
        TestSetup.waitFor(() -> activity.getLastFragment() instanceof WithdrawActivity);
        View page = activity.getLastFragment().getFragmentView();
        TextView available = page.findViewById(R.id.balanceText);
        TestSetup.waitFor(() -> "Available: 50.00 USDT".contentEquals(available.getText()));

        ((EditText) page.findViewById(R.id.addressInput)).setText(address);
        ((EditText) page.findViewById(R.id.amountInput)).setText("12");
        TestSetup.waitFor(() -> page.findViewById(R.id.submitButton).isEnabled());
        TestSetup.press(page.findViewById(R.id.submitButton));
        payPassword("246810");
        TestSetup.tap(dialogWith(activity, "Wallet withdraw success"), "OK");
        TestSetup.waitFor(() -> "Available: 38.00 USDT".contentEquals(available.getText()));
        assertEquals(0, new BigDecimal("11").compareTo(server.wallet.balance(bob.id, "USDT")));
    }
}

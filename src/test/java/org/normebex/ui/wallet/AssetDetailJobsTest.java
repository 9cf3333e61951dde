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

/** One coin's asset page, opened the way the asset list opens it (coinType): its balance from the server and the actions the coin allows. */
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
        ServerCall.idleUntil(() -> address.getText().length() > 0);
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
        ServerCall.idleUntil(() -> amount.getText().length() > 0);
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
        ServerCall.idleUntil(() -> amount.getText().length() > 0);

        View charge = fragment.getFragmentView().findViewById(R.id.chargeButton);
        assertEquals(View.VISIBLE, charge.getVisibility());
        assertEquals(View.GONE, fragment.getFragmentView().findViewById(R.id.otcButton).getVisibility());

        // the deposit action opens the coin's deposit page with its address
        charge.performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ChargeActivity);
        TextView shown = activity.getLastFragment().getFragmentView().findViewById(R.id.addressText);
        ServerCall.idleUntil(() -> shown.getText().length() > 0);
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

    /**
     * The asset page's withdraw opens the transfer between the user's accounts: a wrong pay password
     * is refused and moves nothing, the right one moves the amount and the page shows what is left.
     */
    @Test
    public void theAssetTransferRefusesAWrongPayPasswordAndMovesTheAmountWithTheRightOne() throws Exception {
        TLRPC.User ann = TestSetup.payer(0, "+15553203", "Ann", true);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // the wallet's main info (the coins' settings) is loaded before the asset page opens
        depositAddress(activity, "USDT");
        AssetDetailActivity fragment = open(activity, "USDT");
        TextView amount = fragment.getFragmentView().findViewById(R.id.amountView);
        ServerCall.idleUntil(() -> amount.getText().length() > 0);
        fragment.getFragmentView().findViewById(R.id.withdrawButton).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof TransferActivity);
        View page = activity.getLastFragment().getFragmentView();
        ServerCall.idleUntil(() -> "10.00".contentEquals(((TextView) page.findViewById(R.id.tips1)).getText()));

        ((EditText) page.findViewById(R.id.amountInput)).setText("4");
        ServerCall.idleUntil(() -> submit(page).isEnabled());
        submit(page).performClick();
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.passwordInput)).setText("111111");
        ServerCall.idleUntil(() -> activity.getLastFragment().getVisibleDialog() != null
                && ServerCall.texts(activity.getLastFragment().getVisibleDialog().getWindow().getDecorView()).contains("Wrong pay password"));
        assertEquals(0, new BigDecimal("10").compareTo(server.wallet.balance(ann.id, "USDT")));
        activity.getLastFragment().getVisibleDialog().dismiss();

        submit(page).performClick();
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.passwordInput)).setText("246810");
        ServerCall.idleUntil(() -> server.wallet.accountBalance(ann.id, "USDT").signum() > 0);
        assertEquals("4", server.wallet.accountBalance(ann.id, "USDT").stripTrailingZeros().toPlainString());
        assertEquals("6", server.wallet.balance(ann.id, "USDT").stripTrailingZeros().toPlainString());
        ServerCall.idleUntil(() -> "6.00".contentEquals(((TextView) page.findViewById(R.id.tips1)).getText()));
    }
}

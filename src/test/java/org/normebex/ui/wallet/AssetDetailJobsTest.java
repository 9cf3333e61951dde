package org.normebex.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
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
}

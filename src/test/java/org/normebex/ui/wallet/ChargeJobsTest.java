/*
 * Checks the deposit screen, ChargeActivity, inside a Robolectric LaunchActivity against the
 * server that ServerCall.server() starts. Each test signs up the same user and opens the fragment
 * through open(). It then waits until the address text is filled, and only after that reads the
 * coin tabs or credits the wallet. The @After hook stops the server at the configured address
 * between tests.
 */
package org.normebex.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.config.AppConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Deposit: the screen loads the wallet info, shows the coin's address, and a deposit to it is credited. */
@RunWith(RobolectricTestRunner.class)
public class ChargeJobsTest {

    /**
     * JUnit builds a new instance for each test, so this initializer starts a server for every
     * test before signUp talks to it. The deposit test keeps the reference so it can credit and
     * read the wallet.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * A null coin leaves the fragment without arguments, which the second test uses to make the
     * screen fall back to the stored coin. presentFragment must return true, or the test fails
     * here.
     */
    private static ChargeActivity open(LaunchActivity activity, String coinType) {
        ChargeActivity fragment = new ChargeActivity();
        if (coinType != null) {
            Bundle args = new Bundle();
            args.putString("coinType", coinType);
            fragment.setArguments(args);
        }
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    @Test
    public void depositShowsTheCoinsAddressThatTheChainCredits() {
        TLRPC.User ann = signUp();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChargeActivity fragment = open(activity, "BTC");
        TextView address = fragment.getFragmentView().findViewById(R.id.addressText);
        ServerCall.idleUntil(() -> address.getText().length() > 0);

        assertTrue(address.getText().toString().startsWith("btc1"));
        LinearLayout tabs = fragment.getFragmentView().findViewById(R.id.coinContainer);
        assertEquals(3, tabs.getChildCount());
        server.wallet.credit(address.getText().toString(), "BTC", "0.5");
        // compareTo is used instead of equals, so a stored 0.5 at another scale, such as
        // 0.50000000, still counts as credited.
        assertEquals(0, new BigDecimal("0.5").compareTo(server.wallet.balance(ann.id, "BTC")));
    }

    @Test
    public void openedWithoutACoinItShowsTheLastCoinAndATabSwitchesTheAddress() {
        signUp();
        // With the stored coin cleared and no argument, the screen opens on ETH, the last of the
        // three tabs, as the eth1 prefix shows. Tab 0 is USDT, and tapping it also writes USDT
        // back as the selected coin.
        AppConfig.Companion.setSelectedCoin("");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChargeActivity fragment = open(activity, null);
        TextView address = fragment.getFragmentView().findViewById(R.id.addressText);
        ServerCall.idleUntil(() -> address.getText().length() > 0);
        assertTrue(address.getText().toString().startsWith("eth1"));

        LinearLayout tabs = fragment.getFragmentView().findViewById(R.id.coinContainer);
        tabs.getChildAt(0).performClick();
        ServerCall.idleUntil(() -> address.getText().toString().startsWith("usdt1"));
        assertEquals("USDT", AppConfig.Companion.getSelectedCoin());
    }

    private static TLRPC.User signUp() {
        return ServerCall.signUp(0, "+15553101", "Ann");
    }
}

/*
 * Drives the guaranteed-trade status screen in Robolectric against the stub messenger server. Each
 * test signs users up, funds a wallet and starts a trade directly on the server. It then presents
 * the fragment with the bundle built by open() and polls with ServerCall.idleUntil until the
 * screen or the server shows the expected state. The server field belongs to each test instance,
 * and the server is stopped after every test.
 */
package org.normebex.ui.transaction;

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
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A guaranteed trade's status, opened as the trade's message opens it for the side that started it. */
@RunWith(RobolectricTestRunner.class)
public class GuaranteedTradeStatusJobsTest {

    /**
     * The stub server reached through ServerCall; its wallet both sets up trades and supplies the
     * balances the assertions read.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        // Stops the server bound to the app's configured address after every test, so the next
        // test's sign-ups and trades start on a new server.
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** The status screen with the arguments the trade's message cell gives it. */
    private static GuaranteedTradeStatusFragment open(LaunchActivity activity, String transId) {
        Bundle args = new Bundle();
        args.putString("msgId", "1");
        args.putString("transId", transId);
        args.putLong("dialogId", 0L);
        GuaranteedTradeStatusFragment fragment = new GuaranteedTradeStatusFragment();
        fragment.setArguments(args);
        // Asserting the boolean from presentFragment fails the test here if the screen was not
        // presented, instead of in a later wait on a view that never appears.
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    private static String text(View root, int id) {
        // The cast assumes the id names a TextView; any other view type throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theStarterSeesTheWaitingTradeAndCancelsIt() {
        TLRPC.User bob = ServerCall.signUp(1, "+15553702", "Bob");
        // The starter is signed up on account 0, which the activity built below shows.
        TLRPC.User ann = ServerCall.signUp(0, "+15553701", "Ann");
        // Credits 5 USDT; the trade then holds 2 of them, so the balance checked below is 5 - 2 =
        // 3.
        server.wallet.credit(server.wallet.depositAddress(ann.id, "USDT"), "USDT", "5");
        String trade = server.wallet.startTrade(ann.id, bob.id, "USDT", "2", "BTC", "0.0001");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        GuaranteedTradeStatusFragment fragment = open(activity, trade);
        View view = fragment.getFragmentView();
        // Waits for the main layout to turn visible before reading the labels, so the amounts are
        // not read before they are filled.
        ServerCall.idleUntil(() -> view.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.GuaranteedTradingPay) + " 2 USDT", text(view, R.id.tv_paid_amount));
        assertEquals(activity.getString(R.string.GuaranteedWaittingReceive) + " 0.0001 BTC", text(view, R.id.tv_receive_amount));
        // compareTo ignores scale, so a balance of 3 or 3.00 both give 0, where equals would tell
        // them apart.
        assertEquals(0, new BigDecimal("3").compareTo(server.wallet.balance(ann.id, "USDT")));

        // Calling it off (after the confirmation) gives the held coins back.
        view.findViewById(R.id.tv_cancel).performClick();
        ((AlertDialog2) fragment.getVisibleDialog()).getPositiveButton().performClick();
        // The paid label switching to the refunded prefix is the sign that the cancel went
        // through, before the balance is read.
        ServerCall.idleUntil(() -> text(view, R.id.tv_paid_amount).startsWith(activity.getString(R.string.GuaranteedTradingRefunded)));
        // The 3 left plus the 2 given back makes 5, the amount first credited.
        assertEquals(0, new BigDecimal("5").compareTo(server.wallet.balance(ann.id, "USDT")));
    }

    @Test
    public void someoneOutsideTheTradeIsToldItDoesNotExist() {
        TLRPC.User bob = ServerCall.signUp(1, "+15553704", "Bob");
        TLRPC.User cy = ServerCall.signUp(2, "+15553705", "Cy");
        server.wallet.credit(server.wallet.depositAddress(bob.id, "USDT"), "USDT", "5");
        // The trade is between accounts 1 and 2, and the viewer on account 0 is signed up only
        // afterwards.
        String trade = server.wallet.startTrade(bob.id, cy.id, "USDT", "1", "ETH", "0.001");
        ServerCall.signUp(0, "+15553703", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        GuaranteedTradeStatusFragment fragment = open(activity, trade);
        // Matches the toast text exactly; ShadowToast reports only the latest toast.
        ServerCall.idleUntil(() -> "No such trade".equals(ShadowToast.getTextOfLatestToast()));
        // After the error the status screen must stop being the top fragment.
        ServerCall.idleUntil(() -> !(activity.getLastFragment() instanceof GuaranteedTradeStatusFragment));
    }
}

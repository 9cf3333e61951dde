/*
 * Tests that open a wallet record's details and check what the details screen shows. Each test
 * signs a user up, seeds the wallet through the server's wallet object, and launches
 * LaunchActivity under Robolectric. It then presents a fragment and polls with
 * ServerCall.idleUntil until the asynchronous replies reach the views. The server is stopped after
 * each test.
 */
package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.OrderHistory;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A record's details, opened by tapping it in the money details as the list opens them. */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailsJobsTest {

    /**
     * JUnit builds a new instance for each test method, so each test takes the server from
     * ServerCall.server() afresh and seeds it through server.wallet.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        // Runs after every test, pass or fail, at the address the app reads from its own string
        // resources.
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Measures and lays the list out at a fixed 480x1600 on every call, so the RecyclerView binds
     * its rows. Called inside a wait lambda, it lays the list out again on each poll.
     */
    private static RecyclerView list(MoneyDetailFragment fragment) {
        RecyclerView list = fragment.getFragmentView().findViewById(R.id.swipe_target);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Throws ClassCastException if the view under id is not a TextView, and NullPointerException
     * if the view is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingATopUpShowsItsDetails() {
        TLRPC.User me = ServerCall.signUp(0, "+15553601", "Ann");
        // Amounts are in hundredths: the 250 seeded here is the "2.50" asserted below.
        server.wallet.topUpFiat(me.id, 150);
        server.wallet.topUpFiat(me.id, 250);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MoneyDetailFragment money = new MoneyDetailFragment(0);
        assertTrue(activity.presentFragment(money));
        // The rows show once the list is published (after the last page asked for while filling the screen).
        ServerCall.idleUntil(() -> list(money).getChildCount() == 3);

        // Three children for two records means one extra row comes first, so index 1 is the newest
        // record: the 250 top-up.
        View newest = list(money).getChildAt(1);
        // Taken before the click so the details screen's time can be compared with the list's.
        String listed = text(newest, R.id.timeView);
        newest.performClick();
        // The click's navigation needs further looper work, so the test polls instead of checking
        // at once.
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof TransactionDetailsFragment);
        View details = activity.getLastFragment().getFragmentView();
        // The record number is empty until the details reply arrives; waiting on it means the
        // other fields are filled too.
        ServerCall.idleUntil(() -> !text(details, R.id.transactionNumberView).isEmpty());

        String topUp = activity.getString(R.string.MoneyFilterRechge);
        assertEquals("2.50", text(details, R.id.moneyView));
        assertEquals(topUp, text(details, R.id.transactionDescriptionView));
        assertEquals(topUp, text(details, R.id.transactionTypeView));
        // The service's time in seconds reads as the list's time of the record, in the device's zone.
        assertEquals(listed, text(details, R.id.transactionTimeView));
        // Only the suffix is checked: the second seeded top-up is expected to end in 000002.
        assertTrue(text(details, R.id.transactionNumberView).endsWith("000002"));
        // No remark was recorded, so the remark row is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.layoutRemark).getVisibility());
    }

    @Test
    public void aRecordTheServiceDoesNotKnowSaysLoadingFailed() {
        TLRPC.User me = ServerCall.signUp(0, "+15553602", "Bob");
        server.wallet.topUpFiat(me.id, 150);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The only record is a top-up: asked for under a withdrawal's action, the service refuses it.
        Bundle args = new Bundle();
        // The screen reads its record from the "model" argument, so the record is built by hand
        // here and not taken from the list.
        args.putSerializable("model", new OrderHistory(1L, "1", "", 1.5, 4L, "in", me.id, OrderHistory.KIND_ACTIONS[4], ""));
        TransactionDetailsFragment details = new TransactionDetailsFragment(args);
        assertTrue(activity.presentFragment(details));

        // The failure shows only as a toast. ShadowToast gives null when no toast was shown, which
        // the equals call handles.
        ServerCall.idleUntil(() -> activity.getString(R.string.loadMoreFailed).equals(ShadowToast.getTextOfLatestToast()));
        // With no details loaded, the record number stays empty.
        assertEquals("", text(details.getFragmentView(), R.id.transactionNumberView));
    }
}

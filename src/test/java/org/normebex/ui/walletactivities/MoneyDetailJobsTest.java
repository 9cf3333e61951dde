/*
 * Checks the fiat wallet's money-details list against records the stub server holds after top-ups.
 * Each test signs up, builds a LaunchActivity and presents MoneyDetailFragment with argument 0. It
 * then forces a layout of the fragment's RecyclerView so that rows exist as child views before
 * they are read.
 */
package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The fiat wallet's money details, opened the way the wallet's home opens them (MoneyDetailFragment(0)). */
@RunWith(RobolectricTestRunner.class)
public class MoneyDetailJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static RecyclerView list(MoneyDetailFragment fragment) {
        // The list is measured and laid out at a fixed 480 by 1600 on every call. Without this,
        // the adapter's rows are not bound into child views and getChildCount stays 0. Calling it
        // inside a poll picks up rows that arrive with later replies.
        RecyclerView list = fragment.getFragmentView().findViewById(R.id.swipe_target);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void topUpsShowUnderTheirMonthWithItsSums() {
        TLRPC.User me = ServerCall.signUp(0, "+15553501", "Ann");
        server.wallet.topUpFiat(me.id, 150);
        server.wallet.topUpFiat(me.id, 250);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        MoneyDetailFragment fragment = new MoneyDetailFragment(0);
        assertTrue(activity.presentFragment(fragment));
        // Three children: the month header followed by the two top-ups.
        ServerCall.idleUntil(() -> list(fragment).getChildCount() == 3);

        RecyclerView list = list(fragment);
        TextView income = list.getChildAt(0).findViewById(R.id.incomeView);
        // The month's income sums both top-ups: 150 + 250 = 400 hundredths, shown as 4.00.
        assertEquals("\u00a54.00", income.getText().toString());
        // Row 1 holds the newest record, the 250 top-up, shown with its sign as +2.50.
        TextView newest = list.getChildAt(1).findViewById(R.id.moneyView);
        assertEquals("+2.50", newest.getText().toString());
    }

    @Test
    public void noRecordsShowTheEmptyView() {
        ServerCall.signUp(0, "+15553502", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        MoneyDetailFragment fragment = new MoneyDetailFragment(0);
        assertTrue(activity.presentFragment(fragment));
        // The empty state counts only when the adapter has no items and the loading view is gone,
        // so a list still waiting for the reply does not pass.
        ServerCall.idleUntil(() -> list(fragment).getAdapter().getItemCount() == 0
                && fragment.getFragmentView().findViewById(R.id.loadingView).getVisibility() == View.GONE);
    }
}

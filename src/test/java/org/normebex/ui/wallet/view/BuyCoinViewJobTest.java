/*
 * Checks the buy-coin panel against a stub server. The panel is built for USDT-TRC20 and attached
 * to a live LaunchActivity, and the test waits for its three desk amounts. It picks one, checks
 * the confirm text and the computed coin count, and confirms. The order number is taken from the
 * pay page's url and read back through OrderApi to check that the server holds the same amount and
 * coin count, unpaid.
 */
package org.normebex.ui.wallet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.OrderApi;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.VirtualCurrencyActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The buy-coin panel on a screen of the app: the desk's amounts at its quote, one ordered, its pay page opened. */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinViewJobTest {

    /**
     * Stops the server after the test so the next test class can start one at the same address.
     */
    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    @Test
    public void anAmountOfThePanelIsOrderedAtTheDesksPrice() {
        // Starts the stub server; its return value is not needed here.
        ServerCall.server();
        ServerCall.signUp(0, "+15553421", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment screen = activity.getLastFragment();
        BuyCoinView panel = new BuyCoinView(activity, screen, "USDT-TRC20");
        // Attaching the panel to the activity's content lets it load its amounts and post work on
        // the main thread.
        activity.addContentView(panel, new FrameLayout.LayoutParams(720, 1280));

        RecyclerView amounts = panel.findViewById(R.id.coinList);
        ServerCall.idleUntil(() -> amounts.getAdapter().getItemCount() == 3);
        TextView confirm = panel.findViewById(R.id.confirmButton);
        // Confirm stays disabled until an amount is chosen.
        assertFalse(confirm.isEnabled());
        // RecyclerView creates no child views until it is measured and laid out, and
        // findViewByPosition returns null without them.
        amounts.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        amounts.layout(0, 0, 720, 1280);
        // Position 1 is the amount whose confirm text shows 500 CNY.
        amounts.getLayoutManager().findViewByPosition(1).performClick();
        ServerCall.idleUntil(confirm::isEnabled);
        assertTrue(confirm.getText().toString().contains("500 CNY"));
        // 500 CNY at the desk's 7.00 CNY per USDT, rounded down
        assertTrue(((TextView) panel.findViewById(R.id.rateLabelView)).getText().toString().contains("71.4285"));

        confirm.performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof VirtualCurrencyActivity);
        // The pay page gets a url whose last path segment is the order number.
        String url = activity.getLastFragment().getArguments().getString("url");
        String orderNo = url.substring(url.lastIndexOf('/') + 1);

        // the order waits for its payment at the desk, for the coins the money buys
        AtomicReference<OrderApi.OrderInfo> order = new AtomicReference<>();
        // The callback is a Kotlin function, so the Java lambda must return Unit.INSTANCE.
        OrderApi.getInstance(0).getOrderDetail(new OrderApi.OrderDetailRequest(orderNo), (error, apiError, info) -> {
            order.set(info);
            return kotlin.Unit.INSTANCE;
        });
        // The callback fills the reference on a later main-thread turn, so the test idles until it
        // arrives.
        ServerCall.idleUntil(() -> order.get() != null);
        assertEquals("unpaid", order.get().getOrderStatus());
        // The server's coin count matches the rate label above, digit for digit.
        assertEquals("71.4285", order.get().getCoinCount());
        assertEquals("500.00", order.get().getAmount());
    }
}

package org.normebex.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.wallet.model.BuyCoinParams;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Buying coins, opened the way the wallet home's buy entry opens it: an order within the coin's limits reaches the coin desk and its payment page opens. */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinJobsTest {

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** The buy form, after the wallet's main info (which coins are sold, their limits) is loaded. */
    private static WalletActivity open(LaunchActivity activity) {
        ChargeActivity charge = new ChargeActivity();
        Bundle args = new Bundle();
        args.putString("coinType", "USDT");
        charge.setArguments(args);
        assertTrue(activity.presentFragment(charge));
        TextView address = charge.getFragmentView().findViewById(R.id.addressText);
        ServerCall.idleUntil(() -> address.getText().length() > 0);
        charge.finishFragment(false);
        WalletActivity buy = new WalletActivity();
        assertTrue(activity.presentFragment(buy));
        return buy;
    }

    @Test
    public void anOrderWithinTheLimitsOpensItsPayment() {
        ServerCall.server();
        ServerCall.signUp(0, "+15553401", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View form = open(activity).getFragmentView();
        ((EditText) form.findViewById(R.id.amountInputView)).setText("100");
        ((EditText) form.findViewById(R.id.payerNameInputView)).setText("Ann Lee");
        TextView submit = form.findViewById(R.id.submitButton);
        ServerCall.idleUntil(submit::isEnabled);

        // the first submit asks how the order will be paid
        submit.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView ways = sheet.getWindow().getDecorView().findViewById(R.id.recyclerView);
        ServerCall.idleUntil(() -> ways.getAdapter() != null && ways.getAdapter().getItemCount() == 1);
        ways.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        ways.layout(0, 0, 720, 1280);
        ((ViewGroup) ways.getLayoutManager().findViewByPosition(0)).performClick();

        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof WalletFragment);
        BuyCoinParams order = (BuyCoinParams) activity.getLastFragment().getArguments().getSerializable("buyInfo");
        assertTrue(order.getOrderNo().startsWith("B"));
        assertEquals("bizhuan", order.getPayChannel());
        // The confirmation page shows the order's amount, price and coin count from the desk.
        View page = activity.getLastFragment().getFragmentView();
        TextView amount = page.findViewById(R.id.buyAmountText);
        ServerCall.idleUntil(() -> amount.getText().length() > 0);
        // 100 USDT at the desk's 7 CNY.
        assertEquals("\uffe5700.00", amount.getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.buyPriceText)).getText().toString().endsWith("/USDT"));
        assertEquals("100 USDT", ((TextView) page.findViewById(R.id.buyCoinCountText)).getText().toString());
    }

    @Test
    public void anAmountBelowTheCoinsLimitCantBeSubmitted() {
        ServerCall.server();
        ServerCall.signUp(0, "+15553402", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View form = open(activity).getFragmentView();
        ((EditText) form.findViewById(R.id.payerNameInputView)).setText("Bob Lee");
        ((EditText) form.findViewById(R.id.amountInputView)).setText("5");
        View error = form.findViewById(R.id.amountErrorView);
        View submit = form.findViewById(R.id.submitButton);
        // the button takes the model's state when the binding rebinds, on the next frame
        ServerCall.idleUntil(() -> error.getVisibility() == View.VISIBLE && !submit.isEnabled());
        assertFalse(submit.isEnabled());
    }
}

package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.texts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The fiat wallet's home, opened the way the discovery page opens it: its balance and the actions it leads to. */
@RunWith(RobolectricTestRunner.class)
public class FiatWalletJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static WalletFragment open(LaunchActivity activity) {
        WalletFragment fragment = new WalletFragment();
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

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
        server.wallet.topUpFiat(me.id, 150);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        WalletFragment fragment = open(activity);
        TextView balance = fragment.getFragmentView().findViewById(R.id.coinBagView);
        ServerCall.idleUntil(() -> balance.getText().toString().startsWith("\uffe5"));
        assertEquals("\uffe51.50", balance.getText().toString());
    }

    @Test
    public void withdrawWithoutAPayPasswordLeadsToSettingOne() {
        ServerCall.signUp(0, "+15553402", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletFragment fragment = open(activity);
        TextView balance = fragment.getFragmentView().findViewById(R.id.coinBagView);
        ServerCall.idleUntil(() -> balance.getText().toString().startsWith("\uffe5"));

        fragment.getFragmentView().findViewById(R.id.layoutWithdraw).performClick();
        ServerCall.idleUntil(() -> fragment.getVisibleDialog() != null);
        assertTrue(texts(fragment.getVisibleDialog().getWindow().getDecorView()).contains(
                activity.getString(R.string.NoPasswordGuide)));
    }

    @Test
    public void myWalletOpensTheMoneyDetails() {
        ServerCall.signUp(0, "+15553403", "Cy");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletFragment fragment = open(activity);

        fragment.getFragmentView().findViewById(R.id.tvWallet).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof MoneyDetailFragment);
    }

    @Test
    public void receivedMoneyOpensTheCollectCode() {
        ServerCall.signUp(0, "+15553405", "Eve");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletFragment fragment = open(activity);
        TextView balance = fragment.getFragmentView().findViewById(R.id.coinBagView);
        ServerCall.idleUntil(() -> balance.getText().toString().startsWith("\uffe5"));

        fragment.getFragmentView().findViewById(R.id.tvReceive).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof org.normebex.ui.wallet.CollectQrCodeActivity);
    }

    @Test
    public void theWithdrawScreenShowsTheServersLimits() {
        TLRPC.User me = ServerCall.signUp(0, "+15553404", "Dee");
        server.wallet.topUpFiat(me.id, 2500);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // As the home's withdraw button opens it for a bound bank card.
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("type", 1);
        bundle.putBoolean("bankBind", true);
        WithdrawAmountActivity withdraw = new WithdrawAmountActivity(bundle);
        assertTrue(activity.presentFragment(withdraw));

        TextView amount = withdraw.getFragmentView().findViewById(R.id.amountView);
        String range = String.format(activity.getString(R.string.WithdrawRange), "1.00-50000.00");
        ServerCall.idleUntil(() -> range.equals(amount.getHint().toString()));
        TextView limits = withdraw.getFragmentView().findViewById(R.id.limitDesView);
        assertEquals(String.format(activity.getString(R.string.WithdrawTimeRange), "3"), limits.getText().toString());
    }
}

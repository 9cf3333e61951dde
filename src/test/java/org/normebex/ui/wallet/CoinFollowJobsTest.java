/*
 * Checks the followed-coins list, ReceiveFragment, against the server's wallet state. Rows are
 * found in the RecyclerView by their coin name. A tap on a row is judged twice: in WalletState's
 * coin_detail list through follows(), and in the row's focusCheck box. The last part changes a
 * bound item's observable directly to show that a row tracks its item after binding.
 */
package org.normebex.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import io.dalberia.app.databinding.ItemAddFocusBinding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.wallet.model.WalletModel;
import org.normebex.ui.wallet.model.WalletState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The coins the wallet home follows: listed from the server, a tap follows a coin, a second tap unfollows it. */
@RunWith(RobolectricTestRunner.class)
public class CoinFollowJobsTest {

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * RecyclerView creates child rows only during layout, so the list is measured and laid out at
     * a fixed 720×1280 before the loop searches it. The result is null while no laid-out row's
     * coinName matches, for example before the data arrives, and the idleUntil conditions rely on
     * that.
     */
    private static View row(RecyclerView list, String coin) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (coin.equals(((TextView) child.findViewById(R.id.coinName)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /**
     * True as soon as one coin_detail entry carries the coin, false when none does, so "following"
     * here means present in the wallet's detail list.
     */
    private static boolean follows(String coin) {
        for (WalletModel.ChartModel row : WalletState.getWallet().getCoin_detail()) {
            if (coin.equals(row.getCoin())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTapFollowsACoinAndASecondTapUnfollowsIt() {
        // The returned server is not kept; what matters is that it is started before signUp.
        ServerCall.server();
        ServerCall.signUp(0, "+15553101", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // As the wallet home's followed-coins list opens it (WalletListViewModel.openReceiveFragment).
        ReceiveFragment fragment = new ReceiveFragment();
        assertTrue(activity.presentFragment(fragment));
        RecyclerView list = (RecyclerView) ((FrameLayout) fragment.getFragmentView()).getChildAt(0);
        // The list holds three coins in all, and following or unfollowing one never changes that
        // count, as the check after the second tap shows.
        ServerCall.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        View btc = row(list, "BTC");
        assertFalse(((CheckBox) btc.findViewById(R.id.focusCheck)).isChecked());
        btc.performClick();
        ServerCall.idleUntil(() -> follows("BTC"));
        // The row is looked up again on every check instead of reusing btc, so the condition reads
        // whichever laid-out view shows BTC after the list rebinds.
        ServerCall.idleUntil(() -> {
            View r = row(list, "BTC");
            return r != null && ((CheckBox) r.findViewById(R.id.focusCheck)).isChecked();
        });
        assertTrue(follows("BTC"));
        assertFalse(follows("ETH"));

        row(list, "BTC").performClick();
        ServerCall.idleUntil(() -> !follows("BTC"));
        assertFalse(follows("BTC"));
        assertEquals(3, list.getAdapter().getItemCount());

        // A row follows its item's follow mark when that changes after binding.
        View eth = row(list, "ETH");
        // ETH was just shown as unfollowed, so a ticked box after this change can only come from
        // the item's focused observable reaching the view through the binding.
        ItemAddFocusBinding binding = DataBindingUtil.getBinding(eth);
        binding.getItem().getFocused().set(true);
        ServerCall.idleUntil(() -> !binding.hasPendingBindings());
        assertTrue(((CheckBox) eth.findViewById(R.id.focusCheck)).isChecked());
    }
}

/*
 * Checks the asset screen, MyAssetFragment, after real deposits made through the server. deposit()
 * asks the server for the user's address for a coin and credits it before the screen opens, so the
 * first load already holds the balance. The tests then read the total, its hidden state and its
 * currency by view id through text(). The fiat figures follow from the coin prices the server
 * quotes.
 */
package org.normebex.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import io.dalberia.app.databinding.ItemAssetBinding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** My assets: the coins the server holds for the user with their total, hidden and shown again on request, shown in another currency. */
@RunWith(RobolectricTestRunner.class)
public class MyAssetJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** A deposit of the coin reaching the user's address, as the chain brings it. */
    private void deposit(String coin, String amount) {
        // The request with header 4 and a one-coin coin_type list is answered with JSON. The
        // address is taken from the first entry of its "address" array, and the wallet is credited
        // there directly.
        TLRPC2.ConnectionRequest request = new TLRPC2.ConnectionRequest();
        request.header = 4L;
        request.data = "{\"coin_type\":[\"" + coin + "\"]}";
        String reply = ((TLRPC.CaptchaAnswer) ServerCall.send(0, request).response).data;
        String address = JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("address")
                .get(0).getAsJsonObject().get("address").getAsString();
        server.wallet.credit(address, coin, amount);
    }

    private static MyAssetFragment open() {
        // Each call builds a new LaunchActivity and fragment. A state that survives a second
        // open() must therefore be kept outside the fragment.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // As the wallet home's asset button opens it (AssetViewModel2.onActionClicked).
        MyAssetFragment fragment = new MyAssetFragment();
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    private static String text(MyAssetFragment fragment, int id) {
        return ((TextView) fragment.getFragmentView().findViewById(id)).getText().toString();
    }

    /**
     * Like the followed-coins helper, it lays the list out at 720×1280 so rows exist. It matches
     * rows on assetCoinType and returns null until the coin's row is laid out.
     */
    private static View row(RecyclerView list, String coin) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (coin.equals(((TextView) child.findViewById(R.id.assetCoinType)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void myAssetsListTheCoinsHeldAndTheirTotal() {
        ServerCall.signUp(0, "+15553201", "Ann");
        deposit("BTC", "0.5");
        MyAssetFragment fragment = open();
        RecyclerView list = fragment.getFragmentView().findViewById(R.id.recyclerView);
        // Three rows appear although only BTC was deposited, so coins with no deposit are listed
        // too.
        ServerCall.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        assertEquals(3, list.getAdapter().getItemCount());
        ServerCall.idleUntil(() -> row(list, "BTC") != null);
        View btc = row(list, "BTC");
        assertEquals(0, new java.math.BigDecimal("0.5").compareTo(new java.math.BigDecimal(
                ((TextView) btc.findViewById(R.id.assetBalance)).getText().toString())));
        // 0.5 BTC at a price of 60000, the BTC quote QuoteJobsTest reads, gives the 30000.00 fiat
        // value.
        assertTrue(((TextView) btc.findViewById(R.id.assetFiat)).getText().toString().endsWith("30000.00"));
        // The row follows its item's amount when that changes after binding.
        ItemAssetBinding binding = DataBindingUtil.getBinding(btc);
        binding.getItem().getBalanceText().set("0.75");
        ServerCall.idleUntil(() -> !binding.hasPendingBindings());
        assertEquals("0.75", ((TextView) btc.findViewById(R.id.assetBalance)).getText().toString());
        // The total still reads 30000.00 after the row's text changed to 0.75, so editing a row's
        // text alone does not move the total.
        ServerCall.idleUntil(() -> "30000.00".equals(text(fragment, R.id.totalBalance)));
        assertEquals("30000.00", text(fragment, R.id.totalBalance));
        assertEquals("USD", text(fragment, R.id.totalCurrency));
    }

    @Test
    public void theHiddenTotalStaysHiddenWhenTheScreenOpensAgainUntilATapShowsIt() {
        ServerCall.signUp(0, "+15553202", "Ben");
        deposit("ETH", "2");
        MyAssetFragment fragment = open();
        // 2 ETH at 3000 each gives the 6000.00 total.
        ServerCall.idleUntil(() -> "6000.00".equals(text(fragment, R.id.totalBalance)));
        fragment.getFragmentView().findViewById(R.id.hideBalance).performClick();
        ServerCall.idleUntil(() -> "****".equals(text(fragment, R.id.totalBalance)));
        // While hidden, the currency label is empty as well as the amount masked.
        assertEquals("", text(fragment, R.id.totalCurrency));

        MyAssetFragment again = open();
        ServerCall.idleUntil(() -> "****".equals(text(again, R.id.totalBalance)));
        assertEquals("****", text(again, R.id.totalBalance));
        again.getFragmentView().findViewById(R.id.hideBalance).performClick();
        ServerCall.idleUntil(() -> "6000.00".equals(text(again, R.id.totalBalance)));
        assertEquals("6000.00", text(again, R.id.totalBalance));
        assertEquals("USD", text(again, R.id.totalCurrency));
    }

    @Test
    public void aTapOnTheCurrencyShowsTheTotalInTheNextCurrency() {
        ServerCall.signUp(0, "+15553203", "Cid");
        deposit("USDT", "10");
        MyAssetFragment fragment = open();
        // 10 USDT shows as 10.00 USD. After the currency tap the label is CNY and the total 70.00,
        // which is 7 CNY for each USD at the server's rates.
        ServerCall.idleUntil(() -> "10.00".equals(text(fragment, R.id.totalBalance)));
        fragment.getFragmentView().findViewById(R.id.totalCurrency).performClick();
        ServerCall.idleUntil(() -> "CNY".equals(text(fragment, R.id.totalCurrency)));
        assertEquals("CNY", text(fragment, R.id.totalCurrency));
        assertEquals("70.00", text(fragment, R.id.totalBalance));
    }
}

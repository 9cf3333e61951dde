/*
 * Checks the market quotes screen, QuoteFragment, whose QuotesAdapter rows are read top to bottom
 * through symbols() and priced through price(). Each test opens the screen on a fresh server and
 * waits for three rows with their symbols filled. It then taps sort heads or feeds the adapter its
 * own lists through updateQuotes. The expected orders are derived from the quoted prices: BTC
 * 60000, ETH 3000, and USDT below both.
 */
package org.normebex.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.wallet.adapter.QuotesAdapter;
import org.normebex.ui.wallet.model.Quote;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Market quotes: every coin's quote from the server, sorted by the column head tapped. */
@RunWith(RobolectricTestRunner.class)
public class QuoteJobsTest {

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static QuoteFragment open() {
        ServerCall.server();
        ServerCall.signUp(0, "+15553301", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // As the wallet home's quotes entry opens it (WalletListViewModel).
        QuoteFragment fragment = new QuoteFragment();
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    /** The symbols of the rows, top to bottom. */
    private static List<String> symbols(RecyclerView list) {
        // The list is laid out at a fixed size so that findViewByPosition can return rows. A
        // position with no laid-out view yields a null entry, so a list that equals the expected
        // symbols proves that every row was laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> symbols = new ArrayList<>();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = layout.findViewByPosition(i);
            symbols.add(row == null ? null : ((TextView) row.findViewById(R.id.quoteSymbol)).getText().toString());
        }
        return symbols;
    }

    private static String price(RecyclerView list, String symbol) {
        List<String> symbols = symbols(list);
        // The row is found by the symbol's index in the current order, so the price read follows
        // any sorting.
        View row = list.getLayoutManager().findViewByPosition(symbols.indexOf(symbol));
        return ((TextView) row.findViewById(R.id.quotePrice)).getText().toString();
    }

    @Test
    public void theQuotesListEveryCoinWithItsPrice() {
        QuoteFragment fragment = open();
        RecyclerView list = fragment.getFragmentView().findViewById(R.id.recyclerView);
        // Three rows alone are not enough: a row bound before its symbol text is set would show
        // blank, so the wait also requires no blank symbol.
        ServerCall.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && !symbols(list).contains(""));

        // Unsorted, the rows keep the server's order: USDT, BTC, ETH.
        assertEquals(Arrays.asList("USDT", "BTC", "ETH"), symbols(list));
        assertEquals("60000", price(list, "BTC"));
        assertEquals("3000", price(list, "ETH"));
    }

    @Test
    public void aHeadSortsByItsColumnAndASecondTapTurnsTheOrder() {
        QuoteFragment fragment = open();
        RecyclerView list = fragment.getFragmentView().findViewById(R.id.recyclerView);
        ServerCall.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && !symbols(list).contains(""));

        // The price head sorts high to low first, the name head A to Z.
        fragment.getFragmentView().findViewById(R.id.sortPrice).performClick();
        ServerCall.idleUntil(() -> symbols(list).equals(Arrays.asList("BTC", "ETH", "USDT")));
        assertEquals(Arrays.asList("BTC", "ETH", "USDT"), symbols(list));
        // A second tap on the same head reverses its order, so USDT at the lowest price comes
        // first.
        fragment.getFragmentView().findViewById(R.id.sortPrice).performClick();
        ServerCall.idleUntil(() -> symbols(list).equals(Arrays.asList("USDT", "ETH", "BTC")));
        assertEquals(Arrays.asList("USDT", "ETH", "BTC"), symbols(list));
        // Switching to the name head starts again from its own first order, A to Z, whatever the
        // price head had last.
        fragment.getFragmentView().findViewById(R.id.sortSymbol).performClick();
        ServerCall.idleUntil(() -> symbols(list).equals(Arrays.asList("BTC", "ETH", "USDT")));
        assertEquals(Arrays.asList("BTC", "ETH", "USDT"), symbols(list));
    }

    /** A refresh with one coin more, then one with a coin less, shows just the coins it brought. */
    @Test
    public void aRefreshWithMoreOrFewerCoinsShowsJustThose() {
        QuoteFragment fragment = open();
        RecyclerView list = fragment.getFragmentView().findViewById(R.id.recyclerView);
        ServerCall.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && !symbols(list).contains(""));
        // The quotes carry only a symbol. Only the rows' symbols are read here, not their prices.
        ArrayList<Quote> quotes = new ArrayList<>();
        for (String symbol : new String[]{"USDT", "BTC", "ETH", "TRX"}) {
            Quote quote = new Quote();
            quote.setSymbol(symbol);
            quotes.add(quote);
        }
        QuotesAdapter adapter = (QuotesAdapter) list.getAdapter();
        adapter.updateQuotes(quotes);
        ServerCall.idleUntil(() -> symbols(list).equals(Arrays.asList("USDT", "BTC", "ETH", "TRX")));
        assertEquals(Arrays.asList("USDT", "BTC", "ETH", "TRX"), symbols(list));
        // The first two quotes are copied into a new list, so the adapter does not receive a view
        // backed by quotes. USDT and BTC are all that remain, and the ETH and TRX rows must go.
        adapter.updateQuotes(new ArrayList<>(quotes.subList(0, 2)));
        ServerCall.idleUntil(() -> symbols(list).equals(Arrays.asList("USDT", "BTC")));
        assertEquals(Arrays.asList("USDT", "BTC"), symbols(list));
    }
}

/*
 * Tests that drive the wallet home (DigitalWalletActivity) under Robolectric. Each test signs up
 * and sets up holdings through raw wallet requests and server.wallet.credit. It then presents the
 * home and polls the total, list and settings views until the server's replies arrive. The figures
 * follow one price: 1.5 ETH at $3000 gives 4500.00 USD, and 2.0 ETH gives 6000.00. The same 4500
 * read in CNY is 31500.00, seven times as much.
 */
package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.NotificationCenter;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.wallet.AssetDetailActivity;
import org.normebex.ui.wallet.MyAssetFragment;
import org.normebex.ui.wallet.ReceiveFragment;
import org.normebex.ui.wallet.WalletSettingActivity;
import org.normebex.ui.wallet.model.WalletModel;
import org.normebex.ui.wallet.viewModel.AssetViewModel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The wallet home: the total of the user's assets from the server (a tap opens my assets), the
 * settings card's currency, and the followed coins' price list.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletHomeJobsTest {

    /**
     * A new test instance is made for each test, so each one takes the server from
     * ServerCall.server().
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        // Runs after every test, so a test can reuse the phone number of another.
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Wraps a header number and a JSON string in a ConnectionRequest and sends it on account 0. It
     * casts the reply to CaptchaAnswer and returns its data, so a reply of another type throws
     * ClassCastException. This file uses header 4 for deposit addresses, 1 to read the currency
     * settings, and 2 to follow a coin.
     */
    private static String walletRequest(long header, String data) {
        TLRPC2.ConnectionRequest request = new TLRPC2.ConnectionRequest();
        request.header = header;
        request.data = data;
        return ((TLRPC.CaptchaAnswer) ServerCall.send(0, request).response).data;
    }

    /** Signs up and puts 1.5 ETH on the user's deposit address, which it returns. */
    private String userWithEth() {
        ServerCall.signUp(0, "+15553401", "Ann");
        String reply = walletRequest(4L, "{\"coin_type\":[\"ETH\"]}");
        // Expects an "address" array whose first object holds the address string; any other shape
        // throws.
        String address = JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("address")
                .get(0).getAsJsonObject().get("address").getAsString();
        // At the $3000 price the list shows, 1.5 ETH makes the home's total 4500.00 USD.
        server.wallet.credit(address, "ETH", "1.5");
        return address;
    }

    /** Opens the home as the settings page's wallet row does (SettingsView). */
    private static DigitalWalletActivity openHome(LaunchActivity activity) {
        DigitalWalletActivity home = new DigitalWalletActivity();
        // presentFragment returns false when the fragment is refused, and assertTrue then fails
        // the test right here.
        assertTrue(activity.presentFragment(home));
        return home;
    }

    @Test
    public void theHomeShowsTheAssetsTotalAndOpensMyAssets() {
        userWithEth();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DigitalWalletActivity home = openHome(activity);
        TextView total = home.getFragmentView().findViewById(R.id.tvAmount);
        // Waits on the number alone, then checks the whole text with its currency.
        ServerCall.idleUntil(() -> total.getText().toString().startsWith("4500.00"));
        assertEquals("4500.00 USD", total.getText().toString());

        total.performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof MyAssetFragment);
        assertTrue(activity.getLastFragment() instanceof MyAssetFragment);
    }

    /** Shown again after a screen above it closes, the home takes the pushed assets. */
    @Test
    public void afterAPauseTheHomeTakesPushedAssets() {
        String address = userWithEth();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DigitalWalletActivity home = openHome(activity);
        TextView total = home.getFragmentView().findViewById(R.id.tvAmount);
        ServerCall.idleUntil(() -> total.getText().toString().equals("4500.00 USD"));
        // Presenting settings pauses the home. The 0.5 ETH credited meanwhile raises the holding
        // to 2.0 ETH, which is 6000.00 USD once back returns to the home.
        home.presentFragment(new WalletSettingActivity());
        server.wallet.credit(address, "ETH", "0.5");
        activity.onBackPressed();
        // the home fetches its info again on resume
        ServerCall.idleUntil(() -> total.getText().toString().equals("6000.00 USD"));

        // 7500.00 comes from no server reply, so the assertion proves the total takes the Assets
        // posted as WALLET_ASSETS on account 0's NotificationCenter.
        WalletModel.Assets assets = new WalletModel.Assets();
        assets.getSum().setBalance_sum("7500.00");
        assets.getSum().setCurrency("USD");
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.WALLET_ASSETS, assets);
        ServerCall.idleUntil(() -> total.getText().toString().equals("7500.00 USD"));
        assertEquals("7500.00 USD", total.getText().toString());
    }

    /** The mine screen's total: its action button moves the wallet on to the next currency. */
    @Test
    public void theMineTotalsActionMovesToTheNextCurrency() {
        userWithEth();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DigitalWalletActivity home = openHome(activity);
        TextView total = home.getFragmentView().findViewById(R.id.tvAmount);
        ServerCall.idleUntil(() -> total.getText().toString().equals("4500.00 USD"));

        // The view model is built straight on the home. Its action should leave the server's
        // settings listing CNY with state 1.
        new AssetViewModel(home, true).onActionClick();
        // Each poll sends a new header-1 request, so the condition turns true once the server has
        // stored the change.
        ServerCall.idleUntil(() -> walletRequest(1L, "{}").contains("{\"currency\":\"CNY\",\"state\":1}"));
        assertTrue(walletRequest(1L, "{}").contains("{\"currency\":\"CNY\",\"state\":1}"));
    }

    /** The settings card shows the server's currency; a currency picked there is the home's total's. */
    @Test
    public void theSettingsCardChangesTheCurrencyOfTheTotal() {
        userWithEth();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DigitalWalletActivity home = openHome(activity);
        TextView total = home.getFragmentView().findViewById(R.id.tvAmount);
        ServerCall.idleUntil(() -> total.getText().toString().equals("4500.00 USD"));

        // The right menu's second item opens the wallet settings screen.
        home.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof WalletSettingActivity);
        // The screen's rows: the action bar, then the cards.
        ViewGroup card = (ViewGroup) ((ViewGroup) activity.getLastFragment().getFragmentView()).getChildAt(2);
        // Found by child index, so reordering the card's children or the screen's rows breaks this
        // lookup.
        TextView currency = (TextView) card.getChildAt(2);
        ServerCall.idleUntil(() -> currency.getText().toString().equals("USD"));

        card.performClick();
        // The card's click shows a sheet, and ShadowDialog gives the dialog shown last.
        Dialog sheet = ShadowDialog.getLatestDialog();
        WheelView wheel = sheet.getWindow().getDecorView().findViewById(R.id.rpmPayTypeView);
        // Position 1 is expected to be CNY. The done button confirms the choice and sends it to
        // the server.
        wheel.setCurrentItem(1);
        sheet.getWindow().getDecorView().findViewById(R.id.sheet_done).performClick();
        ServerCall.idleUntil(() -> currency.getText().toString().equals("CNY"));
        assertEquals("CNY", currency.getText().toString());

        // Back to the home, which reloads: 4500 USD is read as 31500.00 CNY, seven times as much.
        activity.onBackPressed();
        ServerCall.idleUntil(() -> total.getText().toString().endsWith("CNY"));
        assertEquals("31500.00 CNY", total.getText().toString());
    }

    /** With no coin followed, the list gives way to the add entry, which opens the coins to follow. */
    @Test
    public void withNoFollowedCoinTheAddEntryOpensTheCoinsToFollow() {
        // No credit and no followed coin, unlike userWithEth.
        ServerCall.signUp(0, "+15553401", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DigitalWalletActivity home = openHome(activity);
        // The focus card's container holds the add entry at child 1 and the price list at child 2;
        // both are found by index.
        ViewGroup focus = (ViewGroup) ((ViewGroup) home.getFragmentView().findViewById(R.id.walletFocus)).getChildAt(0);
        View addEntry = focus.getChildAt(1);
        RecyclerView list = (RecyclerView) focus.getChildAt(2);
        // A non-empty total shows the home's first load is done before visibility is checked.
        ServerCall.idleUntil(() -> ((TextView) home.getFragmentView().findViewById(R.id.tvAmount)).getText().length() > 0);
        assertEquals(View.VISIBLE, addEntry.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        addEntry.performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof ReceiveFragment);
        assertTrue(activity.getLastFragment() instanceof ReceiveFragment);
    }

    /** A followed coin is listed with the user's holding and its price; a tap opens the coin. */
    @Test
    public void aFollowedCoinIsListedWithItsPriceAndOpensItsDetail() {
        userWithEth();
        // Following ETH before the home opens means its first load already lists the coin.
        walletRequest(2L, "{\"action\":\"add\",\"coin_type\":\"ETH\"}");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DigitalWalletActivity home = openHome(activity);
        ViewGroup focus = (ViewGroup) ((ViewGroup) home.getFragmentView().findViewById(R.id.walletFocus)).getChildAt(0);
        RecyclerView list = (RecyclerView) focus.getChildAt(2);
        // The adapter can be null until data arrives; one item stands for the one followed coin.
        ServerCall.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, focus.getChildAt(1).getVisibility());
        // findViewByPosition only finds laid-out rows, so the list is measured 720 wide and at
        // most 1280 high first.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("ETH", ((TextView) row.findViewById(R.id.coinView)).getText().toString());
        // contains, not equals, since the balance text may carry more than the number.
        assertTrue(((TextView) row.findViewById(R.id.balanceView)).getText().toString().contains("1.5"));
        assertEquals("$3000", ((TextView) row.findViewById(R.id.priceView)).getText().toString());

        row.performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof AssetDetailActivity);
        // The detail screen gets the coin under the "coinType" argument.
        assertEquals("ETH", activity.getLastFragment().getArguments().getString("coinType"));
    }
}

/*
 * Checks the collect-code screen, CollectQrCodeActivity, and the web wallet page,
 * VirtualCurrencyActivity, that scanned pay codes and the wallet's own links open. The code tests
 * go through open(), which starts the server, signs up a user and returns only once the QR image
 * has a drawable. The web tests reach the page's JavaScript bridge through Robolectric's WebView
 * shadow, call invoke directly, and read the answer from the last script the WebView evaluated.
 * The scan test also issues a real HTTP request to the URL the WebView was given.
 */
package org.normebex.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.config.AppConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.VirtualCurrencyActivity;
import org.normebex.ui.ptactivities.QrScanActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The collect code, opened the way the main screen's menu opens it: a code for the user's wallet in the chosen coin, from the server's data. */
@RunWith(RobolectricTestRunner.class)
public class CollectQrCodeJobsTest {

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * The coin is read from AppConfig when the screen opens, so tests that need a given coin set
     * it before calling this. Waiting for a non-null drawable means the callers start from a
     * finished code.
     */
    private static CollectQrCodeActivity open() {
        ServerCall.server();
        ServerCall.signUp(0, "+15553301", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        CollectQrCodeActivity fragment = new CollectQrCodeActivity();
        assertTrue(activity.presentFragment(fragment));
        ImageView code = fragment.getFragmentView().findViewById(R.id.qrCode);
        ServerCall.idleUntil(() -> code.getDrawable() != null);
        return fragment;
    }

    @Test
    public void theCodeIsMadeForTheChosenCoinAndAnotherCoinMakesANewOne() {
        AppConfig.Companion.setCoinType("BTC");
        CollectQrCodeActivity fragment = open();
        View view = fragment.getFragmentView();
        assertEquals("BTC", ((TextView) view.findViewById(R.id.tvCoinType)).getText().toString());
        // The first drawable is kept so that a changed coin can be detected by object identity. A
        // redrawn code must be a new Drawable instance, not the same one updated in place.
        Drawable first = ((ImageView) view.findViewById(R.id.qrCode)).getDrawable();

        view.findViewById(R.id.selectLayout).performClick();
        // ShadowDialog.getLatestDialog gives the sheet that the selectLayout tap just showed. Its
        // coin list is looked up in that dialog's own decor view, not in the fragment's view.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        RecyclerView list = sheet.getWindow().getDecorView().findViewById(R.id.recyclerView);
        ServerCall.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The height is AT_MOST here, so the list in the sheet can size to its three rows. The
        // laid-out rows are in server order: USDT at position 0, BTC at 1 and ETH at 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        ViewGroup eth = (ViewGroup) list.getLayoutManager().findViewByPosition(2);
        // In each row the coin name is the second child of the first LinearLayout.
        assertEquals("ETH", ((TextView) ((LinearLayout) eth.getChildAt(0)).getChildAt(1)).getText().toString());
        eth.performClick();

        TextView coin = view.findViewById(R.id.tvCoinType);
        ServerCall.idleUntil(() -> "ETH".equals(coin.getText().toString()));
        assertEquals("ETH", AppConfig.Companion.getCoinType());
        ImageView code = view.findViewById(R.id.qrCode);
        ServerCall.idleUntil(() -> code.getDrawable() != first);
        assertNotSame(first, code.getDrawable());
    }

    @Test
    public void aCoinTheServerNoLongerServesGivesWayToItsFirstCoin() {
        // DOGE is not among the three served coins, so the screen falls back to USDT, the first
        // one. It shows USDT and also writes it back to AppConfig.
        AppConfig.Companion.setCoinType("DOGE");
        CollectQrCodeActivity fragment = open();
        assertEquals("USDT", ((TextView) fragment.getFragmentView().findViewById(R.id.tvCoinType)).getText().toString());
        assertEquals("USDT", AppConfig.Companion.getCoinType());
    }

    /** Share offers the saved card to the other apps, as a content URI they may read. */
    @Test
    public void shareOffersTheCardToOtherApps() {
        // Both the media-read permissions and the external-storage pair are granted to the
        // application before the screen opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CollectQrCodeActivity fragment = open();
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(fragment.getParentActivity());
        // Activities started while the screen opened are cleared, so the next started activity can
        // only come from the share tap.
        shadow.clearNextStartedActivities();
        fragment.getFragmentView().findViewById(R.id.tvShareCode).performClick();
        ServerCall.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A null package on the inner send intent means it is not bound to one app, and any app
        // the chooser lists may take it.
        assertNull(send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
    }

    /** A pay code the scanner reads opens the web wallet's page for it, which the web stand-in serves. */
    @Test
    public void aScannedPayCodeOpensTheWebWalletsPage() throws Exception {
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        // The server at web_base_url is stopped in finally, so a failed assertion does not leave
        // it running for the next test.
        try {
            ServerCall.server();
            ServerCall.signUp(0, "+15553302", "Bob");
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            QrScanActivity scanner = new QrScanActivity();
            assertTrue(activity.presentFragment(scanner));
            // The order id the page must show is the text after the scheme of the scanned string,
            // order42.
            scanner.handleScanText("pcpay://order42");
            ServerCall.idleUntil(() -> activity.getLastFragment() instanceof VirtualCurrencyActivity);
            WebView web = ServerCall.find(activity.getLastFragment().getFragmentView(), WebView.class);
            String url = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, connection.getResponseCode());
            String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h1>Pay</h1>") && html.contains("order42"));
        } finally {
            WebStandIn.stop();
        }
    }

    /**
     * Opens the wallet page with a render URL under web_base_url and returns the WebView found in
     * its view tree. The bridge tests using it start no web server; they call the bridge object
     * directly.
     */
    private static WebView openWallet(LaunchActivity activity) {
        Bundle args = new Bundle();
        args.putString("url", activity.getString(R.string.web_base_url) + "/render?content=order43&type=qr");
        assertTrue(activity.presentFragment(new VirtualCurrencyActivity(args)));
        return ServerCall.find(activity.getLastFragment().getFragmentView(), WebView.class);
    }

    /** The web wallet's page asks for a scan and gets the scanned code back once the scanner closes. */
    @Test
    public void theWalletPageGetsTheCodeItAskedToScan() {
        ServerCall.server();
        ServerCall.signUp(0, "+15553303", "Cy");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The camera permission is granted up front.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebView web = openWallet(activity);
        ((VirtualCurrencyActivity.JsBridge) shadowOf(web).getJavascriptInterface("DalbeRiaJSBridge")).invoke("ScanQR", "{}", "scan1", 0L);
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof QrScanActivity);
        ((QrScanActivity) activity.getLastFragment()).handleScanText("bc1qpayee");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js != null && js.contains("scan1") && js.contains("bc1qpayee"));
    }

    /** The web wallet's bridge answers its own site's pages, not a page of another site a link leads to. */
    @Test
    public void theWalletBridgeAnswersOnlyTheWalletsSite() {
        ServerCall.server();
        ServerCall.signUp(0, "+15553304", "Di");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WebView web = openWallet(activity);
        VirtualCurrencyActivity.JsBridge bridge = (VirtualCurrencyActivity.JsBridge) shadowOf(web).getJavascriptInterface("DalbeRiaJSBridge");
        bridge.invoke("version", "", "v1", 0L);
        ServerCall.idleUntil(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"v1\""));

        // After this load the WebView's URL is on another site. The answer checked next must not
        // carry "v2", even though the same bridge object is called.
        web.loadUrl("https://help.example.org/fees");
        bridge.invoke("version", "", "v2", 0L);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(web).getLastEvaluatedJavascript().contains("\"v2\""));
    }

    /** A request the wallet page sends without its data (a switchApp with no address) opens nothing, and the page's next request is answered. */
    @Test
    public void aRequestWithoutItsDataLeavesTheWalletPageAnswering() {
        ServerCall.server();
        ServerCall.signUp(0, "+15553305", "Ed");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WebView web = openWallet(activity);
        VirtualCurrencyActivity.JsBridge bridge = (VirtualCurrencyActivity.JsBridge) shadowOf(web).getJavascriptInterface("DalbeRiaJSBridge");
        // A switchApp with an empty payload must neither open a new screen nor block the bridge.
        // Both are checked next: the version call is answered and the last fragment is still the
        // wallet page.
        bridge.invoke("switchApp", "", "", 0L);
        bridge.invoke("version", "", "v1", 0L);
        ServerCall.idleUntil(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"v1\""));
        assertTrue(activity.getLastFragment() instanceof VirtualCurrencyActivity);
    }
}

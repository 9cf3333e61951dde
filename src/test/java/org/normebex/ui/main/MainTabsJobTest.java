package org.normebex.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.moment.ui.MomentsSendActivity;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.BotSquare.BotSquareFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.Stories.ui.StoriesFragment;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.miniProgram.activity.MiniProgramFragment;
import org.normebex.ui.miniProgram.activity.MiniProgramHomeActivity;
import org.normebex.ui.ptactivities.DiscoverySettingActivity;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.normebex.ui.ptactivities.QrScanActivity;
import org.normebex.ui.sticker.StickerStoreFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The discover tab (the tiles the account's flags allow, hidden by the discover settings, each
 * opening its screen) and the game tab (the game center's page).
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobTest {

    /**
     * One server handle for the whole class; tests set per-user flags on its `discovery` part by
     * user id before the tab that reads them opens.
     */
    private final MessengerServer server = ServerCall.server();

    /**
     * Runs after every test: drops account 0's controller state and stops the server at the
     * address in `R.string.server_address`.
     */
    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * An EXACTLY spec fixes the view at 480 wide and 4000 tall, and `layout` then places its
     * children at that size. The tall height lets a list lay out many rows in one pass.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /**
     * Pre-order walk that adds the text of each visible `TextView`. Invisible or gone ones are
     * skipped, and a non-group, non-text view adds nothing.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Depth-first search that returns the first view of the type, counting `view` itself, or null
     * if the subtree has none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * `contentEquals` compares the characters of any `CharSequence`, so styled text still matches
     * a plain label; the first match in pre-order wins.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tiles the tab lists, by their label. */
    private static Map<String, View> tiles(DiscoveryView tab) {
        // Lays the tab out again on each call, so rows that arrived since the last call are
        // counted.
        layout(tab);
        RecyclerListView list = find(tab, RecyclerListView.class);
        Map<String, View> tiles = new LinkedHashMap<>();
        // Only rows the list has laid out are read. A row with several non-empty labels is entered
        // under each of them, and a later row with the same label replaces the earlier one.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> labels = new ArrayList<>();
            texts(list.getChildAt(i), labels);
            for (String label : labels) {
                if (!label.isEmpty()) {
                    tiles.put(label, list.getChildAt(i));
                }
            }
        }
        return tiles;
    }

    /**
     * `launched` is a one-element out-array that hands the activity back along with the returned
     * tab.
     */
    private DiscoveryView openTab(TLRPC.User user, LaunchActivity[] launched) {
        // The horizontal FansX mode is off for this account, so the tiles are rows of one list.
        server.discovery.setFeature(user.id, "fansXEnabled", false);
        // `setup()` takes the activity through create, start and resume. The account signed up
        // beforehand is logged in, so the last fragment is the main screen.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launched[0] = activity;
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();
        main.getBottomBar().getDiscoveryLayout().performClick();
        DiscoveryView tab = find(main.getFragmentView(), DiscoveryView.class);
        // Polls until both the sticker-store and scan tiles are listed, so the list is filled
        // before any assertion; `tiles` is rebuilt on each check.
        ServerCall.idleUntil(() -> tiles(tab).containsKey(activity.getString(R.string.StickerStore))
                && tiles(tab).containsKey(activity.getString(R.string.Scan)));
        return tab;
    }

    @Test
    public void tabShowsTheAllowedTilesAndEachOpensItsScreen() {
        TLRPC.User user = ServerCall.signUp(0, "+15557001", "Dee");
        // Set before `openTab` builds the tab, so the list is made without the wallet tile.
        server.discovery.setFeature(user.id, "showWallet", false);
        LaunchActivity[] launched = {null};
        DiscoveryView tab = openTab(user, launched);
        LaunchActivity activity = launched[0];
        // Camera permission is granted before the Scan tile is tapped, whose screen is expected to
        // be `QrScanActivity`.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);

        Map<String, View> tiles = tiles(tab);
        // The wallet is not offered to this account; the market, offered and kept, shows.
        assertFalse(tiles.containsKey(activity.getString(R.string.LegalWallet)));
        assertTrue(tiles.containsKey(activity.getString(R.string.AppMarket)));

        // Insertion order is tap order. "More" comes last because the settings screen it opens is
        // kept on top and used further down.
        Map<Integer, Class<?>> opens = new LinkedHashMap<>();
        opens.put(R.string.StickerStore, StickerStoreFragment.class);
        opens.put(R.string.MiniProgram, MiniProgramHomeActivity.class);
        opens.put(R.string.MyStory, StoriesFragment.class);
        opens.put(R.string.RobotMall, BotSquareFragment.class);
        opens.put(R.string.Scan, QrScanActivity.class);
        opens.put(R.string.More, DiscoverySettingActivity.class);
        for (Map.Entry<Integer, Class<?>> tile : opens.entrySet()) {
            String label = activity.getString(tile.getKey());
            // Rows are looked up anew each round, since closing a screen can lay the tab out
            // again; the label is the failure message if a tile is missing.
            View row = tiles(tab).get(label);
            assertNotNull(label, row);
            row.performClick();
            // Runs the main looper's queued work so the tapped tile's screen is pushed before
            // `getLastFragment` is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            BaseFragment shown = activity.getLastFragment();
            assertEquals(label, tile.getValue(), shown.getClass());
            // Every screen but the settings is closed without animation, so the next tap starts
            // from the tab again.
            if (!(shown instanceof DiscoverySettingActivity)) {
                shown.finishFragment(false);
            }
        }

        // The moments row's "Create dynamic" opens the composer.
        View tip = findText(tiles(tab).get(activity.getString(R.string.createDynamic)), activity.getString(R.string.createDynamic));
        while (!tip.hasOnClickListeners()) {
            tip = (View) tip.getParent();
        }
        tip.performClick();
        assertEquals(MomentsSendActivity.class, activity.getLastFragment().getClass());
        activity.getLastFragment().finishFragment(false);

        // The game center tile opens the game center's mini program in its host.
        tiles(tab).get(activity.getString(R.string.GameCenter)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(started.getComponent().getClassName().contains("MiniProgram"));

        // Switched off in the settings the "More" tile opened, the game center's tile is gone.
        DiscoverySettingActivity settings = (DiscoverySettingActivity) activity.getLastFragment();
        View list = settings.getFragmentView();
        layout(list);
        ((View) findText(list, activity.getString(R.string.GameCenter)).getParent()).performClick();
        settings.finishFragment();
        // Waits until the tab drops the game center tile, then checks that other tiles, such as
        // the sticker store, remain.
        ServerCall.idleUntil(() -> !tiles(tab).containsKey(activity.getString(R.string.GameCenter)));
        assertFalse(tiles(tab).containsKey(activity.getString(R.string.GameCenter)));
        assertTrue(tiles(tab).containsKey(activity.getString(R.string.StickerStore)));
        assertTrue(server.discovery.settingsOf(user.id).show_game_center);
    }

    @Test
    public void theLiveTileWarnsAMinorWhoseIKnowOpensTheRecommendedApps() throws Exception {
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        try {
            WebStandIn.addApp("chess", "Chess", "Play chess");
            TLRPC.User user = ServerCall.signUp(0, "+15557004", "Kim");
            LaunchActivity[] launched = {null};
            DiscoveryView tab = openTab(user, launched);
            LaunchActivity activity = launched[0];
            tiles(tab).get(activity.getString(R.string.GirlLive)).performClick();
            android.app.Dialog warning = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            org.normebex.tgnet.TestSetup.tap(warning.getWindow().getDecorView(), activity.getString(R.string.IKnow));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            BaseFragment center = activity.getLastFragment();
            assertEquals(org.normebex.ui.miniProgram.activity.MiniProgramCenterFragment.class, center.getClass());
            ServerCall.idleUntil(() -> ServerCall.texts(center.getFragmentView()).contains("Chess"));
            assertTrue(ServerCall.texts(center.getFragmentView()).contains("Play chess"));
            // the app's name reads on its white row
            assertTrue(((TextView) org.normebex.tgnet.TestSetup.shownText(center.getFragmentView(), "Chess")).getCurrentTextColor() != android.graphics.Color.WHITE);
        } finally {
            WebStandIn.stop();
        }
    }

    @Test
    public void gameTabShowsTheGameCentersPage() throws Exception {
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        try {
            WebStandIn.addApp("gamecenter", "Game center", "Games to play");
            TLRPC.User gil = ServerCall.signUp(0, "+15557002", "Gil");
            // Bob, on account 1, messages Gil so that Gil has a chat with Bob; the share screen
            // below waits for "Bob" to be listed.
            ServerCall.signUp(1, "+15557003", "Bob");
            TLRPC.TL_messages_sendMessage hello = new TLRPC.TL_messages_sendMessage();
            hello.peer = new TLRPC.InputPeer();
            hello.peer.user_id = gil.id;
            hello.message = "hi Gil";
            ServerCall.send(1, hello);
            // The app launches as account 0, Gil's.
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();
            main.getBottomBar().getGameLayout().performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNotNull(find(main.getFragmentView(), GameCenterView.class));

            MiniProgramFragment page = (MiniProgramFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_game_center_container);
            // The web view's last URL is fetched over HTTP with OkHttp to read the page's
            // `<title>`.
            String url = shadowOf(page.getWebView()).getLastLoadedUrl();
            String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
            assertTrue(html.contains("<title>Game center</title>"));

            // the page's share call shows the share menu
            Object bridge = shadowOf(page.getWebView()).getJavascriptInterface("messageHandlers");
            bridge.getClass().getMethod("jsCall", String.class, String.class).invoke(bridge, "shareToAppMessage", "{\"shareInfo\":\"level 3\",\"isShow\":true}");
            // A supplier re-reads the latest dialog on each call, so the waits below see the menu
            // once it is created.
            java.util.function.Supplier<android.app.Dialog> menu = org.robolectric.shadows.ShadowDialog::getLatestDialog;
            ServerCall.idleUntil(() -> menu.get() != null && ServerCall.find(menu.get().getWindow().getDecorView(), org.normebex.ui.myviews.WebShareAlertView.class) != null);
            assertNotNull(ServerCall.find(menu.get().getWindow().getDecorView(), org.normebex.ui.myviews.WebShareAlertView.class));
            assertTrue(menu.get().isShowing());

            // its "Send to friends" opens the share screen; the chat picked gets the game's name and link
            org.normebex.tgnet.TestSetup.tap(menu.get().getWindow().getDecorView(), activity.getString(R.string.sendtofriends));
            org.normebex.ui.ShareFragment share = (org.normebex.ui.ShareFragment) activity.getLastFragment();
            ServerCall.idleUntil(() -> ServerCall.texts(share.getFragmentView()).contains("Bob"));
            org.normebex.tgnet.TestSetup.tap(share.getFragmentView(), "Bob");
            org.normebex.tgnet.TestSetup.tap(share.getFragmentView(), "Send");
            ServerCall.idleUntil(() -> org.normebex.tgnet.TestSetup.history(1, gil.id).get(0).message.startsWith("Game center"));
            assertTrue(org.normebex.tgnet.TestSetup.history(1, gil.id).get(0).message.startsWith("Game center\nwebapp://game?appid=gamecenter&"));

            // its "Send to moments" opens the moment composer with the game; the moment sent carries the game's link
            org.normebex.stubs.grpc.GrpcStandIn.start();
            share.finishFragment(false);
            bridge.getClass().getMethod("jsCall", String.class, String.class).invoke(bridge, "shareToAppMessage", "{\"shareInfo\":\"level 3\",\"isShow\":true}");
            ServerCall.idleUntil(() -> menu.get().isShowing());
            org.normebex.tgnet.TestSetup.tap(menu.get().getWindow().getDecorView(), activity.getString(R.string.sendtomoments));
            MomentsSendActivity composer = (MomentsSendActivity) activity.getLastFragment();
            org.normebex.tgnet.TestSetup.tap(composer.getFragmentView(), activity.getString(R.string.SendMoment));
            // Waits until account 0's feed has a moment, then checks that its game URL carries the
            // same app id.
            ServerCall.idleUntil(() -> !org.normebex.tgnet.TestSetup.feed(0).isEmpty());
            assertTrue(org.normebex.tgnet.TestSetup.feed(0).get(0).getGameUrl().startsWith("webapp://game?appid=gamecenter&"));
        } finally {
            WebStandIn.stop();
        }
    }
}

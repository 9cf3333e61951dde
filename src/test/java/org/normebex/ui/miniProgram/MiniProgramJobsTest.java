/*
 * Exercises mini programs against WebStandIn, which each test starts with a weather app and a
 * chess app. MiniProgramUtils.openUrlIfMiniProgram turns a webapp link into an Intent for a
 * MiniProgramUIActivity subclass, with the app id under "app_id_key_". The test builds that host
 * from the intent, takes its fragment's WebView, and drives the page's "messageHandlers" interface
 * by calling jsCall(name, json) through reflection. Answers are read from the last JavaScript the
 * shadow evaluated. State shared across tests includes MiniProgramUtils.INSTANCE's slot and launch
 * data, the ActivityManager shadow's task list and a one-second double-tap guard, which is why the
 * tests sleep 1100 ms before opening and clear the task list when done.
 */
package org.normebex.ui.miniProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.tgnet.ServerCall;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ChatActivity;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.floating.FloatWindowManager;
import org.normebex.ui.miniProgram.activity.MiniProgramFragment;
import org.normebex.ui.miniProgram.activity.MiniProgramUIActivity;
import org.normebex.ui.ptactivities.InnerBrowseActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import x260ky.m720gs.a2m0t.wz00h.R;

/** Mini programs opened from a link, their page and bridge, recent use and search, against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramJobsTest {

    @Before
    public void startServer() throws Exception {
        // The base URL comes from the app's own resources, so the app's requests reach this
        // server.
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        // Each app is registered with an id, a title and a description, and the search test relies
        // on these two.
        WebStandIn.addApp("weather", "Weather", "Forecasts for your city");
        WebStandIn.addApp("chess", "Chess", "Play a game");
    }

    @After
    public void stopServer() {
        WebStandIn.stop();
    }

    @Test
    public void linkOpensTheAppInItsHostWithItsPageBridgeAndRecentUse() throws Exception {
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opens closer than a second apart are taken for a double tap (another test may just have opened one).
        Thread.sleep(1100);
        // The link carries appid and appName as query parameters, and the method returns true when
        // it handles the link as a mini program.
        assertTrue(MiniProgramUtils.openUrlIfMiniProgram(opener,
                "webapp://game?appid=weather&appName=Weather&appIconUrl=", 4));
        // The shadow records the started Intent instead of running it, so the test reads the
        // extras and builds the host itself.
        Intent started = shadowOf(opener).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("weather", started.getStringExtra("app_id_key_"));

        // The host class is read from the Intent because the opener picks one of several host
        // classes (the slot test sees five distinct ones); it only has to be a
        // MiniProgramUIActivity.
        Class<?> host = Class.forName(started.getComponent().getClassName());
        assertTrue(MiniProgramUIActivity.class.isAssignableFrom(host));
        @SuppressWarnings("unchecked")
        FragmentActivity app = Robolectric.buildActivity((Class<FragmentActivity>) host, started).setup().get();
        MiniProgramFragment fragment = (MiniProgramFragment) app.getSupportFragmentManager().getFragments().get(0);
        WebView web = fragment.getWebView();
        ShadowWebView shadow = shadowOf(web);
        // ShadowWebView only records the loaded URL, so the page is fetched with OkHttp to check
        // that its title is the weather app's.
        String url = shadow.getLastLoadedUrl();
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page.contains("<title>Weather</title>"));
        assertEquals("weather", MiniProgramUtils.getTopAppId());

        // The page asks for the app version as its script does.
        Object bridge = shadow.getJavascriptInterface("messageHandlers");
        // jsCall is looked up by reflection because the bridge's class is only known at runtime;
        // it takes the call name and a JSON argument string.
        Method jsCall = bridge.getClass().getMethod("jsCall", String.class, String.class);
        jsCall.invoke(bridge, "getAppVersion", "{}");
        // The answer arrives asynchronously through evaluateJavascript, so the test waits for any
        // evaluated script, then checks that it names the call and carries
        // BuildVars.versionName().
        ServerCall.idleUntil(() -> shadow.getLastEvaluatedJavascript() != null);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("\"getAppVersion\""));
        assertTrue(shadow.getLastEvaluatedJavascript().contains(BuildVars.versionName()));

        // The open was reported, so the app shows in recent use.
        List<Object> recent = new ArrayList<>();
        // The open is reported to the server asynchronously. The test waits until WebStandIn lists
        // weather for account 0, then fetchRecentUseList hands a list of MiniProgram in args[0].
        ServerCall.idleUntil(() -> WebStandIn.recentOf(0).contains("weather"));
        MiniProgramReporter.fetchRecentUseList(0, args -> recent.add(args[0]));
        ServerCall.idleUntil(() -> !recent.isEmpty());
        List<?> apps = (List<?>) recent.get(0);
        assertEquals(1, apps.size());
        assertEquals("Weather", ((MiniProgram) apps.get(0)).getName());
        assertTrue(MiniProgramUtils.INSTANCE.getAppStarted());

        // The page launches another app as its script does, once it has loaded (opens closer than a
        // second apart are taken for a double tap); the plugin posts the launch 5 ms later.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // idleFor advances the main looper's clock and runs what the page posted after loading,
        // and the sleep lets a second of real time pass, so the double-tap guard passes.
        Thread.sleep(1100);
        jsCall.invoke(bridge, "launchMiniProgram", "{\"appId\":\"chess\",\"appName\":\"Chess\",\"parentAppId\":\"\"}");
        // Ten milliseconds of looper time cover the launch the plugin posts 5 ms after the call.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        // The new app is started from the weather host, not from the first opener, so its Intent
        // is recorded on the host's shadow.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertNotNull(launched);
        assertEquals("chess", launched.getStringExtra("app_id_key_"));
        // The launching app is the parent the new one signs its calls for.
        assertEquals("weather", MiniProgramUtils.INSTANCE.getSigningKey());

        // Closing the app finishes its host.
        MiniProgramUtils.closeApp("weather");
        // closeApp is given the app id, and the host running that app ends up finishing.
        assertTrue(app.isFinishing());
    }

    /** The chess app opened in front of the messenger, whose own task runs behind it; its page's shadow. */
    private static ShadowWebView chessInFrontOf(LaunchActivity main) throws Exception {
        // A running-task list whose base activity is LaunchActivity stands for the messenger's own
        // task behind the app. Callers clear this list afterwards because the shadow keeps it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(main, LaunchActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opens closer than a second apart are taken for a double tap (another test may just have opened one).
        Thread.sleep(1100);
        assertTrue(MiniProgramUtils.openUrlIfMiniProgram(opener, "webapp://game?appid=chess&appName=Chess&appIconUrl=", 4));
        Intent started = shadowOf(opener).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        FragmentActivity app = Robolectric.buildActivity((Class<FragmentActivity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
        return shadowOf(((MiniProgramFragment) app.getSupportFragmentManager().getFragments().get(0)).getWebView());
    }

    @Test
    public void webLinkThePageOpensShowsInTheAppsBrowserWhileTheAppRuns() throws Exception {
        LaunchActivity main = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowWebView shadow = chessInFrontOf(main);

        // The link points at a page on the same web base, which is expected to open in the
        // messenger's InnerBrowseActivity and not inside the app.
        String page = ApplicationLoader.applicationContext.getString(R.string.web_base_url) + "/agreement";
        Object bridge = shadow.getJavascriptInterface("messageHandlers");
        bridge.getClass().getMethod("jsCall", String.class, String.class).invoke(bridge, "openUrl", "{\"url\":\"" + page + "\"}");
        // The browser fragment is pushed asynchronously onto main, so the test polls main's last
        // fragment before checking the page's answer and the url argument.
        ServerCall.idleUntil(() -> main.getLastFragment() instanceof InnerBrowseActivity);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("\"openUrl\", {\"result\":true}"));
        assertEquals(page, main.getLastFragment().getArguments().getString("url"));
        // The app's own task comes to the front to show it.
        assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The shadow keeps its tasks for the next test.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
    }

    @Test
    public void aUsersLinkThePageOpensShowsTheUser() throws Exception {
        TLRPC.User bobby = ServerCall.signUp(1, "+15553541", "Bobby");
        TLRPC.TL_account_updateUsername name = new TLRPC.TL_account_updateUsername();
        name.username = "bobby";
        ServerCall.send(1, name);
        ServerCall.signUp(0, "+15553542", "Ann");
        UserConfig.selectedAccount = 0;
        // With the overlay allowed, the app goes to its bubble and the link opens.
        ShadowSettings.setCanDrawOverlays(true);
        // The ActivityController is kept so that the finally block can destroy the activity.
        ActivityController<LaunchActivity> started = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity main = started.get();
        try {
            Object bridge = chessInFrontOf(main).getJavascriptInterface("messageHandlers");
            bridge.getClass().getMethod("jsCall", String.class, String.class).invoke(bridge, "openUrl", "{\"url\":\"tt://resolve?domain=bobby\"}");
            ServerCall.idleUntil(() -> main.getLastFragment() instanceof ChatActivity);
            // The chat opened for the link carries Bobby's id under "user_id".
            assertEquals(bobby.id, main.getLastFragment().getArguments().getInt("user_id"));
        } finally {
            // The finally block undoes everything this test set: the overlay permission, the
            // floating window, the task list, the activity, accounts 0 and 1 and the messenger
            // server. This class has no @After for any of them.
            ShadowSettings.setCanDrawOverlays(false);
            FloatWindowManager.dismissFloatWindow();
            shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
            started.destroy();
            for (int account = 0; account < 2; account++) {
                MessagesController.getInstance(account).cleanup();
                UserConfig.getInstance(account).clearConfig();
            }
            MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
        }
    }

    @Test
    public void aUsersLinkThePageOpensIsAnsweredOnce() throws Exception {
        LaunchActivity main = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        chessInFrontOf(main);
        ShadowSettings.setCanDrawOverlays(true);
        try {
            // The page's openUrl as its host's plugin takes it: the page hears back once.
            List<Object> answers = new ArrayList<>();
            // The plugin is built with account 0, the main activity and the calling app's id, and
            // process is called directly. Every answer it passes to the callback is collected, so
            // the count right after the call shows how many the page would get.
            new app.miniprogram.OpenUrlPlugin(0, main, "chess").process("{\"url\":\"tt://resolve?domain=bobby\"}", answers::add);
            assertEquals(1, answers.size());
        } finally {
            ShadowSettings.setCanDrawOverlays(false);
            shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
        }
    }

    @Test
    public void sixthAppOnAPhoneTakesTheFirstSlotAndClosesItsApp() {
        List<String> closed = new ArrayList<>();
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(
                (id, account, args) -> closed.add((String) args[0]), NotificationCenter.MINI_PROGRAM_CLOSE_APP);
        List<String> slots = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            MiniProgram app = new MiniProgram("app" + i, "App " + i, "", "", "", "", false);
            String slot = MiniProgramUtils.INSTANCE.pickActivityClass(app);
            MiniProgramUtils.INSTANCE.registerLaunchData(app.getAppId(), app.getName(), slot);
            slots.add(slot);
        }
        // A set made from the first five slots has size 5 only if no two of them are equal.
        assertEquals(5, new java.util.HashSet<>(slots.subList(0, 5)).size());
        assertEquals(slots.get(0), slots.get(5));
        assertEquals(List.of("app1"), closed);
    }

    @Test
    public void aShortcutTakesNoSlotAndClosesNoApp() {
        List<String> closed = new ArrayList<>();
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(
                (id, account, args) -> closed.add((String) args[0]), NotificationCenter.MINI_PROGRAM_CLOSE_APP);
        for (int i = 1; i <= 5; i++) {
            MiniProgram app = new MiniProgram("app" + i, "App " + i, "", "", "", "", false);
            MiniProgramUtils.INSTANCE.registerLaunchData(app.getAppId(), app.getName(), MiniProgramUtils.INSTANCE.pickActivityClass(app));
        }
        closed.clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MiniProgramUtils.createShortcut(activity, new MiniProgram("chess", "Chess", "", "", "", "", false));
        assertEquals(List.of(), closed);
    }

    @Test
    public void searchFindsAppsByTitleOnly() {
        List<Object> found = new ArrayList<>();
        MiniProgramReporter.searchApplets(0, 1, "wEa", args -> found.add(args[0]));
        ServerCall.idleUntil(() -> !found.isEmpty());
        AdListResponse response = (AdListResponse) found.get(0);
        assertEquals(1, response.getData().getApps().size());
        MiniProgram hit = MiniProgramUtils.parseAppUrl(response.getData().getApps().get(0).getLink());
        assertEquals("weather", hit.getAppId());
        assertEquals("Weather", hit.getName());

        found.clear();
        MiniProgramReporter.searchApplets(0, 1, "poker", args -> found.add(args[0]));
        ServerCall.idleUntil(() -> !found.isEmpty());
        assertTrue(((AdListResponse) found.get(0)).getData().getApps().isEmpty());
        // A plain https address is not taken as a mini program link even if it names an app id.
        assertFalse(MiniProgramUtils.isMiniProgramUrl("https://example.org/weather"));
    }
}

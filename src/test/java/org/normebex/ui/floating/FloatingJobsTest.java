package org.normebex.ui.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.ui.miniProgram.MiniProgram;
import org.normebex.ui.miniProgram.MiniProgramUtils;
import org.normebex.ui.miniProgram.activity.MiniProgramFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A mini program minimised to the floating bubble when its page opens a chat link, and brought back by a tap. */
@RunWith(RobolectricTestRunner.class)
public class FloatingJobsTest {

    @Before
    public void startServer() throws Exception {
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        WebStandIn.addApp("weather", "Weather", "Forecasts for your city");
        // Overlays must be allowed, or the bubble window cannot be added.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopServer() {
        // The bubble's item list is static, so it is cleared here to keep items from leaking into
        // the next test.
        FloatWindowManager.dismissFloatWindow();
        WebStandIn.stop();
    }

    private FragmentActivity openApp(String appId, String name) throws Exception {
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The URL carries the app id and name with an empty icon, and it must be recognised as a
        // mini program and opened.
        assertTrue(MiniProgramUtils.openUrlIfMiniProgram(opener, "webapp://game?appid=" + appId + "&appName=" + name + "&appIconUrl=", 4));
        Intent started = shadowOf(opener).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<FragmentActivity> host = (Class<FragmentActivity>) Class.forName(started.getComponent().getClassName());
        return Robolectric.buildActivity(host, started).setup().get();
    }

    private static void pageCalls(FragmentActivity app, String name, String param) throws Exception {
        // The fragment at index 0 of the host must be the MiniProgramFragment.
        MiniProgramFragment fragment = (MiniProgramFragment) app.getSupportFragmentManager().getFragments().get(0);
        WebView web = fragment.getWebView();
        // Reaches the "messageHandlers" JavaScript interface registered on the WebView and calls
        // its jsCall(name, param) by reflection. The main looper then runs the work that call
        // posted.
        Object bridge = shadowOf(web).getJavascriptInterface("messageHandlers");
        Method jsCall = bridge.getClass().getMethod("jsCall", String.class, String.class);
        jsCall.invoke(bridge, name, param);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> overlayViews() {
        WindowManager wm = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void chatLinkMinimisesTheAppToTheBubbleAndATapBringsItBack() throws Exception {
        FragmentActivity app = openApp("weather", "Weather");
        // Counted before the link opens, so exactly one new overlay view can be attributed to the
        // bubble.
        int viewsBefore = overlayViews().size();

        // The page asks to open a chat link. The app must be minimised into the bubble, as its
        // only item, and one overlay view added.
        pageCalls(app, "openUrl", "{\"url\":\"https://u.chat-one.example/joinchat/abc\"}");
        assertEquals(1, FloatWindowManager.getFloatingCount());
        assertTrue(FloatWindowManager.containsItem("weather"));
        List<View> views = overlayViews();
        assertEquals(viewsBefore + 1, views.size());

        // One item: a tap on the bubble opens its app again in its slot, and the bubble is empty.
        // Opens of a mini program less than a second apart are dropped (shouldProcessClick): the tap comes later.
        Thread.sleep(1000);
        // The bubble is taken to be the last overlay view added.
        View bubble = views.get(views.size() - 1);
        bubble.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertNotNull(back);
        // The reopened app is identified by the "app_id_key_" extra; the bubble must then hold no
        // items.
        assertEquals("weather", back.getStringExtra("app_id_key_"));
        assertEquals(0, FloatWindowManager.getFloatingCount());
        assertFalse(FloatWindowManager.containsItem("weather"));
    }

    @Test
    public void bubbleHoldsEachAppOnceAndAtMostFive() {
        // Inserts five distinct apps, app1 to app5, each of which must be accepted.
        for (int i = 1; i <= 5; i++) {
            assertTrue(FloatWindowManager.insertFloating(new MiniProgram("app" + i, "App " + i, "", "", "", "", false)));
        }
        // The same app again stays one item; a sixth app finds the bubble full.
        assertTrue(FloatWindowManager.insertFloating(new MiniProgram("app3", "App 3", "", "", "", "", false)));
        assertEquals(5, FloatWindowManager.getFloatingCount());
        // A sixth distinct app is refused and not added.
        assertFalse(FloatWindowManager.insertFloating(new MiniProgram("app6", "App 6", "", "", "", "", false)));
        assertFalse(FloatWindowManager.containsItem("app6"));

        // An app that closes leaves room for another.
        FloatWindowManager.removeFloatingItem(new MiniProgram("app2", "App 2", "", "", "", "", false));
        assertEquals(4, FloatWindowManager.getFloatingCount());
        assertTrue(FloatWindowManager.insertFloating(new MiniProgram("app6", "App 6", "", "", "", "", false)));
    }
}

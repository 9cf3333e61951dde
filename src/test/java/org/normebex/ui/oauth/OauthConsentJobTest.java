/*
 * Checks the OAuth consent flow for a mini program. start registers the app and its client in
 * WebStandIn. pageAsksForOauth opens the app through MiniProgramUtils, builds the host activity
 * that was started, and calls requestOAuth through the page's "messageHandlers" JavaScript
 * interface. askForOauth then presents OauthLoginFragment and waits for its content. lastAnswer
 * reads the last JavaScript sent back into the page, so pageAsksForOauth must run first. The tests
 * check that Allow issues one token and passes it on, that Cancel issues none, and that a request
 * made while the messenger is not in front brings the consent screen up.
 */
package org.normebex.ui.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.miniProgram.MiniProgramUtils;
import org.normebex.ui.miniProgram.activity.MiniProgramFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A mini program asks for OAuth: Allow on the consent screen hands its page a token, Cancel hands it none. */
@RunWith(RobolectricTestRunner.class)
public class OauthConsentJobTest {

    /**
     * Set by pageAsksForOauth. lastAnswer reads it, so it is null until a page has been opened.
     */
    private ShadowWebView page;

    @Before
    public void start() throws Exception {
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        WebStandIn.addApp("weather", "Weather", "Forecasts for your city");
        WebStandIn.addClient("weather", "Weather", "https://weather.example/cb");
    }

    @After
    public void stop() {
        WebStandIn.stop();
    }

    /** The app runs and its page calls requestOAuth; the consent screen opens as LaunchActivity opens it. */
    private OauthLoginFragment askForOauth() throws Exception {
        pageAsksForOauth();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        OauthLoginFragment consent = new OauthLoginFragment("weather");
        assertTrue(launch.presentFragment(consent));
        // The consent content turns visible only after the screen has finished loading, so the
        // test polls for it.
        ServerCall.idleUntil(() -> consent.getContentLayout().getVisibility() == View.VISIBLE);
        return consent;
    }

    /** The weather app is opened and its page calls requestOAuth. */
    private void pageAsksForOauth() throws Exception {
        // A second after any earlier open: opens within a second are taken as one tap.
        Thread.sleep(1000);
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Returns true when the URL is taken as a mini program, and starts its host activity.
        assertTrue(MiniProgramUtils.openUrlIfMiniProgram(opener, "webapp://game?appid=weather&appName=Weather&appIconUrl=", 4));
        // The started intent names the host class, which is loaded by name and then built with
        // that intent.
        Intent started = shadowOf(opener).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<FragmentActivity> host = (Class<FragmentActivity>) Class.forName(started.getComponent().getClassName());
        FragmentActivity app = Robolectric.buildActivity(host, started).setup().get();
        // The host's first fragment is the MiniProgramFragment whose WebView carries the bridge.
        WebView web = ((MiniProgramFragment) app.getSupportFragmentManager().getFragments().get(0)).getWebView();
        page = shadowOf(web);
        Object bridge = page.getJavascriptInterface("messageHandlers");
        // The bridge is reached by reflection, since only its registered name is known here;
        // jsCall takes a method name and a JSON argument string.
        Method jsCall = bridge.getClass().getMethod("jsCall", String.class, String.class);
        jsCall.invoke(bridge, "requestOAuth", "{\"appid\":\"weather\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView button(OauthLoginFragment consent, String text) {
        return find(consent.getFragmentView(), text);
    }

    private static TextView find(View view, String text) {
        // Only a TextView whose text matches exactly is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String lastAnswer() {
        String js = page.getLastEvaluatedJavascript();
        // Only JavaScript that answers requestOAuth counts; any other evaluated script gives null.
        return js != null && js.contains("\"requestOAuth\"") ? js : null;
    }

    @Test
    public void allowHandsThePageAToken() throws Exception {
        OauthLoginFragment consent = askForOauth();
        button(consent, ApplicationLoader.applicationContext.getString(R.string.Allowoauth)).performClick();
        ServerCall.idleUntil(() -> lastAnswer() != null);
        assertEquals(1, WebStandIn.tokensOf("weather").size());
        // The token that was issued is the one handed back to the page.
        assertTrue(lastAnswer().contains(WebStandIn.tokensOf("weather").get(0)));
    }

    @Test
    public void aRequestWhileTheMessengerIsBehindBringsItsConsentUp() throws Exception {
        ServerCall.signUp(0, "+15553551", "Ann");
        ActivityController<LaunchActivity> started = Robolectric.buildActivity(LaunchActivity.class).setup();
        try {
            // No task of the messenger's is in front: the page's request calls it up.
            pageAsksForOauth();
            assertTrue(started.get().getLastFragment() instanceof OauthLoginFragment);
            // The page's request started LaunchActivity, and the consent screen is on top of it.
            assertEquals(LaunchActivity.class.getName(), shadowOf(started.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Runs even when an assert fails, so the activity, account 0 and the server do not
            // carry over into later tests.
            started.destroy();
            org.normebex.messenger.MessagesController.getInstance(0).cleanup();
            org.normebex.stubs.server.MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
        }
    }

    @Test
    public void cancelHandsThePageNothing() throws Exception {
        OauthLoginFragment consent = askForOauth();
        button(consent, ApplicationLoader.applicationContext.getString(R.string.Cancel)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel sends no requestOAuth answer to the page.
        assertFalse(lastAnswer() != null);
        assertTrue(WebStandIn.tokensOf("weather").isEmpty());
    }
}

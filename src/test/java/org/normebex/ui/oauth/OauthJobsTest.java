package org.normebex.ui.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.NotificationCenter;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.oauth.model.AuthToken;
import org.normebex.ui.oauth.model.OAuthModels;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The OAuth steps the consent screen runs (client info, authorize, token) against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OauthJobsTest {

    /**
     * Holds the latest args for each notification id. A second event with the same id replaces one
     * that await has not yet taken.
     */
    private final Map<Integer, Object[]> events = new HashMap<>();
    /**
     * A single delegate serves all three ids. It only records; the tests do the checking.
     */
    private final NotificationCenter.NotificationCenterDelegate recorder = (id, account, args) -> events.put(id, args);

    @Before
    public void start() throws Exception {
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        WebStandIn.addClient("weatherweb", "Weather Web", "https://weather.example/cb");
        // The observers are added before any controller call, so no answer can arrive unrecorded.
        NotificationCenter center = NotificationCenter.getInstance(0);
        center.addObserver(recorder, NotificationCenter.oauthClientInfoLoaded);
        center.addObserver(recorder, NotificationCenter.oauthApplyAuthLoaded);
        center.addObserver(recorder, NotificationCenter.oauthTokenLoaded);
    }

    @After
    public void stop() {
        WebStandIn.stop();
    }

    /**
     * Idles until an event with this id has been recorded, then removes it. The next await for the
     * same id therefore waits for a fresh event, which the repeated token request relies on.
     */
    private Object[] await(int id) {
        ServerCall.idleUntil(() -> events.containsKey(id));
        return events.remove(id);
    }

    @Test
    public void allowedClientGetsATokenForItsSession() {
        OauthController controller = OauthController.Companion.getInstance();
        controller.fetchClientInfoDefault(0, "weatherweb");
        // The first argument of the client-info event is the parsed client response.
        OAuthModels.ThirdPartyClientResponse client = (OAuthModels.ThirdPartyClientResponse) await(NotificationCenter.oauthClientInfoLoaded)[0];
        assertTrue(client.success);
        assertEquals("Weather Web", client.clientName);

        controller.authorizeClient(0, client, false);
        OAuthModels.ApplyAuthResponse session = (OAuthModels.ApplyAuthResponse) await(NotificationCenter.oauthApplyAuthLoaded)[0];
        assertTrue(session.success);
        assertEquals("weatherweb", session.clientId);

        // The session from the authorize step is traded here for a token.
        controller.applyAuthDefault(0, session, 7);
        Object[] tokenEvent = await(NotificationCenter.oauthTokenLoaded);
        AuthToken token = (AuthToken) tokenEvent[0];
        assertTrue(token.success);
        // The token event carries the client id as its second argument.
        assertEquals("weatherweb", tokenEvent[1]);
        assertEquals(1, WebStandIn.tokensOf("weatherweb").size());
        assertEquals(WebStandIn.tokensOf("weatherweb").get(0), token.access_token);

        // A session is good for one token only.
        controller.applyAuthDefault(0, session, 7);
        // Reusing the session fails, and the count of 1 below shows that no second token was
        // issued.
        assertFalse(((AuthToken) await(NotificationCenter.oauthTokenLoaded)[0]).success);
        assertEquals(1, WebStandIn.tokensOf("weatherweb").size());
    }

    @Test
    public void unknownClientIsRefusedAndGetsNoSession() {
        OauthController controller = OauthController.Companion.getInstance();
        controller.fetchClientInfoDefault(0, "nobody");
        OAuthModels.ThirdPartyClientResponse client = (OAuthModels.ThirdPartyClientResponse) await(NotificationCenter.oauthClientInfoLoaded)[0];
        assertFalse(client.success);

        // A refused client is still passed on, and the authorize event still comes, with success
        // false, so await returns.
        controller.authorizeClient(0, client, false);
        assertFalse(((OAuthModels.ApplyAuthResponse) await(NotificationCenter.oauthApplyAuthLoaded)[0]).success);
        assertTrue(WebStandIn.tokensOf("nobody").isEmpty());
    }
}

package org.normebex.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.stubs.server.QrService;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A login started by a QR code, approved on the signed-in user's phone. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginJobTest {

    /**
     * The stub server; the test reads the sign-up code it issued and the login answer it recorded.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        WebStandIn.stop();
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    @Test
    public void approvingSendsTheAnswerForTheScannedSession() throws Exception {
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        WebStandIn.addClient("web-7", "Weather Web", "https://weather.example/cb");
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = "+15550911";
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = code.phone_number;
        // The code request goes out first; the hash in its response ties the sign-up to that
        // request.
        req.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(0, code).response).phone_code_hash;
        // The code is read straight from the stub server, so nothing has to be received on a
        // phone.
        req.phone_code = server.sentCode(code.phone_number);
        req.first_name = "Ann";
        req.last_name = "";
        TLRPC.User me = ((TLRPC.AuthorizationResponse) ServerCall.send(0, req).response).user;
        // Both calls make account 0 count as signed in as this user, so the activity and the
        // fragment act for them.
        UserConfig.getInstance(0).setCurrentUser(me);
        UserConfig.getInstance(0).setClientActivated(true);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        QrLoginFragment fragment = new QrLoginFragment();
        Bundle args = new Bundle();
        // The session_id and client_id given here are what the recorded answer is later looked up
        // by and checked against.
        args.putString("text", "{\"session_id\":\"s-42\",\"client_id\":\"web-7\"}");
        fragment.setArguments(args);
        assertTrue(activity.presentFragment(fragment));
        TextView name = fragment.getFragmentView().findViewById(R.id.name);
        // The name only appears after an asynchronous lookup, so the loop idles until it shows; if
        // the wait ends without it, the assert below reports what was shown instead.
        ServerCall.idleUntil(() -> "Weather Web".equals(name.getText().toString()));
        assertEquals("Weather Web", name.getText().toString());

        fragment.getFragmentView().findViewById(R.id.sure).performClick();
        // The answer reaches the server asynchronously after the click, so the test waits for the
        // record before reading it.
        ServerCall.idleUntil(() -> server.qr.loginAnswer("s-42") != null);

        QrService.LoginAnswer answer = server.qr.loginAnswer("s-42");
        assertEquals(me.id, answer.userId);
        assertEquals("web-7", answer.clientId);
        assertTrue(answer.agree);
    }
}

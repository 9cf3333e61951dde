package org.normebex.ui.registeverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The slider captcha in front of a phone code: refreshing asks the server for the code again and hands it on. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaStepTest {

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void sliderScreenGetsTheCodeSentAndHandsItToTheLoginScreen() throws Exception {
        MessengerServer server = ServerCall.server();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("captcha_type", 1);
        args.putInt("login_type", -1);
        args.putString("account", "+15552001");
        args.putString("captcha_token", "token-1");
        args.putString("data", "{}");
        RegisterVerifyFragment captcha = new RegisterVerifyFragment(args);
        List<String> handedOn = new ArrayList<>();
        captcha.setVerifyListener(new RegisterVerifyManager.VerifyCallback() {
            @Override
            public void onCodeSentWithCaptcha(TLRPC.SentCodeResponse sentCode, String account, String token, String answer) {
                handedOn.add(account + " " + token + " " + sentCode.phone_code_hash);
            }
        });
        assertTrue(launch.presentFragment(captcha));

        // The challenge has no images to load, so the slider ends in its retry state.
        idleUntil(() -> captcha.getSliderView().getState() == RegisterVerifyFragment.LoadingTextView.Companion.getStateError());
        captcha.getActionBar().getMenuListener().onItemClick(1);
        idleUntil(() -> !handedOn.isEmpty());

        assertNotNull(server.sentCode("+15552001"));
        assertTrue(handedOn.get(0).startsWith("+15552001 token-1 "));
        assertTrue(captcha.isFinishing());
        assertEquals(null, launch.getLastFragment());
    }
}

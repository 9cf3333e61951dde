/*
 * Runs the two captcha screens that come before a login code, each presented in a LaunchActivity
 * with its arguments in a Bundle and a VerifyCallback that records what the screen hands on. The
 * slider tests wait for the slider's error state, trigger a refresh from the action bar, then
 * check both the stub server's record of a sent code and the callback's arguments; the image test
 * types an answer and presses the screen's button.
 */
package org.normebex.ui.registeverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ImageVerifyActivity;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.tatologin.TatoLoginFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The slider captcha in front of a phone code: refreshing asks the server for the code again and hands it on. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaStepTest {

    /**
     * Loops for up to 5 seconds of wall time, each turn moving the main looper's clock 100 ms and
     * sleeping 10 ms so background work can post its results; the final assertion fails the test
     * if the condition never held.
     */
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
                // The hash comes from the server, so the test later checks only the account and
                // token in front of it.
                handedOn.add(account + " " + token + " " + sentCode.phone_code_hash);
            }
        });
        assertTrue(launch.presentFragment(captcha));

        // The challenge has no images to load, so the slider ends in its retry state.
        idleUntil(() -> captcha.getSliderView().getState() == RegisterVerifyFragment.LoadingTextView.Companion.getStateError());
        // Menu item 1 is the refresh, which asks the server for the code again.
        captcha.getActionBar().getMenuListener().onItemClick(1);
        idleUntil(() -> !handedOn.isEmpty());

        assertNotNull(server.sentCode("+15552001"));
        // Only the prefix is fixed; the hash after the last space varies.
        assertTrue(handedOn.get(0).startsWith("+15552001 token-1 "));
        // After handing on, the captcha closes and the login screen is on top.
        assertTrue(captcha.isFinishing());
        assertTrue(launch.getLastFragment() instanceof TatoLoginFragment);
    }

    @Test
    public void emailSliderReportsTheCodeSent() throws Exception {
        MessengerServer server = ServerCall.server();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("captcha_type", 1);
        args.putInt("login_type", -2);
        args.putString("account", "slider@example.com");
        args.putString("captcha_token", "token-3");
        args.putString("data", "{}");
        RegisterVerifyFragment captcha = new RegisterVerifyFragment(args);
        List<String> handedOn = new ArrayList<>();
        captcha.setVerifyListener(new RegisterVerifyManager.VerifyCallback() {
            @Override
            public void onCodeSentWithCaptcha(TLRPC.SentCodeResponse sentCode, String account, String token, String answer) {
                handedOn.add(account + " " + token);
            }
        });
        assertTrue(launch.presentFragment(captcha));
        idleUntil(() -> captcha.getSliderView().getState() == RegisterVerifyFragment.LoadingTextView.Companion.getStateError());
        captcha.getActionBar().getMenuListener().onItemClick(1);
        idleUntil(() -> !handedOn.isEmpty());

        assertNotNull(server.sentCode("slider@example.com"));
        // The email path hands on one call with the account and token.
        assertEquals(List.of("slider@example.com token-3"), handedOn);
    }

    /**
     * Depth first with the root checked first; null when no view of the type exists.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void imageCaptchaHandsTheTypedAnswerAndItsTokenToTheLoginScreen() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("login_type", -2);
        args.putString("account", "ann@example.com");
        args.putString("captcha_token", "token-2");
        args.putString("data", "data:image/png;base64,");
        ImageVerifyActivity captcha = new ImageVerifyActivity(args);
        List<String> answers = new ArrayList<>();
        captcha.setListener(new RegisterVerifyManager.VerifyCallback() {
            @Override
            public void onCaptchaAnswer(String answer, String token) {
                answers.add(answer + " " + token);
            }
        });
        assertTrue(launch.presentFragment(captcha));
        // idle() runs the posted tasks without moving the clock, which is enough for the view to
        // build.
        shadowOf(Looper.getMainLooper()).idle();

        // The first Button and first EditText in view order are taken as the screen's button and
        // answer field.
        Button next = first(captcha.getFragmentView(), Button.class);
        // The button stays disabled until an answer is typed.
        assertTrue(!next.isEnabled());
        first(captcha.getFragmentView(), EditText.class).setText("4821");
        assertTrue(next.isEnabled());
        next.performClick();
        // One call carries the typed answer and the token from the arguments.
        assertEquals(List.of("4821 token-2"), answers);
        assertTrue(captcha.isFinishing());
    }
}

/*
 * Runs the TatoLoginFragment login flow inside LaunchActivity under Robolectric, against the
 * messenger server from ServerCall and, for slider and web captchas, WebStandIn. The fragment root
 * holds one child per step, indexed by the WELCOME to RECOVERY constants; step picks a child and
 * waitForStep waits until it is visible and slid into place. The server records the codes and
 * captcha answers it hands out, read back with sentCode and captchaAnswer, so tests type what a
 * user would receive. start must run first: it clears every account's config and builds the
 * activity. Waits go mostly through the local idleUntil, and forgetState stops both servers after
 * each test.
 */
package org.normebex.ui.tatologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.AccountSecurityFragment;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ProfileEditFragment;
import org.normebex.ui.SetPasswordActivity;
import org.normebex.ui.TowStep.PasscodeSetupFragment;
import org.normebex.ui.ptactivities.InnerBrowseActivity;
import org.normebex.ui.registeverify.RegisterVerifyFragment;
import org.normebex.ui.CountrySelectFragment;
import org.normebex.ui.ImageVerifyActivity;
import org.normebex.ui.components.SearchView;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The login screen as LaunchActivity shows it on a fresh install, against the messenger stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Child indexes in the login fragment's root view, one per step; step uses them directly, so
     * they must follow the layout's child order.
     */
    private static final int WELCOME = 0, TABS = 1, CODE = 2, PROFILE = 3, SUCCESS = 4, PASSWORD = 5, RECOVERY = 6;

    private final MessengerServer server = ServerCall.server();
    /**
     * Set by start; every helper that reads the current fragment needs start to have run.
     */
    private LaunchActivity launch;

    /**
     * Advances the main looper 50 ms of virtual time per round, with a 2 ms real sleep giving
     * other threads time to answer, until done holds or five seconds of wall time pass. It then
     * idles 300 ms more so posted work settles, and asserts the condition, so a timeout fails the
     * test instead of returning quietly.
     */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(2);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(done.getAsBoolean());
    }

    private TatoLoginFragment login() {
        BaseFragment last = launch.getLastFragment();
        // The assertion message is the fragment's string form, naming what is on top instead.
        assertTrue(String.valueOf(last), last instanceof TatoLoginFragment);
        return (TatoLoginFragment) last;
    }

    private View step(int index) {
        return ((ViewGroup) login().getFragmentView()).getChildAt(index);
    }

    private void waitForStep(int index) {
        // The instanceof check comes first, so step, which asserts through login, is not reached
        // while another screen is on top; translation 0 means the slide-in has ended.
        idleUntil(() -> launch.getLastFragment() instanceof TatoLoginFragment && step(index).getVisibility() == View.VISIBLE
                && step(index).getTranslationX() == 0f);
    }

    /** The login screen's own alert (not a progress dialog) is up. */
    private static boolean alertShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message view is the mark of the login alert; a dialog without it does not count.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_dialog_message) != null;
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Assumes the latest dialog has the message view.
        return ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString();
    }

    /** Fresh install: the welcome step, then the email tab asks for a code. */
    private void requestEmailCode(String email) {
        // The welcome step shows only on a fresh start; when it is hidden the flow is already on
        // the tabs.
        if (step(WELCOME).getVisibility() == View.VISIBLE) {
            step(WELCOME).findViewById(R.id.btn_start).performClick();
        }
        waitForStep(TABS);
        View tabs = step(TABS);
        ((EditText) tabs.findViewById(R.id.et_email)).setText(email);
        ((CheckBox) tabs.findViewById(R.id.cb_agree_email)).setChecked(true);
        tabs.findViewById(R.id.btn_get_email_code).performClick();
        // Requesting a code asks for confirmation first; confirming sends it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        waitForStep(CODE);
    }

    private void enterCode(String code) {
        ((EditText) step(CODE).findViewById(R.id.et_code)).setText(code);
    }

    /** A fresh install: no account is logged in (the configs outlive a test in this JVM). */
    private void start() {
        // Clears every account slot and selects slot 0, so the activity opens on the login screen.
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            UserConfig.getInstance(a).clearConfig();
        }
        UserConfig.selectedAccount = 0;
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private void finishAtSuccess() {
        waitForStep(SUCCESS);
        step(SUCCESS).findViewById(R.id.btn_start).performClick();
        // The wait ends once a screen other than login is on top.
        idleUntil(() -> !(launch.getLastFragment() instanceof TatoLoginFragment));
    }

    private void signUp(String email, String firstName) {
        // Sign-up by email: code, then the profile step with a first name, then success.
        requestEmailCode(email);
        enterCode(server.sentCode(email));
        waitForStep(PROFILE);
        ((EditText) step(PROFILE).findViewById(R.id.et_first_name)).setText(firstName);
        step(PROFILE).findViewById(R.id.btn_next).performClick();
        finishAtSuccess();
    }

    @Test
    public void signUpByEmailLogOutAndLogInAgainWithTheCode() {
        start();
        signUp("nina@example.com", "Nina");
        UserConfig config = UserConfig.getInstance(0);
        assertTrue(config.isClientActivated());
        assertEquals("Nina", config.getCurrentUser().first_name);
        // The id is kept to prove a later login returns the same account.
        int id = config.getClientUserId();

        // Logging out (the profile page's confirm) brings the login screen back.
        launch.getLastFragment().getMessagesController().logOut(true);
        idleUntil(() -> launch.getLastFragment() instanceof TatoLoginFragment);
        assertFalse(config.isClientActivated());

        requestEmailCode("nina@example.com");
        String code = server.sentCode("nina@example.com");
        // A code sure to be wrong: 11111 if the real one is 00000, else 00000.
        enterCode(code.equals("00000") ? "11111" : "00000");
        idleUntil(LoginJobsTest::alertShowing);
        assertEquals(launch.getString(R.string.EmailCodeInvalidMsg), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // The real code still works after one wrong try.
        enterCode(code);
        finishAtSuccess();
        assertEquals(id, config.getClientUserId());
    }

    @Test
    public void backOnTheSuccessStepDoesNotAbandonTheLogin() {
        start();
        requestEmailCode("tess@example.com");
        enterCode(server.sentCode("tess@example.com"));
        waitForStep(PROFILE);
        ((EditText) step(PROFILE).findViewById(R.id.et_first_name)).setText("Tess");
        step(PROFILE).findViewById(R.id.btn_next).performClick();
        waitForStep(SUCCESS);
        // Back on the success step leaves it showing, and the login can still be finished.
        launch.onBackPressed();
        waitForStep(SUCCESS);
        finishAtSuccess();
        assertTrue(UserConfig.getInstance(0).isClientActivated());
    }

    @Test
    public void passwordIsAskedForAWrongOneRefusedAndRecoveryByTheBoundEmailSignsIn() {
        start();
        signUp("omar@example.com", "Omar");
        // Gives the account a password after sign-up, so the next login with a code stops at the
        // password step.
        server.setPassword("omar@example.com", "secret1", "pet", null);
        launch.getLastFragment().getMessagesController().logOut(true);
        idleUntil(() -> launch.getLastFragment() instanceof TatoLoginFragment);

        requestEmailCode("omar@example.com");
        enterCode(server.sentCode("omar@example.com"));
        // With a password set, a correct code leads to the password step instead of the profile
        // step.
        waitForStep(PASSWORD);
        View password = step(PASSWORD);
        ((EditText) password.findViewById(R.id.et_password)).setText("wrong1");
        password.findViewById(R.id.btn_password_next).performClick();
        idleUntil(LoginJobsTest::alertShowing);
        assertEquals(launch.getString(R.string.TwoStepVerificationWrongPassword), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // A wrong password leaves the password step showing.
        assertEquals(View.VISIBLE, password.getVisibility());

        // The recovery code is sent and read back under the sign-up email.
        password.findViewById(R.id.tv_forgot_password).performClick();
        waitForStep(RECOVERY);
        // The recovery code goes to the email the account signed up with.
        ((EditText) step(RECOVERY).findViewById(R.id.et_code)).setText(server.sentCode("omar@example.com"));
        finishAtSuccess();
        assertEquals("Omar", UserConfig.getInstance(0).getCurrentUser().first_name);
    }

    /**
     * Depth-first search returning the first view of the given type, the view itself included, or
     * null.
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
    public void signUpByPhoneWithTheCountryPickedFromTheList() {
        start();
        step(WELCOME).findViewById(R.id.btn_start).performClick();
        waitForStep(TABS);
        View tabs = step(TABS);
        // The right tab holds the phone fields; idling lets the switch finish before the country
        // selector is clicked.
        tabs.findViewById(R.id.tab_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.ll_country_selector).performClick();
        idleUntil(() -> launch.getLastFragment() instanceof CountrySelectFragment);
        View picker = launch.getLastFragment().getFragmentView();
        SearchView search = first(picker, SearchView.class);
        search.performClick();
        // Typing "+44" in the search filters the country list.
        search.getEditText().setText("+44");
        RecyclerView list = first(picker, RecyclerView.class);
        // Between one and nine entries means the filter has narrowed the list.
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemCount() < 10);
        // The list is laid out so getChildAt(0) exists to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        idleUntil(() -> launch.getLastFragment() instanceof TatoLoginFragment);

        assertEquals("+44", ((EditText) step(TABS).findViewById(R.id.tv_country_code)).getText().toString());
        ((EditText) step(TABS).findViewById(R.id.et_phone)).setText("7700900123");
        ((CheckBox) step(TABS).findViewById(R.id.cb_agree_phone)).setChecked(true);
        step(TABS).findViewById(R.id.btn_get_phone_code).performClick();
        waitForStep(CODE);
        // The server keys the code by the country code joined to the number, "+44" plus
        // "7700900123" giving "+447700900123".
        enterCode(server.sentCode("+447700900123"));
        waitForStep(PROFILE);
        ((EditText) step(PROFILE).findViewById(R.id.et_first_name)).setText("Pia");
        step(PROFILE).findViewById(R.id.btn_next).performClick();
        finishAtSuccess();
        // The stored phone is the same digits without the plus.
        assertEquals("447700900123", UserConfig.getInstance(0).getCurrentUser().phone);
    }

    @Test
    public void anAddedAccountLogsInBesideTheFirstAndTheAppSwitchesBetweenThem() {
        start();
        signUp("quinn@example.com", "Quinn");
        // The settings page's "add account" row: the login screen on a free slot, without the welcome step.
        int slot = UserConfig.getFreeAccount();
        assertEquals(1, slot);
        // The added login screen is tied to slot 1 from the start.
        launch.presentFragment(new TatoLoginFragment(slot, true));
        signUp("rosa@example.com", "Rosa");
        // Finishing the second login selects its account and shows its screen.
        assertEquals(1, UserConfig.selectedAccount);
        assertEquals(1, launch.getLastFragment().getCurrentAccount());
        assertEquals("Quinn", UserConfig.getInstance(0).getCurrentUser().first_name);
        assertEquals("Rosa", UserConfig.getInstance(1).getCurrentUser().first_name);

        launch.switchToAccount(0);
        assertEquals(0, launch.getLastFragment().getCurrentAccount());
        assertFalse(launch.getLastFragment() instanceof TatoLoginFragment);
        // Logging out of one account hands the screen to the other.
        launch.getLastFragment().getMessagesController().logOut(true);
        // Logging out of account 0 ends with account 1's screen, not the login screen.
        idleUntil(() -> launch.getLastFragment() != null && launch.getLastFragment().getCurrentAccount() == 1);
        assertFalse(launch.getLastFragment() instanceof TatoLoginFragment);
    }

    /** Three wrong codes for the address, then a new code asked for: the stand-in asks for its captcha. */
    private void askAgainAfterThreeWrongCodes(String email) {
        requestEmailCode(email);
        String code = server.sentCode(email);
        for (int i = 0; i < 3; i++) {
            // Reset so alertShowing sees only this round's alert rather than the previous one.
            ShadowDialog.reset();
            enterCode(code.equals("00000") ? "11111" : "00000");
            idleUntil(LoginJobsTest::alertShowing);
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Back returns to the tabs, where a fourth code request triggers the captcha.
        launch.onBackPressed();
        waitForStep(TABS);
        step(TABS).findViewById(R.id.btn_get_email_code).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
    }

    @Test
    public void afterThreeWrongCodesANewCodeNeedsTheImageCaptchaAnswered() {
        start();
        askAgainAfterThreeWrongCodes("sam@example.com");
        idleUntil(() -> launch.getLastFragment() instanceof ImageVerifyActivity);

        ImageVerifyActivity captcha = (ImageVerifyActivity) launch.getLastFragment();
        // The token in the screen's arguments is the key the server uses to give the expected
        // answer.
        String token = captcha.getArguments().getString("captcha_token");
        String answer = server.captchaAnswer(token);
        first(captcha.getFragmentView(), EditText.class).setText(answer);
        first(captcha.getFragmentView(), Button.class).performClick();
        waitForStep(CODE);
        // A solved token is consumed: the server has no answer for it any more.
        assertNull(server.captchaAnswer(token));
        enterCode(server.sentCode("sam@example.com"));
        waitForStep(PROFILE);
    }

    /** Drags the slider's thumb until the piece's left edge is at x of the 960 wide picture, and lets go. */
    private static void drag(RegisterVerifyFragment captcha, int x) {
        // Called on the view tree first; the slider is then read from the fragment.
        ServerCall.texts(captcha.getFragmentView());
        RegisterVerifyFragment.SliderView slider = captcha.getSliderView();
        View track = slider.getSliderTrack();
        int picture = slider.getBackgroundImage().getMeasuredWidth();
        // x is scaled from the 960-wide reference to the picture's width, then divided by the
        // thumb's travel to give a fraction. With a 480 picture, a 60 thumb and x 300: 300 * 480 /
        // 960 = 150, and 150 / 420 is about 0.357.
        float progress = x * picture / 960f / (picture - slider.getThumbImage().getMeasuredWidth());
        // The fraction is mapped onto the track's travel from a start at x 1; with a 480 track and
        // a 60 thumb drawable: 1 + 0.357 * 420 is about 151.
        float to = 1 + progress * (track.getMeasuredWidth() - slider.getSliderTrack().getThumbDrawable().getIntrinsicWidth());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down lands at x 1, Move and Up at the target, all at y 10 and time 0.
            track.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 1 : to, 10, 0));
        }
    }

    private static boolean sliderReady(RegisterVerifyFragment captcha) {
        // The empty state means the picture has loaded and the slider takes a drag.
        return captcha.getSliderView().getState() == RegisterVerifyFragment.LoadingTextView.Companion.getStateEmpty();
    }

    @Test
    public void theSliderCaptchaTakesThePieceDraggedOntoTheGap() throws Exception {
        WebStandIn.start(launchString(R.string.web_base_url));
        server.setCaptchaType(1);
        start();
        askAgainAfterThreeWrongCodes("tia@example.com");
        String first = server.sentCode("tia@example.com");
        idleUntil(() -> launch.getLastFragment() instanceof RegisterVerifyFragment && sliderReady((RegisterVerifyFragment) launch.getLastFragment()));
        RegisterVerifyFragment captcha = (RegisterVerifyFragment) launch.getLastFragment();

        // Off the gap: refused, no code sent, a new picture.
        String token = captcha.getCaptchaToken();
        // The server's answer for a slider token is the gap's x in reference pixels.
        int gap = Integer.parseInt(server.captchaAnswer(token));
        // Moves 200 pixels toward the middle so the piece misses: gap 600 drags to 400, gap 300 to
        // 500.
        drag(captcha, gap > 480 ? gap - 200 : gap + 200);
        // A refusal brings a new token, and the slider must be ready again before the next drag.
        idleUntil(() -> !token.equals(captcha.getCaptchaToken()) && sliderReady(captcha));
        // The code is unchanged, so a refused captcha sends none.
        assertEquals(first, server.sentCode("tia@example.com"));

        drag(captcha, Integer.parseInt(server.captchaAnswer(captcha.getCaptchaToken())));
        waitForStep(CODE);
        // A solved captcha sends a new code.
        assertNotEquals(first, server.sentCode("tia@example.com"));
        enterCode(server.sentCode("tia@example.com"));
        waitForStep(PROFILE);
    }

    /** A screen's private field: what the screen shows or waits for, which the test can't read off it. */
    private static Object field(Object screen, String name) {
        // Reflection reads a private field of the screen's class; any failure becomes an
        // AssertionError that fails the test.
        try {
            java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The challenge the web captcha's page shows now. */
    private static String pageToken(InnerBrowseActivity page) {
        return (String) field(page, "token");
    }

    @Test
    public void theWebCaptchaTakesTheDigitsItsPageShows() throws Exception {
        WebStandIn.start(launchString(R.string.web_base_url));
        server.setCaptchaType(3);
        start();
        askAgainAfterThreeWrongCodes("uma@example.com");
        String first = server.sentCode("uma@example.com");
        idleUntil(() -> launch.getLastFragment() instanceof InnerBrowseActivity);
        InnerBrowseActivity page = (InnerBrowseActivity) launch.getLastFragment();
        WebView web = ServerCall.find(page.getFragmentView(), WebView.class);
        // The page loads the URL passed in its arguments.
        assertEquals(page.getArguments().getString("url"), shadowOf(web).getLastLoadedUrl());
        // The page's script reports what is typed into it.
        InnerBrowseActivity.JsInvokeHandler form = (InnerBrowseActivity.JsInvokeHandler) shadowOf(web).getJavascriptInterface("invokeHandler");

        String token = pageToken(page);
        // A wrong answer chosen as with the codes: 1111 if the real one is 0000, else 0000.
        form.postMessage("ReportAnswer", "0000".equals(server.captchaAnswer(token)) ? "1111" : "0000", "1", 0L);
        // The old challenge is dropped and the page has a new one with its own answer.
        idleUntil(() -> server.captchaAnswer(token) == null && server.captchaAnswer(pageToken(page)) != null);
        assertEquals(first, server.sentCode("uma@example.com"));
        // A wrong answer keeps the page on top and sends no code.
        assertSame(page, launch.getLastFragment());

        // Its refresh button asks for another challenge, which the page shows.
        String second = pageToken(page);
        // Item 1 of the right menu is the refresh button.
        page.getActionBar().getRightMenu().getItem(1).performClick();
        idleUntil(() -> !second.equals(pageToken(page)));

        // Typing the shown challenge's answer moves the flow to the code step.
        form.postMessage("ReportAnswer", server.captchaAnswer(pageToken(page)), "1", 0L);
        waitForStep(CODE);
        enterCode(server.sentCode("uma@example.com"));
        waitForStep(PROFILE);
    }

    private static String launchString(int id) {
        return ApplicationLoader.applicationContext.getString(id);
    }

    private static boolean alertSays(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks at every text in the dialog's decor view, so alerts without the login message view
        // are matched too.
        return dialog != null && dialog.isShowing() && ServerCall.texts(dialog.getWindow().getDecorView()).contains(launchString(text));
    }

    /** On SetPasswordActivity once its settings loaded: the old password when asked, the new one twice, then its success alert closed. */
    private void newPassword(String old, String password) {
        SetPasswordActivity screen = (SetPasswordActivity) launch.getLastFragment();
        // Waits for the latest dialog, the loading one, to close before typing.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        View root = screen.getFragmentView();
        // Null means no old password is asked for, as when none is set yet.
        if (old != null) {
            ((EditText) root.findViewById(R.id.etOldPwd)).setText(old);
        }
        ((EditText) root.findViewById(R.id.etPwd)).setText(password);
        ((EditText) root.findViewById(R.id.etConfirm)).setText(password);
        root.findViewById(R.id.btnNext).performClick();
        // After the success alert is dismissed the flow returns to the security screen.
        idleUntil(() -> alertSays(R.string.SetSuccessful));
        ShadowDialog.getLatestDialog().dismiss();
        idleUntil(() -> launch.getLastFragment() instanceof AccountSecurityFragment);
    }

    @Test
    public void loginPasswordSetAndChangedOnTwoStepVerificationSignsInAfterLoggingOutFromTheProfile() throws Exception {
        start();
        signUp("vera@example.com", "Vera");
        AccountSecurityFragment security = new AccountSecurityFragment();
        launch.presentFragment(security);

        // No password yet: the two-step row leads straight to setting one.
        TestSetup.tap(security.getFragmentView(), launchString(R.string.TwoStepVerification));
        idleUntil(() -> launch.getLastFragment() instanceof SetPasswordActivity);
        newPassword(null, "abcd1234");

        // With one, the current password is asked first; a wrong one is refused.
        TestSetup.tap(security.getFragmentView(), launchString(R.string.TwoStepVerification));
        idleUntil(() -> launch.getLastFragment() instanceof PasscodeSetupFragment);
        PasscodeSetupFragment check = (PasscodeSetupFragment) launch.getLastFragment();
        // The private saltLoaded flag shows the check screen is ready to verify a password.
        idleUntil(() -> (Boolean) field(check, "saltLoaded"));
        ServerCall.find(check.getFragmentView(), EditText.class).setText("abcd9999");
        // Item 1 of the right menu submits the password.
        check.getActionBar().getRightMenu().getItem(1).performClick();
        idleUntil(() -> alertSays(R.string.PASSWORD_HASH_INVALID));
        ShadowDialog.getLatestDialog().dismiss();
        // A wrong password keeps the check screen on top.
        assertSame(check, launch.getLastFragment());
        ServerCall.find(check.getFragmentView(), EditText.class).setText("abcd1234");
        check.getActionBar().getRightMenu().getItem(1).performClick();
        idleUntil(() -> launch.getLastFragment() instanceof SetPasswordActivity);
        // The old password is entered again on the set screen, then the new one twice.
        newPassword("abcd1234", "efgh5678");

        // The profile page's "Log out", confirmed, brings the login screen.
        ProfileEditFragment profile = new ProfileEditFragment();
        launch.presentFragment(profile);
        // Log out opens a confirmation dialog whose positive button does the logout.
        TestSetup.tap(profile.getFragmentView(), launchString(R.string.LogOut));
        ((AlertDialog2) profile.getVisibleDialog()).getPositiveButton().performClick();
        idleUntil(() -> launch.getLastFragment() instanceof TatoLoginFragment);
        assertFalse(UserConfig.getInstance(0).isClientActivated());

        requestEmailCode("vera@example.com");
        enterCode(server.sentCode("vera@example.com"));
        waitForStep(PASSWORD);
        ((EditText) step(PASSWORD).findViewById(R.id.et_password)).setText("efgh5678");
        // Only the changed password logs the account back in.
        step(PASSWORD).findViewById(R.id.btn_password_next).performClick();
        finishAtSuccess();
        assertEquals("Vera", UserConfig.getInstance(0).getCurrentUser().first_name);
    }

    @After
    public void forgetState() {
        // Both servers are stopped after every test, including the messenger server started for
        // tests that used no web captcha.
        MessengerServer.stop(launchString(R.string.server_address));
        WebStandIn.stop();
    }
}

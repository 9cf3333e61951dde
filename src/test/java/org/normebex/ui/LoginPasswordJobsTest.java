/*
 * Exercises the login password, email binding and password recovery screens against the server
 * held by ServerCall, which the tests also query and set up directly. Each test signs a new phone
 * number up on account 0 through signedIn, which also starts LaunchActivity. Screens are then
 * pushed with presentFragment and driven by typing into their EditTexts and clicking their
 * buttons. Results are read from the server (bindInfo, sentCode), from the latest dialog or toast,
 * and from which fragment is last on the stack. idleUntil waits for the asynchronous replies
 * between steps.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.verification.ManMachineVerification;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding an email, and setting, changing and resetting the login password, against the messenger stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordJobsTest {

    /**
     * One server object shared by all helpers: it reports the codes sent to phones and emails, and
     * it sets passwords and answers captchas directly.
     */
    private final MessengerServer server = ServerCall.server();
    private LaunchActivity launch;

    @After
    public void forgetState() {
        // Only account 0 is used here, so only its controller is cleaned; stopping the server
        // means the next test starts with no users.
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** A user signed up by phone and logged in on account 0, on the launch screen. */
    private void signedIn(String phone) {
        // Sign-up uses the hash from the send-code reply and the code the server recorded for that
        // phone.
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = phone;
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = phone;
        req.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(0, code).response).phone_code_hash;
        req.phone_code = server.sentCode(phone);
        req.first_name = "Ann";
        TLRPC.User me = ((TLRPC.AuthorizationResponse) ServerCall.send(0, req).response).user;
        // The user is stored as current and activated before LaunchActivity is built, so the
        // activity starts with this account already set up.
        UserConfig.getInstance(0).setCurrentUser(me);
        UserConfig.getInstance(0).setClientActivated(true);
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /**
     * Reads the account's password and binding state from the server; tests use it both to seed
     * screens and to check what the server stored.
     */
    private TLRPC2.PasswordSettings bindInfo() {
        return (TLRPC2.PasswordSettings) ServerCall.send(0, new TLRPC2.GetBindInfoRequest()).response;
    }

    /** SetPasswordActivity as the account security screen opens it, once its settings loaded. */
    private SetPasswordActivity openSetPassword() {
        // The screen is handed its settings up front, as the security screen does; the wait also
        // needs the latest dialog to be closed before any field is typed.
        SetPasswordActivity screen = new SetPasswordActivity();
        screen.setAccount(bindInfo());
        assertTrue(launch.presentFragment(screen));
        ServerCall.idleUntil(() -> screen.getAccount() != null && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Returns the text of the dialog now showing, and fails the test if none was shown or the
     * latest one is closed.
     */
    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialogMessage(dialog);
    }

    /**
     * Joins the text of every TextView in the dialog, each followed by a newline, so callers match
     * with contains rather than equals.
     */
    private static String dialogMessage(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth-first walk: a TextView is matched before the ViewGroup branch, so its children are
     * never visited, and other leaf views add nothing.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String string(int id) {
        return ApplicationLoader.applicationContext.getString(id);
    }

    /**
     * Fills the form and taps Next; old is null where no old password is typed. The button must be
     * enabled, so a password too short to enable it fails the assertion instead of the click doing
     * nothing.
     */
    private void setPassword(SetPasswordActivity screen, String old, String password, String confirm) {
        View root = screen.getFragmentView();
        if (old != null) {
            type(root, R.id.etOldPwd, old);
        }
        type(root, R.id.etPwd, password);
        type(root, R.id.etConfirm, confirm);
        View next = root.findViewById(R.id.btnNext);
        assertTrue(next.isEnabled());
        next.performClick();
    }

    @Test
    public void setThenChangeTheLoginPassword() {
        signedIn("+15550601");
        SetPasswordActivity screen = openSetPassword();
        // A first password needs no old one, so the old-password field is hidden.
        assertEquals(View.GONE, screen.getFragmentView().findViewById(R.id.etOldPwd).getVisibility());
        setPassword(screen, null, "abcd1234", "abcd1234");
        // The wait uses the screen's own copy of the settings, then the server is checked to
        // agree.
        ServerCall.idleUntil(() -> screen.getAccount().hasLoginPassword);
        assertTrue(bindInfo().hasLoginPassword);
        // The screen is expected to finish only after the success dialog is dismissed.
        ShadowDialog.getLatestDialog().dismiss();
        ServerCall.idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());

        // With a password set the screen asks for the old one; a wrong one is refused by the server.
        SetPasswordActivity change = openSetPassword();
        assertEquals(View.VISIBLE, change.getFragmentView().findViewById(R.id.etOldPwd).getVisibility());
        setPassword(change, "wrong999x", "efgh5678", "efgh5678");
        // The wrong old password is refused by the server, the message from the
        // PASSWORD_HASH_INVALID string is shown, and the screen stays open for another try.
        ServerCall.idleUntil(() -> alertText().contains(string(R.string.PASSWORD_HASH_INVALID)));
        assertTrue(alertText().contains(string(R.string.PASSWORD_HASH_INVALID)));
        assertFalse(change.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // Same screen, correct old password: a success dialog, then the screen finishes once it is
        // dismissed.
        setPassword(change, "abcd1234", "efgh5678", "efgh5678");
        ServerCall.idleUntil(() -> alertText().contains(string(R.string.SetSuccessful)));
        assertTrue(alertText().contains(string(R.string.SetSuccessful)));
        ShadowDialog.getLatestDialog().dismiss();
        ServerCall.idleUntil(change::isFinishing);
        assertTrue(change.isFinishing());
    }

    @Test
    public void theNewPasswordMustMatchHoldALetterAndADigitAndDifferFromTheOldOne() {
        signedIn("+15550602");
        SetPasswordActivity screen = openSetPassword();
        // A confirmation that differs by one character brings the InconsistentPasswords dialog.
        setPassword(screen, null, "abcd1234", "abcd1235");
        assertTrue(alertText().contains(string(R.string.InconsistentPasswords)));
        ShadowDialog.getLatestDialog().dismiss();

        // Letters only: refused with a toast, and the server still reports no password.
        setPassword(screen, null, "abcdefgh", "abcdefgh");
        assertEquals(string(R.string.InvalidPasswordPrompt), ShadowToast.getTextOfLatestToast());
        assertFalse(bindInfo().hasLoginPassword);

        // Too short: the button stays off.
        type(screen.getFragmentView(), R.id.etPwd, "ab12");
        assertFalse(screen.getFragmentView().findViewById(R.id.btnNext).isEnabled());

        // The password is set directly on the server, so the change screen asks for the old one;
        // using it again as the new one gives SamePwd.
        server.setPassword("+15550602", "abcd1234", null, null);
        SetPasswordActivity change = openSetPassword();
        setPassword(change, "abcd1234", "abcd1234", "abcd1234");
        assertTrue(alertText().contains(string(R.string.SamePwd)));
    }

    /** Binding an email as the profile screen opens it (AccountInfoActivity(5)); with no password yet, setting one follows. */
    @Test
    public void bindAnEmailWithItsCode() {
        signedIn("+15550603");
        // TYPE_BIND_EMAIL_ALT is the bind mode, and the screen gets the bind info its caller would
        // pass.
        AccountInfoActivity screen = new AccountInfoActivity(AccountInfoActivity.TYPE_BIND_EMAIL_ALT);
        screen.setBindInfo(bindInfo());
        assertTrue(launch.presentFragment(screen));
        View root = screen.getFragmentView();
        type(root, R.id.etAccount, "ann@example.com");
        // Tapping the timer label asks for a code; the wait ends once the server holds a code for
        // the address and the label is disabled.
        root.findViewById(R.id.tvVerifyTimer).performClick();
        ServerCall.idleUntil(() -> server.sentCode("ann@example.com") != null && !root.findViewById(R.id.tvVerifyTimer).isEnabled());

        // A wrong code is refused and nothing is bound.
        type(root, R.id.etVerifyCode, "00000".equals(server.sentCode("ann@example.com")) ? "11111" : "00000");
        // The code typed is whichever of two fixed values differs from the real one, so this
        // attempt is always wrong.
        root.findViewById(R.id.btnNext).performClick();
        ServerCall.idleUntil(() -> string(R.string.VerificationCodeError).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(string(R.string.VerificationCodeError), ShadowToast.getTextOfLatestToast());
        // A null email on the server shows the failed attempt bound nothing.
        assertEquals(null, bindInfo().email);

        type(root, R.id.etVerifyCode, server.sentCode("ann@example.com"));
        root.findViewById(R.id.btnNext).performClick();
        // With no login password set yet, a successful bind moves on to SetPasswordActivity.
        ServerCall.idleUntil(() -> launch.getLastFragment() instanceof SetPasswordActivity);
        assertEquals("ann@example.com", bindInfo().email);
        assertTrue(launch.getLastFragment() instanceof SetPasswordActivity);
    }

    /** Forgotten password: a code to the bound email, then a new password without the old one. */
    @Test
    public void resetTheForgottenPasswordWithACodeToTheBoundEmail() {
        signedIn("+15550604");
        // The password and email are put in place without the UI (bindEmail uses the requests
        // directly), so only the recovery flow runs through screens.
        server.setPassword("+15550604", "abcd1234", null, null);
        bindEmail("+15550604", "bo@example.com");
        SetPasswordActivity screen = openSetPassword();
        screen.getFragmentView().findViewById(R.id.btnForgot).performClick();
        ServerCall.idleUntil(() -> launch.getLastFragment() instanceof AccountInfoActivity);
        AccountInfoActivity find = (AccountInfoActivity) launch.getLastFragment();
        // Forgot, on the password screen, opens AccountInfoActivity in its email recovery type.
        assertEquals(AccountInfoActivity.TYPE_FIND_PASSWORD_EMAIL_ALT, find.getType());
        View root = find.getFragmentView();
        type(root, R.id.etAccount, "bo@example.com");
        root.findViewById(R.id.tvVerifyTimer).performClick();
        ServerCall.idleUntil(() -> server.sentCode("bo@example.com") != null && !root.findViewById(R.id.tvVerifyTimer).isEnabled());
        type(root, R.id.etVerifyCode, server.sentCode("bo@example.com"));
        root.findViewById(R.id.btnNext).performClick();
        ServerCall.idleUntil(() -> launch.getLastFragment() instanceof SetPasswordActivity);
        SetPasswordActivity reset = (SetPasswordActivity) launch.getLastFragment();
        // After the code is accepted, the password screen opens in recovery mode, so no old
        // password is typed.
        assertEquals(SetPasswordActivity.MODE_RECOVERY, reset.getMode());
        setPassword(reset, null, "wxyz4321", "wxyz4321");
        ServerCall.idleUntil(() -> alertText().contains(string(R.string.SetSuccessful)));
        assertTrue(alertText().contains(string(R.string.SetSuccessful)));

        // The old password no longer works: changing it with the old one is refused.
        TLRPC.PasswordSettingsBase salt = (TLRPC.PasswordSettingsBase) ServerCall.send(0, new TLRPC.GetPasswordRequest()).response;
        // A one-slot holder the callback can write into; it stays null until the callback runs.
        Object[][] reply = new Object[1][];
        MessagesController.getInstance(0).changeLoginPassword(salt, "abcd1234", "qqqq1111", r -> reply[0] = r);
        ServerCall.idleUntil(() -> reply[0] != null);
        assertEquals("PASSWORD_HASH_INVALID", ((TLRPC.RpcError) reply[0][0]).text);
    }

    /** After three wrong codes for an address, a new code is sent only once the image captcha is answered on its page. */
    @Test
    public void aNewCodeAfterThreeWrongOnesWaitsForTheImageCaptcha() throws Exception {
        signedIn("+15550605");
        // Three wrong codes for the same address are sent straight to the server with a made-up
        // hash, and each is refused with EMAIL_CODE_INVALID; after these, requesting a code opens
        // the captcha page.
        for (int i = 0; i < 3; i++) {
            TlRpcApi.EmailSignIn wrong = new TlRpcApi.EmailSignIn();
            wrong.email = "cy@example.com";
            wrong.email_code_hash = "0";
            wrong.email_code = "0";
            assertEquals("EMAIL_CODE_INVALID", ServerCall.send(0, wrong).errorText());
        }
        AccountInfoActivity screen = new AccountInfoActivity(AccountInfoActivity.TYPE_BIND_EMAIL_ALT);
        screen.setBindInfo(bindInfo());
        assertTrue(launch.presentFragment(screen));
        View root = screen.getFragmentView();
        type(root, R.id.etAccount, "cy@example.com");
        root.findViewById(R.id.tvVerifyTimer).performClick();
        // Requesting the code now opens the captcha page, and no code is sent yet.
        ServerCall.idleUntil(() -> launch.getLastFragment() instanceof ManMachineVerification);
        ManMachineVerification page = (ManMachineVerification) launch.getLastFragment();
        assertEquals(null, server.sentCode("cy@example.com"));
        // The form's rows: the action bar, the image, the answer, the error, the button.
        android.view.ViewGroup form = (android.view.ViewGroup) page.getFragmentView();
        // Child 1 must hold the challenge image.
        assertNotNull(((android.widget.ImageView) form.getChildAt(1)).getDrawable());

        // A wrong answer brings a new challenge and says so.
        ((EditText) form.getChildAt(2)).setText("x");
        // Child 4 is the button and child 3 the error text, which turns visible after a wrong
        // answer.
        form.getChildAt(4).performClick();
        ServerCall.idleUntil(() -> form.getChildAt(3).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.ImageVerifyCodeError), ((TextView) form.getChildAt(3)).getText().toString());
        assertEquals(null, server.sentCode("cy@example.com"));

        // The token of the current challenge, the new one after the wrong answer, is read from the
        // private captcha field by reflection, because the server looks up the right answer by it.
        java.lang.reflect.Field challenge = ManMachineVerification.class.getDeclaredField("captcha");
        challenge.setAccessible(true);
        String token = ((TlRpcApi.PT_auth_sentCodeCaptcha) challenge.get(page)).captcha_token;
        ((EditText) form.getChildAt(2)).setText(server.captchaAnswer(token));
        form.getChildAt(4).performClick();
        // A correct answer returns to the bind screen; only then is the code sent and the timer
        // label disabled.
        ServerCall.idleUntil(() -> launch.getLastFragment() == screen);
        assertNotNull(server.sentCode("cy@example.com"));
        assertFalse(root.findViewById(R.id.tvVerifyTimer).isEnabled());
    }

    /**
     * Binds an email without the UI: it requests a code, then sends it back with the hash, which
     * comes in the phone_code_hash field of the reply.
     */
    private void bindEmail(String phone, String email) {
        TlRpcApi.RequestEmailCode code = new TlRpcApi.RequestEmailCode();
        code.email = email;
        TLRPC2.BindAccountRequest bind = new TLRPC2.BindAccountRequest();
        bind.email = true;
        bind.account = email;
        bind.code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(0, code).response).phone_code_hash;
        bind.code = server.sentCode(email);
        assertTrue(ServerCall.send(0, bind).response instanceof TLRPC.LoginSuccessResponse);
    }
}

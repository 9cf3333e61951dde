/*
 * On creation it asks the server for the password settings. The reply is handled on the UI thread:
 * it stores the current salt, marks it loaded and fills the hint, or it shows an error. Done runs
 * submit, which does nothing until that reply has come, then hashes the typed text with the salt.
 * With a callback the hash is handed on; without one the server checks it first. setCallback and
 * setPasswordCallback both set the same field.
 */
package org.normebex.ui.TowStep;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.Utilities;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.SetPasswordActivity;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.LayoutHelper;

import java.nio.charset.StandardCharsets;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Asks for the account's two-step password before a protected action (ending a session, handing
 * a group over). The password is hashed as the login does, SHA-256 of salt + password + salt with
 * the salt the server gives, and the hash goes to the callback; the server checks it with the
 * action. An account without a password hands on null, and the caller falls back to a code.
 * Opened without a callback it is where the login password is set up or changed: once the server
 * accepts the current password (at once without one), SetPasswordActivity takes its place.
 */
public class PasscodeSetupFragment extends BaseFragment {

    public interface Callback {
        void onPasswordEntered(byte[] passwordHash);
    }

    /**
     * The id of the Done text item; onItemClick tells it apart from -1, which closes the screen.
     */
    private static final int DONE = 1;

    private final int type;
    private Callback callback;
    /**
     * salt is null both before the reply and when the account has no password, so saltLoaded is
     * what tells those two cases apart.
     */
    private byte[] salt;
    private boolean saltLoaded;
    private EditText passwordField;
    private TextView hintView;

    public PasscodeSetupFragment(int type) {
        super();
        this.type = type;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPasswordCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onFragmentCreate() {
        // The reply arrives off the UI thread and is moved onto it, so the fields and hintView are
        // only touched there.
        getConnectionsManager().sendRequest(new TLRPC.GetPasswordRequest(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.PasswordSettingsBase) {
                TLRPC.PasswordSettingsBase settings = (TLRPC.PasswordSettingsBase) response;
                salt = settings.current_salt;
                saltLoaded = true;
                // With no callback and no password there is nothing to check, so setup opens at
                // once and the hint is left alone.
                if (callback == null && salt == null) {
                    openSetPassword();
                    return;
                }
                // hintView is null until createView runs, so this check covers a reply that comes
                // before the view is built.
                if (hintView != null) {
                    // With no salt the hint says no password is set. Otherwise it is empty when
                    // the server sends no hint, or the formatted PasswordHint string around the
                    // server's hint.
                    hintView.setText(salt == null ? LocaleController.getString("NoPasswordSet", R.string.NoPasswordSet)
                            : settings.hint == null ? "" : LocaleController.formatString("PasswordHint", R.string.PasswordHint, settings.hint));
                }
            } else if (error != null) {
                AlertsCreator.showErrorAlert(this, error);
            }
        }));
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("TwoStepVerification", R.string.TwoStepVerification));
        actionBar.getRightMenu().addTextItem(DONE, LocaleController.getString("Done", R.string.Done));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    submit();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        passwordField = new EditText(context);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHint(LocaleController.getString("YourPassword", R.string.YourPassword));
        passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        passwordField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        layout.addView(passwordField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hintView.setGravity(Gravity.START);
        hintView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"));
        layout.addView(hintView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 12, 24, 0));
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        frameLayout.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        fragmentView = frameLayout;
        return fragmentView;
    }

    /** Hands on the hash of the typed password (null without a password on the account) and closes. */
    private void submit() {
        // Done is ignored until the settings reply has set the salt, so an unloaded salt is never
        // taken for an account without a password.
        if (!saltLoaded) {
            return;
        }
        byte[] hash = null;
        // Without a password the field is not read at all, even when it is empty, and the hash
        // stays null.
        if (salt != null) {
            String password = passwordField.getText().toString();
            // An empty password shakes the field and hands nothing on.
            if (password.isEmpty()) {
                AndroidUtilities.shakeView(passwordField);
                return;
            }
            byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
            // For example, an 8-byte salt and the password "abc" (3 UTF-8 bytes) give a 19-byte
            // buffer: salt at 0 to 7, password at 8 to 10, and salt again at 11 to 18.
            byte[] buffer = new byte[salt.length * 2 + bytes.length];
            System.arraycopy(salt, 0, buffer, 0, salt.length);
            System.arraycopy(bytes, 0, buffer, salt.length, bytes.length);
            System.arraycopy(salt, 0, buffer, buffer.length - salt.length, salt.length);
            hash = Utilities.computeSHA256(buffer, 0, buffer.length);
        }
        // Taken into a local so the same callback is both tested and called.
        Callback callback = this.callback;
        if (callback == null) {
            // With no callback the server checks the hash. Success replaces this screen with
            // setup, and an error shows an alert and leaves the screen open.
            TLRPC.CheckPassword check = new TLRPC.CheckPassword();
            check.password_hash = hash;
            getConnectionsManager().sendRequest(check, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (error != null) {
                    AlertsCreator.showErrorAlert(this, error);
                } else {
                    openSetPassword();
                }
            }));
            return;
        }
        // The screen is finished before the callback is called with the hash, or with null.
        finishFragment();
        callback.onPasswordEntered(hash);
    }

    /** SetPasswordActivity in place of this screen; it loads the bind info itself. */
    private void openSetPassword() {
        TLRPC2.PasswordSettings account = new TLRPC2.PasswordSettings();
        // True exactly when the server gave a current salt.
        account.hasLoginPassword = salt != null;
        SetPasswordActivity activity = new SetPasswordActivity();
        activity.setAccount(account);
        presentFragment(activity, true);
    }
}

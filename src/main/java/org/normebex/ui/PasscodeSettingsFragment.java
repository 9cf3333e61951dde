/*
 * Passcode settings screen built from three panels, each inflated from a ViewStub in the binding
 * the first time it is shown. The not-set panel offers to create a passcode. The setting panel
 * takes the passcode twice, holding the first entry in pendingPasscode. The set panel offers
 * clear, change, auto-lock, fingerprint and screenshot options. showPanel switches between the
 * panels, and createView must run first because it creates the binding that holds the stubs. A
 * confirmed passcode gets a fresh 16-byte salt, and its salted hash is saved in UserConfig.
 * Clearing or changing goes through the SnackView2 verifier with a callback object.
 */
package org.normebex.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.dalberia.app.databinding.PasscodeSettingsBinding;

import java.security.SecureRandom;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.Utilities;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.SnackView2;
import org.normebex.ui.components.Switch;
import org.normebex.ui.myviews.pwlib.PasswordInput;

import x260ky.m720gs.a2m0t.wz00h.R;

public class PasscodeSettingsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Used both as the showPanel mode for the setting panel and as the menu item id of the Next
     * button, so onMenuItemClick sends that button to submitPasscode.
     */
    private static final int MODE_SET = 1;
    
    // View references
    PasscodeSettingsBinding binding;
    /**
     * Hidden at creation; PasswordTypeCallback shows it only for type 1, because the code field
     * has no automatic submit and relies on this button.
     */
    View nextButton;
    /**
     * The three panel fields stay null until showPanel first inflates their stub; after that the
     * same view is hidden and shown again.
     */
    private View notSetPanel;
    private View settingPanel;
    private View setPanel;
    
    /**
     * First entry waiting for confirmation. Null or empty means the first-entry stage, and it is
     * reset to "" after a successful save. A mismatch keeps it, so the user only retries the
     * confirmation.
     */
    private String pendingPasscode;
    /**
     * 0 selects the PasswordInput dot field and 1 the EditText code field. It is package-private
     * so PasswordTypeCallback can change it, and it is stored as UserConfig.passcodeType on save.
     */
    int passwordType = 0;
    private int passcodeLength = 4;
    /**
     * The constructor value, used as the first panel in createView; 0 also makes the fragment
     * observe didSetPasscode.
     */
    private int mode;
    /**
     * Overlay created last in createView so it sits above the panels. The clear and change
     * handlers reset it and attach their confirm callback.
     */
    private SnackView2 passcodeVerifier;
    
    /**
     * createView passes type to showPanel. 0 shows the set or not-set panel depending on the
     * stored hash, 1 shows the setting panel, and any other value leaves every panel hidden.
     */
    public PasscodeSettingsFragment(int type) {
        mode = type;
    }

    /**
     * Static entry point that opens the setting panel; the clicked view is not used.
     */
    public static void onSettingClick(PasscodeSettingsFragment fragment, View view) {
        fragment.showPanel(MODE_SET);
    }

    // Hash of the passcode wrapped between two copies of the 16-byte salt
    private String hashPasscode(String passcode) {
        // Buffer layout example: for passcode "1234" (4 bytes) the buffer is 36 bytes, with the
        // salt at 0–15, the passcode at 16–19 and the salt again at 20–35. This layout must match
        // the inline hashing in the setting code, or the same-as-current check never matches. On
        // any exception the error is logged and "" is returned.
        String hash = "";
        try {
            byte[] passcodeBytes = passcode.getBytes("UTF-8");
            byte[] bytes = new byte[32 + passcodeBytes.length];
            getUserConfig();
            System.arraycopy(UserConfig.passcodeSalt, 0, bytes, 0, 16);
            System.arraycopy(passcodeBytes, 0, bytes, 16, passcodeBytes.length);
            getUserConfig();
            System.arraycopy(UserConfig.passcodeSalt, 0, bytes, 16 + passcodeBytes.length, 16);
            hash = Utilities.bytesToHex(Utilities.computeHash(bytes, 0, bytes.length));
        } catch (Exception e) {
            FileLog.y(e);
        }
        return hash;
    }

    /**
     * Fills the set panel. showPanel calls it once when the panel is first inflated, and
     * AutoLockCallback calls it again to refresh the auto-lock label; each call replaces the
     * earlier click listeners.
     */
    final void setupSetPanel() {
        this.ScreenHelper.setTitle(LocaleController.getString("Passcode", R.string.Passcode));
        
        LinearLayout llUsePasscode = this.setPanel.findViewById(R.id.llUsePasscode);
        llUsePasscode.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(16.0f), Theme.getColor("key_ffffffff_ff1B1D1C")));
        
        TextView tvClose = this.setPanel.findViewById(R.id.tv_close);
        tvClose.setText(LocaleController.getString("close_pass_code", R.string.close_pass_code));
        tvClose.setOnClickListener(PasscodeSettingsFragment.this::onClearPasscodeClick);
        
        TextView tvChange = this.setPanel.findViewById(R.id.tv_change);
        tvChange.setText(LocaleController.getString("ChangePasscode", R.string.ChangePasscode));
        tvChange.setOnClickListener(PasscodeSettingsFragment.this::onChangePasscodeClick);
        
        TextView tvPasswordHint = this.setPanel.findViewById(R.id.tv_password_hint);
        tvPasswordHint.setText(LocaleController.getString("open_passcode_hint", R.string.open_passcode_hint));

        LinearLayout llUseLock = this.setPanel.findViewById(R.id.llUseLock);
        llUseLock.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(16.0f), Theme.getColor("key_ffffffff_ff1B1D1C")));
        
        RelativeLayout automaticLockRelay = this.setPanel.findViewById(R.id.rl_automatic_lock);
        TextView tvAutoLockTime = this.setPanel.findViewById(R.id.tv_automatic_lock_time);
        
        // autoLockIn is in seconds. 0 shows the disabled text. Values below 3600 show whole
        // minutes by integer division, so 300 gives 5 and 90 gives 1. Values below 86400 round
        // hours up, so 3600 gives 1, 5400 gives 2 and 18000 gives 5. Larger values round days up,
        // so 172800 gives 2.
        String string;
        getUserConfig();
        if (UserConfig.autoLockIn == 0) {
            string = LocaleController.formatString("AutoLockDisabled", R.string.AutoLockDisabled);
        } else {
            getUserConfig();
            if (UserConfig.autoLockIn < 3600) {
                Object[] formatArgs = new Object[1];
                getUserConfig();
                formatArgs[0] = LocaleController.formatPluralString("Minutes", UserConfig.autoLockIn / 60);
                string = LocaleController.formatString("AutoLockInTime", R.string.AutoLockInTime, formatArgs);
            } else {
                getUserConfig();
                if (UserConfig.autoLockIn < 86400) {
                    Object[] formatArgs = new Object[1];
                    getUserConfig();
                    formatArgs[0] = LocaleController.formatPluralString("Hours", (int) Math.ceil(UserConfig.autoLockIn / 60.0f / 60.0f));
                    string = LocaleController.formatString("AutoLockInTime", R.string.AutoLockInTime, formatArgs);
                } else {
                    Object[] formatArgs = new Object[1];
                    getUserConfig();
                    formatArgs[0] = LocaleController.formatPluralString("Days", (int) Math.ceil(UserConfig.autoLockIn / 60.0f / 60.0f / 24.0f));
                    string = LocaleController.formatString("AutoLockInTime", R.string.AutoLockInTime, formatArgs);
                }
            }
        }
        tvAutoLockTime.setText(string);
        automaticLockRelay.setOnClickListener(PasscodeSettingsFragment.this::onAutoLockClick);
        
        RelativeLayout fingerprintRelay = this.setPanel.findViewById(R.id.rl_fingerprint_unlocking);
        Switch aSwitch = this.setPanel.findViewById(R.id.switch_fingerprint_unlocking);
        getUserConfig();
        aSwitch.setChecked(UserConfig.useFingerprint);
        // The whole row is the tap target; the lambda captures the switch so the handler can flip
        // it together with the stored flag.
        fingerprintRelay.setOnClickListener(v -> onFingerprintToggle(aSwitch, v));
        
        LinearLayout llScreenshot = this.setPanel.findViewById(R.id.llScreenshot);
        llScreenshot.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(16.0f), Theme.getColor("key_ffffffff_ff1B1D1C")));
        
        RelativeLayout screenShotRelay = this.setPanel.findViewById(R.id.rl_screenshot);
        Switch aSwitch2 = this.setPanel.findViewById(R.id.switch_screenshot);
        // Unlike the other settings here, this flag is read and written through the UserConfig
        // instance rather than a static field.
        aSwitch2.setChecked(getUserConfig().allowScreenshots);
        screenShotRelay.setOnClickListener(v -> onScreenshotToggle(aSwitch2, v));
        
        View divider0 = this.setPanel.findViewById(R.id.divider0);
        divider0.setBackgroundColor(Theme.getColor("key_c9c9c9_393939"));
        View divider1 = this.setPanel.findViewById(R.id.divider1);
        divider1.setBackgroundColor(Theme.getColor("key_c9c9c9_393939"));
        View divider2 = this.setPanel.findViewById(R.id.divider2);
        divider2.setBackgroundColor(Theme.getColor("key_c9c9c9_393939"));
        
        TextView tvAutoLock = this.setPanel.findViewById(R.id.tv_automatic_lock);
        tvAutoLock.setText(LocaleController.getString("AutoLock", R.string.AutoLock));
        tvAutoLock.setTextColor(Theme.getColor("key_010101_ffffff"));
        
        TextView tvFingerprintUnlocking = this.setPanel.findViewById(R.id.tv_fingerprint_unlocking);
        tvFingerprintUnlocking.setText(LocaleController.getString("unlock_with_fingerprint", R.string.unlock_with_fingerprint));
        tvFingerprintUnlocking.setTextColor(Theme.getColor("key_010101_ffffff"));
        
        TextView tvScreenshot = this.setPanel.findViewById(R.id.tv_screenshot);
        tvScreenshot.setText(LocaleController.getString("StoryAllowScreenshots", R.string.StoryAllowScreenshots));
        tvScreenshot.setTextColor(Theme.getColor("key_010101_ffffff"));
        
        TextView tvScreenshotHint = this.setPanel.findViewById(R.id.tv_screenshot_hint);
        tvScreenshotHint.setText(LocaleController.getString("ScreenCaptureInfo", R.string.ScreenCaptureInfo));
    }

    /**
     * Fills the not-set panel shown when no passcode hash is stored; it runs only once, when that
     * panel is first inflated.
     */
    private void setupNotSetPanel() {
        this.ScreenHelper.setTitle(LocaleController.getString("Passcode", R.string.Passcode));
        
        TextView tvTitle = this.notSetPanel.findViewById(R.id.tv_title);
        TextView tvOpen = this.notSetPanel.findViewById(R.id.tv_open);
        TextView tvPassCodeTips = this.notSetPanel.findViewById(R.id.tv_pass_code_tips);
        TextView tvForgotPasswordTips = this.notSetPanel.findViewById(R.id.tv_forgot_password_tips);
        
        tvTitle.setText(LocaleController.getString("Passcode", R.string.Passcode));
        
        // Splits the info string at its first blank line: the text before it becomes the passcode
        // tip and the rest the forgotten-password tip. The limit of 2 keeps later blank lines
        // inside the second part, and without a blank line the second view keeps its layout text.
        String[] split = LocaleController.getString("ChangePasscodeInfo", R.string.ChangePasscodeInfo).split("\\n\\n", 2);
        if (split.length > 0) {
            tvPassCodeTips.setText(split[0].trim());
        }
        if (split.length > 1) {
            tvForgotPasswordTips.setText(split[1].trim());
        }
        
        tvOpen.setText(LocaleController.getString("open_pass_code", R.string.open_pass_code));
        tvOpen.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8.0f), Theme.getColor("key_ffffffff_ff1B1D1C")));
        tvOpen.setOnClickListener(new OpenPasscodeClickListener(this));
    }

    /**
     * Fills the entry panel. The dot input submits on its own once 4 characters are typed, while
     * the code field waits for the Next button (submitPasscode). passwordType decides which of the
     * two is visible.
     */
    private void setupSettingPanel() {
        this.ScreenHelper.setTitle(LocaleController.getString("set_lock_code", R.string.set_lock_code));
        
        TextView tvTitle = this.settingPanel.findViewById(R.id.tv_setting_title);
        tvTitle.setText(LocaleController.getString("set_password_to_unlock", R.string.set_password_to_unlock));
        tvTitle.setTextColor(Theme.getColor(Theme.key_passcodeText));
        
        PasswordInput inputPassword = this.settingPanel.findViewById(R.id.inputPassword);
        inputPassword.setVisibility(passwordType == 0 ? View.VISIBLE : View.GONE);
        inputPassword.requestFocus();
        // Background, text and hint are made transparent so that only the dots and cursor drawn by
        // PasswordInput show.
        inputPassword.setBackgroundColor(Color.TRANSPARENT);
        inputPassword.setTextColor(Color.TRANSPARENT);
        inputPassword.setHintTextColor(Color.TRANSPARENT);
        inputPassword.setDotColor(Theme.getColor(Theme.key_passcodeText));
        inputPassword.setCursorColor(Theme.getColor(Theme.key_passcodeText));
        inputPassword.setFocusedBorderColor(-13196313);
        inputPassword.setBorderColor(-2434342);
        
        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Acts only at exactly 4 characters; shorter input just waits for more typing.
                if (inputPassword.length() != 4) {
                    return;
                }
                
                // First stage. When a passcode already exists (the change flow), an entry that
                // hashes to the current hash is rejected and cleared.
                if (TextUtils.isEmpty(pendingPasscode)) {
                    getUserConfig();
                    if (!UserConfig.passcodeHash.equals("")) {
                        String hashedPasscode = hashPasscode(inputPassword.getText().toString());
                        getUserConfig();
                        if (hashedPasscode.equals(UserConfig.passcodeHash)) {
                            try {
                                Toast.makeText(PasscodeSettingsFragment.this.getContext(), 
                                        LocaleController.getString("PasscodeCanNotSameWithLast", R.string.PasscodeCanNotSameWithLast), 0).show();
                            } catch (Exception e) {
                                FileLog.y(e);
                            }
                            AndroidUtilities.shakeView(tvTitle, 2.0f, 0);
                            inputPassword.clearPassword();
                            return;
                        }
                    }
                    // Remember the first entry, clear the field and ask for the same code again.
                    pendingPasscode = inputPassword.getText().toString();
                    inputPassword.clearPassword();
                    tvTitle.setText(LocaleController.getString("ReEnterYourPasscode", R.string.ReEnterYourPasscode));
                } else {
                    // Second stage: a mismatch clears the field but keeps pendingPasscode, so only
                    // the confirmation is retried.
                    if (!pendingPasscode.equals(inputPassword.getText().toString())) {
                        try {
                            Toast.makeText(PasscodeSettingsFragment.this.getContext(), 
                                    LocaleController.getString("PasscodeDoNotMatch", R.string.PasscodeDoNotMatch), 0).show();
                        } catch (Exception e) {
                            FileLog.y(e);
                        }
                        AndroidUtilities.shakeView(tvTitle, 2.0f, 0);
                        inputPassword.clearPassword();
                        return;
                    }
                    
                    try {
                        getUserConfig();
                        // A new random salt on every save gives the same passcode a different
                        // stored hash each time. hashPasscode reads this salt later, so the byte
                        // layout below must stay the same as in that method.
                        UserConfig.passcodeSalt = new byte[16];
                        SecureRandom random = Utilities.random;
                        getUserConfig();
                        random.nextBytes(UserConfig.passcodeSalt);
                        
                        byte[] passcodeBytes = pendingPasscode.getBytes("UTF-8");
                        byte[] bytes = new byte[32 + passcodeBytes.length];
                        getUserConfig();
                        System.arraycopy(UserConfig.passcodeSalt, 0, bytes, 0, 16);
                        System.arraycopy(passcodeBytes, 0, bytes, 16, passcodeBytes.length);
                        getUserConfig();
                        System.arraycopy(UserConfig.passcodeSalt, 0, bytes, 16 + passcodeBytes.length, 16);
                        getUserConfig();
                        UserConfig.passcodeHash = Utilities.bytesToHex(Utilities.computeHash(bytes, 0, bytes.length));
                    } catch (Exception e2) {
                        FileLog.y(e2);
                    }
                    
                    // Persist the type with the hash. showPanel(0) then finds a non-empty hash and
                    // shows the set panel, and resetting pendingPasscode makes the next entry
                    // start at the first stage.
                    getUserConfig();
                    UserConfig.passcodeType = passwordType;
                    getUserConfig().saveConfig(false);
                    
                    showPanel(0);
                    inputPassword.clearPassword();
                    inputPassword.clearFocus();
                    AndroidUtilities.hideKeyboard(inputPassword);
                    pendingPasscode = "";
                }
            }
        });
        
        EditText etVcode = this.settingPanel.findViewById(R.id.et_vcode);
        etVcode.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), Theme.getColor("key_ffffffff_ff1B1D1C")));
        etVcode.setVisibility(passwordType == 1 ? View.VISIBLE : View.GONE);
        
        TextView tvPwdType = this.settingPanel.findViewById(R.id.tv_pwd_type);
        tvPwdType.setText(LocaleController.getString("password_options", R.string.password_options));
        // Opens the password-type dialog; PasswordTypeCallback swaps the visible input and shows
        // or hides the Next button.
        tvPwdType.setOnClickListener(v -> onPasswordTypeClick(inputPassword, etVcode, v));
    }

    /**
     * Hides the action bar while the verifier is in use; ClearPasscodeCallback makes it visible
     * again after confirmation. reset comes before attaching the listener.
     */
    private void onClearPasscodeClick(View view) {
        passcodeVerifier.reset();
        ScreenHelper.setVisibility(View.GONE);
        passcodeVerifier.setConfirmListener(new ClearPasscodeCallback(this));
    }

    /**
     * Same verifier flow as clearing, but confirmation runs ChangePasscodeCallback, which reopens
     * the entry panel.
     */
    private void onChangePasscodeClick(View view) {
        passcodeVerifier.reset();
        ScreenHelper.setVisibility(View.GONE);
        passcodeVerifier.setConfirmListener(new ChangePasscodeCallback(this));
    }

    /**
     * Passes the current autoLockIn and an AutoLockCallback, which saves the chosen option and
     * refreshes this panel.
     */
    private void onAutoLockClick(View view) {
        Context context = getParentActivity();
        getUserConfig();
        showDialog(AlertsCreator.createAutoLockDialog(context, UserConfig.autoLockIn, new AutoLockCallback(this)).create());
    }

    /**
     * The switch is flipped from its own checked state and the flag from its stored value, so both
     * change by one toggle, and the config is then saved.
     */
    private void onFingerprintToggle(Switch aSwitch, View view) {
        aSwitch.setChecked(!aSwitch.isChecked());
        getUserConfig();
        getUserConfig();
        UserConfig.useFingerprint = !UserConfig.useFingerprint;
        getUserConfig().saveConfig(false);
    }

    private void onScreenshotToggle(Switch aSwitch, View view) {
        aSwitch.setChecked(!aSwitch.isChecked());
        getUserConfig().allowScreenshots = !getUserConfig().allowScreenshots;
        getUserConfig().saveConfig(false);
    }

    /**
     * Same effect as onSettingClick: opens the entry panel.
     */
    private void onStartSettingClick(View view) {
        showPanel(MODE_SET);
    }

    private void onPasswordTypeClick(PasswordInput inputPassword, EditText etVcode, View view) {
        showDialog(AlertsCreator.createPasswordTypeDialog(getParentActivity(), new PasswordTypeCallback(
                this, inputPassword, etVcode)).create());
    }

    /**
     * Submit path for the code field (type 1), reached from the Next button. It follows the same
     * two stages as the dot-input watcher, but empty input is ignored rather than waiting for 4
     * characters. A rejected entry keeps its typed text.
     */
    private void submitPasscode() {
        TextView tvTitle = this.settingPanel.findViewById(R.id.tv_setting_title);
        EditText etVcode = this.settingPanel.findViewById(R.id.et_vcode);
        
        if (etVcode.getText().length() == 0) {
            return;
        }
        
        // First stage: with an existing hash, an entry equal to the current passcode only shakes
        // the title; otherwise the entry is stored and the field cleared for re-entry.
        if (TextUtils.isEmpty(pendingPasscode)) {
            getUserConfig();
            if (!UserConfig.passcodeHash.equals("")) {
                String hashedPasscode = hashPasscode(etVcode.getText().toString());
                getUserConfig();
                if (hashedPasscode.equals(UserConfig.passcodeHash)) {
                    try {
                        Toast.makeText(PasscodeSettingsFragment.this.getContext(), 
                                LocaleController.getString("PasscodeCanNotSameWithLast", R.string.PasscodeCanNotSameWithLast), 0).show();
                    } catch (Exception e) {
                        FileLog.y(e);
                    }
                    AndroidUtilities.shakeView(tvTitle, 2.0f, 0);
                } else {
                    pendingPasscode = etVcode.getText().toString();
                    tvTitle.setText(LocaleController.getString("ReEnterYourPasscode", R.string.ReEnterYourPasscode));
                    etVcode.setText("");
                }
            } else {
                pendingPasscode = etVcode.getText().toString();
                tvTitle.setText(LocaleController.getString("ReEnterYourPasscode", R.string.ReEnterYourPasscode));
                etVcode.setText("");
            }
        } else {
            // Second stage: on a mismatch, pendingPasscode is kept so the user only retries the
            // confirmation.
            if (!pendingPasscode.equals(etVcode.getText().toString())) {
                try {
                    Toast.makeText(PasscodeSettingsFragment.this.getContext(), 
                            LocaleController.getString("PasscodeDoNotMatch", R.string.PasscodeDoNotMatch), 0).show();
                } catch (Exception e) {
                    FileLog.y(e);
                }
                AndroidUtilities.shakeView(tvTitle, 2.0f, 0);
                return;
            }
            
            // Same salt-and-hash steps as in the dot-input watcher: a fresh 16-byte salt, the
            // salt–passcode–salt buffer, then the hex hash stored in UserConfig.
            try {
                getUserConfig();
                UserConfig.passcodeSalt = new byte[16];
                SecureRandom random = Utilities.random;
                getUserConfig();
                random.nextBytes(UserConfig.passcodeSalt);
                
                byte[] passcodeBytes = pendingPasscode.getBytes("UTF-8");
                byte[] bytes = new byte[32 + passcodeBytes.length];
                getUserConfig();
                System.arraycopy(UserConfig.passcodeSalt, 0, bytes, 0, 16);
                System.arraycopy(passcodeBytes, 0, bytes, 16, passcodeBytes.length);
                getUserConfig();
                System.arraycopy(UserConfig.passcodeSalt, 0, bytes, 16 + passcodeBytes.length, 16);
                getUserConfig();
                UserConfig.passcodeHash = Utilities.bytesToHex(Utilities.computeHash(bytes, 0, bytes.length));
            } catch (Exception e) {
                FileLog.y(e);
            }
            
            getUserConfig();
            UserConfig.passcodeType = passwordType;
            getUserConfig().saveConfig(false);
            showPanel(0);
            etVcode.clearFocus();
            AndroidUtilities.hideKeyboard(etVcode);
            pendingPasscode = "";
        }
    }

    // Lifecycle methods
    @Override
    public boolean onFragmentCreate() {
        // Only mode 0 observes didSetPasscode, and onFragmentDestroy removes the observer under
        // the same condition, so the two checks must stay in step.
        if (this.mode == 0) {
            getNotificationCenter().addObserver(this, NotificationCenter.didSetPasscode);
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (this.mode == 0) {
            getNotificationCenter().removeObserver(this, NotificationCenter.didSetPasscode);
        }
    }

    /**
     * Builds the root FrameLayout in stacking order: the action bar, the binding content offset by
     * the bar height, then the verifier overlay on top. showPanel runs after inflation because it
     * looks up the stubs through binding.
     */
    @Override
    public View createView(Context context) {
        this.ScreenHelper.setBackButtonImage(R.drawable.ic_ab_back);
        this.ScreenHelper.setCastShadows(false);
        this.ScreenHelper.setAllowOverlayTitle(false);
        
        this.ScreenHelper.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // The Next item submits the code field; any other menu id closes the fragment.
                if (id == MODE_SET) {
                    PasscodeSettingsFragment.this.submitPasscode();
                } else {
                    PasscodeSettingsFragment.this.finishFragment();
                }
            }
        });
        
        this.ScreenHelper.setTitle(LocaleController.getString("Passcode", R.string.Passcode));

        this.fragmentView = new FrameLayout(context);
        ((FrameLayout) this.fragmentView).addView(this.ScreenHelper);

        this.nextButton = this.ScreenHelper.createMenu().addTextItem(MODE_SET, LocaleController.getString("Next", R.string.Next));
        this.nextButton.setVisibility(View.GONE);

        // Inflated without attaching so it can be added with a top margin equal to the bar height,
        // which keeps the panels below the action bar.
        this.binding = PasscodeSettingsBinding.inflate(LayoutInflater.from(context), (ViewGroup) this.fragmentView, false);
        ((FrameLayout) this.fragmentView).addView(
                this.binding.getRoot(),
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0f, Gravity.CENTER_HORIZONTAL, 
                        0.0f, this.ScreenHelper.getBarHeight(), 0.0f, 0.0f)
        );

        showPanel(this.mode);

        this.passcodeVerifier = new SnackView2(context);
        ((FrameLayout) this.fragmentView).addView(this.passcodeVerifier, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        
        return this.fragmentView;
    }

    /**
     * The binding null check skips notifications that arrive before createView, when there are no
     * stubs to inflate.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // A passcode set elsewhere switches the options screen to the set panel.
        if (id == NotificationCenter.didSetPasscode && this.binding != null) {
            showPanel(0);
        }
    }

    /**
     * Hides every panel already inflated, then shows one, inflating it and running its setup only
     * the first time. Mode 0 picks the set panel when a hash is stored and the not-set panel
     * otherwise, and modes other than 0 and 1 leave all panels hidden.
     */
    public void showPanel(int mode) {
        if (this.notSetPanel != null) {
            this.notSetPanel.setVisibility(View.GONE);
        }
        if (this.settingPanel != null) {
            this.settingPanel.setVisibility(View.GONE);
        }
        if (this.setPanel != null) {
            this.setPanel.setVisibility(View.GONE);
        }
        
        switch (mode) {
            case 0:
                getUserConfig();
                if (UserConfig.passcodeHash.length() != 0) {
                    if (this.setPanel == null) {
                        this.setPanel = ((ViewStub) this.binding.getRoot().findViewById(R.id.vs_set)).inflate();
                        setupSetPanel();
                    }
                    this.setPanel.setVisibility(View.VISIBLE);
                } else {
                    if (this.notSetPanel == null) {
                        this.notSetPanel = ((ViewStub) this.binding.getRoot().findViewById(R.id.vs_not_set)).inflate();
                        setupNotSetPanel();
                    }
                    this.notSetPanel.setVisibility(View.VISIBLE);
                }
                break;
            case MODE_SET:
                if (this.settingPanel == null) {
                    this.settingPanel = ((ViewStub) this.binding.getRoot().findViewById(R.id.vs_setting)).inflate();
                    setupSettingPanel();
                }
                this.settingPanel.setVisibility(View.VISIBLE);
                break;
        }
    }
}

/*
 * Builds a reusable verification panel in which the user gets a code either by SMS to the account
 * phone or by e-mail, with one of the two sections shown at a time. switchVerifyType is the hub.
 * It notifies the delegate, stops any running countdown, and swaps sections, filling in a masked
 * phone number or a masked bound address. Send and resend taps go through sendVerifyCode, which
 * issues an RPC and reposts the result to the UI thread; a success stores phoneCodeHash and starts
 * a 60-second countdown. The Timer field is shared state: while it is non-null a countdown is
 * running, and the e-mail send label stays disabled.
 */
package org.normebex.ui.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;

import java.util.Timer;
import java.util.TimerTask;

import org.normebex.logstatistic.LogEvent;
import org.normebex.logstatistic.StatisticLogger;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * 封装重复使用的VerifyCode弹框。
 */
public class VerifyCodeView2 extends FrameLayout {
    /**
     * Seconds left in the current countdown. It is set to 60 after a successful send and
     * decremented once per tick.
     */
    private int countdownSeconds;
    private final View verifySmsLayout;
    private final View verifyEmailLayout;
    private final TextView verifyWayText;
    private final TextView phoneNumText;
    private EditText codeInput;
    private TextView sendCodeHint;
    private TextView codeTimerText;
    private TextView phoneCodeHint;
    private TextView resendCodeText;
    private TextView changeWayText;
    private final TextView changeToPhoneText;
    private Context context;
    private final EditText emailInput;
    private final EditText emailCodeInput;
    private final TextView sendEmailCodeText;
    private final TextView emailCodeHintText;
    private final TextView emailHintText;

    /**
     * Hash returned with the last code sent, by either SMS or e-mail; it is forwarded to the
     * delegate through onCodeSent.
     */
    private String phoneCodeHash;
    /**
     * Captured once, when the view is constructed; every request and user lookup afterwards uses
     * this account.
     */
    private int currentAccount = UserConfig.selectedAccount;
    private int verifyType = VERIFY_SMS;
    /**
     * Non-null while a countdown runs. Every stop path cancels it and sets it back to null, and
     * the e-mail watcher reads null as permission to enable sending.
     */
    private Timer timer;
    /**
     * Set through setAccountBindInfo. While it is null, e-mail sending is refused and the e-mail
     * hint is left untouched.
     */
    private TLRPC2.PasswordSettings accountBindInfo;
    /**
     * A single dialog, built once and shown around every send request.
     */
    private AlertDialog2 progressDialog;
    private VerifyCodeDelegate delegate;
    
    /**
     * These two flags decide whether a change-way tap switches sections locally or asks the
     * delegate through onSwitchRequest.
     */
    private boolean emailBound;
    private boolean phoneBound;
    /**
     * onVerify fires on the OK tap and onTypeChanged fires on every switchVerifyType call.
     * onSwitchRequest fires when the user picks a method that is not bound, and onCodeSent fires
     * after the server confirms a send.
     */
    public interface VerifyCodeDelegate {
        void onVerify();
        void onTypeChanged(int verifyType);
        void onSwitchRequest(int verifyType);
        void onCodeSent(int verifyType, String phoneCodeHash);
    }
    /**
     * 当前验证方式
     */
    public static final int VERIFY_SMS = 0;
    public static final int VERIFY_EMAIL = 1;
    /**
     * Phone takes priority here: with both methods bound the panel starts on SMS, and with neither
     * bound verifyType keeps its SMS default.
     */
    public VerifyCodeView2(@NonNull Context context, boolean phoneBound, boolean emailBound) {
        super(context);
        this.emailBound = emailBound;
        this.phoneBound = phoneBound;
        this.context = context;
        if (phoneBound) {
            verifyType = VERIFY_SMS;
        } else if (emailBound) {
            verifyType = VERIFY_EMAIL;
        }
        progressDialog = new AlertDialog2.AlertDialogBuilder(context, 3).create();
        progressDialog.setCanceledOnTouchOutside(false);
        // Inflated without a parent, so the layout params come from the addView call that follows.
        View view = LayoutInflater.from(context).inflate(R.layout.verify_code_layout, null);
        addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        verifySmsLayout = view.findViewById(R.id.verify_sms_layout);
        view.findViewById(R.id.inputLayout).setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"));
        view.findViewById(R.id.divider).setBackgroundColor(Theme.getColor(Theme.key_border));
        verifyWayText = (TextView) view.findViewById(R.id.tvVerifyWay);
        phoneNumText = (TextView) view.findViewById(R.id.tv_phonenum);
        TextView vcodeLabel = (TextView) view.findViewById(R.id.tv_vcode);
        codeInput = (EditText) view.findViewById(R.id.et_vcode);
        sendCodeHint = (TextView) view.findViewById(R.id.tv_vcode_sender);
        codeTimerText = (TextView) view.findViewById(R.id.tv_vcode_time);
        phoneCodeHint = (TextView) view.findViewById(R.id.tv_phonecode_hint);
        resendCodeText = (TextView) view.findViewById(R.id.tv_resendcode);
        changeWayText = (TextView) view.findViewById(R.id.tvChangeWay);
        changeWayText.setTextColor(Theme.getColor("key_global_theme_color"));
        verifyWayText.setTextColor(Theme.getColor("textBlackWithWitle"));
        resendCodeText.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        resendCodeText.setText(LocaleController.getString("resendVcode", R.string.resendVcode));

        vcodeLabel.setTextColor(Theme.getColor("textBlackWithWitle"));
        vcodeLabel.setText(LocaleController.getString("Code", R.string.Code));
        codeInput.setHint(LocaleController.getString("ReceivedCode", R.string.ReceivedCode));
        codeInput.setTextColor(Theme.getColor("textBlackWithWitle"));
        sendCodeHint.setText(LocaleController.getString("SentCode", R.string.SentCode));
        // Send and resend both go through sendVerifyCode, which works from the current verifyType.
        sendCodeHint.setOnClickListener(this::onSendCodeClick);
        resendCodeText.setOnClickListener(this::onResendClick);
        changeWayText.setOnClickListener(this::onChangeWayClick);
        // 邮箱校验bar
        verifyEmailLayout = view.findViewById(R.id.verify_email_layout);
        view.findViewById(R.id.email_layout).setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"));
        view.findViewById(R.id.email_code_layout).setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"));
        view.findViewById(R.id.divider1).setBackgroundColor(Theme.getColor(Theme.key_border));
        view.findViewById(R.id.divider2).setBackgroundColor(Theme.getColor(Theme.key_border));
        this.emailHintText = (TextView) view.findViewById(R.id.tv_email_hint);
        this.emailInput = (EditText) view.findViewById(R.id.et_email);
        this.emailCodeInput = (EditText) view.findViewById(R.id.et_email_code);
        this.sendEmailCodeText = (TextView) view.findViewById(R.id.tv_send_email_code);
        this.emailCodeHintText = (TextView) view.findViewById(R.id.tv_email_code_hint);
        TextView verifyEmailBtn = (TextView) view.findViewById(R.id.tv_verify_email_code);
        this.changeToPhoneText = (TextView) view.findViewById(R.id.tv_change_to_phone_verify);
        // Whether the switch-to-phone button appears at all depends only on the global
        // MessagesController.showPhoneVerify flag.
        changeToPhoneText.setVisibility(MessagesController.showPhoneVerify ? View.VISIBLE : View.GONE);
        verifyEmailBtn.setBackground(Theme.createRoundRect(AndroidUtilities.dp(10),
                Theme.getColor("key_global_light_color"), Theme.getColor(Theme.key_border)));
        changeToPhoneText.setBackground(Theme.createRoundRectWithStroke(
                AndroidUtilities.dp(10),
                Theme.getColor(Theme.key_border),
                AndroidUtilities.dp(1),
                Theme.getColor(Theme.key_strokeColor)));
        emailHintText.setTextColor(Theme.getColor(Theme.key_hintColor));
        emailInput.setTextColor(Theme.getColor("key_global_black_text_color"));
        emailInput.setHintTextColor(Theme.getColor(Theme.key_hintColor));
        emailInput.setHint(LocaleController.getString("CompletionEmail", R.string.CompletionEmail));

        emailCodeInput.setTextColor(Theme.getColor("key_global_black_text_color"));
        emailCodeInput.setHintTextColor(Theme.getColor(Theme.key_hintColor));
        emailCodeInput.setHint(LocaleController.getString("EnterEmailCode", R.string.EnterEmailCode));
        // The label colour follows its enabled state, so disabling it during a countdown or for an
        // invalid address greys it without further code.
        sendEmailCodeText.setTextColor(
            new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_enabled},  // 启用状态
                            new int[]{-android.R.attr.state_enabled} // 禁用状态
                    },
                    new int[]{
                            Theme.getColor("key_global_theme_color"), // 启用状态颜色
                            Theme.getColor(Theme.key_disabled)  // 禁用状态颜色
                    }
            )
        );
        sendEmailCodeText.setText(LocaleController.getString("SentCode", R.string.SentCode));
        sendEmailCodeText.setOnClickListener(this::onSendCodeClick);

        emailCodeHintText.setTextColor(0xff979799);
        emailCodeHintText.setText(LocaleController.getString("Note", R.string.Note) + ": " +
                LocaleController.getString("EmailPwdTip", R.string.EmailPwdTip));

        verifyEmailBtn.setTextColor(Theme.getColor(Theme.key_buttonText_color));
        verifyEmailBtn.setText(LocaleController.getString("OK", R.string.OK));
        verifyEmailBtn.setOnClickListener(this::onVerifyClick);

        changeToPhoneText.setTextColor(Theme.getColor("key_global_light_color"));
        changeToPhoneText.setText(LocaleController.getString("UserPhoneVerify", R.string.UserPhoneVerify));
        changeToPhoneText.setOnClickListener(this::onPhoneVerifyClick);

        // Each edit revalidates the address. The code field and send label are enabled only for a
        // valid address, and the label also stays disabled while timer is non-null, so typing
        // cannot enable it during a countdown.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isValid = AndroidUtilities.isValidEmail(s.toString());
                emailCodeInput.setEnabled(isValid);
                sendEmailCodeText.setEnabled(isValid && timer == null);
            }
        });

        emailCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The OK button is enabled as soon as the code field is non-empty; the code itself
                // is not checked here.
                boolean isValid = TextUtils.isEmpty(s.toString()) ? false : true;
                verifyEmailBtn.setEnabled(isValid);
            }
        });

        // delegate is still null during construction, so this first switch shows the section
        // without an onTypeChanged callback.
        switchVerifyType(verifyType);
    }

    private void onSendCodeClick(View view) {
        sendVerifyCode();
    }

    /**
     * Switches locally only when an address is bound; otherwise the delegate decides how to handle
     * the request.
     */
    private void onChangeWayClick(View view) {
        if (emailBound) {
            verifyType = VERIFY_EMAIL;
            switchVerifyType(VERIFY_EMAIL);
        } else {
            if (delegate != null) {
                delegate.onSwitchRequest(VERIFY_EMAIL);
            }
        }
    }

    private void onResendClick(View view) {
        sendVerifyCode();
    }

    private void onVerifyClick(View view) {
        if (delegate != null) {
            delegate.onVerify();
        }
    }

    /**
     * Mirrors onChangeWayClick: switches locally only when a phone is bound, otherwise it asks the
     * delegate.
     */
    private void onPhoneVerifyClick(View view) {
        if (phoneBound) {
            verifyType = VERIFY_SMS;
            switchVerifyType(VERIFY_SMS);
        } else {
            if (delegate != null) {
                delegate.onSwitchRequest(VERIFY_SMS);
            }
        }
    }

    /**
     * Runs on the UI thread. Success needs a null error and a non-null response, and a pair where
     * both are null only dismisses the dialog. On success it shows the hint, hides resend, stores
     * the hash, notifies the delegate and restarts the countdown. An error goes to AlertsCreator
     * together with the original request.
     */
    private void onPhoneCodeSent(TLRPC.RpcError error, TLObject response, TLRPC2.SendPhoneCodeRequest request) {
        progressDialog.dismiss();
        if (error == null && response != null) {
            TLRPC2.SendPhoneCodeResponse res = (TLRPC2.SendPhoneCodeResponse) response;
            phoneCodeHint.setVisibility(View.VISIBLE);
            resendCodeText.setVisibility(View.GONE);
            countdownSeconds = 60;
            phoneCodeHash = res.phone_code_hash;
            if (delegate != null) {
                delegate.onCodeSent(VERIFY_SMS, this.phoneCodeHash);
            }
            startCountdown();
        } else if (error != null) {
            AlertsCreator.processError(currentAccount, error, null, request);
        }
    }

    /**
     * The network callback's thread is not assumed: the result is reposted to the UI thread before
     * any view is touched.
     */
    private void onPhoneCodeResult(TLRPC2.SendPhoneCodeRequest request, TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> onPhoneCodeSent(error, response, request));
    }

    /**
     * Success is judged by the response type rather than by a null error. A response of another
     * type that comes with no error only dismisses the dialog. Errors are logged with the
     * request's LOG_PREFIX and shown in an alert.
     */
    private void onEmailCodeSent(TLObject response, TLRPC.RpcError error, TLRPC2.SendEmailCodeRequest request) {
        progressDialog.dismiss();
        if (response instanceof TLRPC.SentCodeResponse) {
            sendEmailCodeText.setEnabled(false);
            countdownSeconds = 60;
            phoneCodeHash = ((TLRPC.SentCodeResponse) response).phone_code_hash;
            if (delegate != null) {
                delegate.onCodeSent(VERIFY_EMAIL, this.phoneCodeHash);
            }
            startCountdown();
        } else if (error != null) {
            StatisticLogger.instance.log(new LogEvent(ConnectionsManager.getInstance(currentAccount).getUserId(),
                    TLRPC2.SendEmailCodeRequest.LOG_PREFIX + " " + error.text));
            AlertsCreator.showErrorAlert(null, error);
        }
    }

    private void onEmailCodeResult(TLRPC2.SendEmailCodeRequest request, TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> onEmailCodeSent(response, error, request));
    }

    /**
     * Enables and focuses the code field for the current method, shows the keyboard and the
     * progress dialog, then sends the request. The SMS request carries a fresh PhoneCodeId. The
     * e-mail request needs accountBindInfo; without it the dialog is dismissed and nothing is
     * sent.
     */
    private void sendVerifyCode() {
        EditText focusInput = verifyType == VERIFY_EMAIL ? emailCodeInput : codeInput;
        focusInput.setEnabled(true);
        focusInput.requestFocus();
        AndroidUtilities.showKeyboard(focusInput);
        progressDialog.show();

        if (verifyType == VERIFY_SMS) {
            TLRPC2.SendPhoneCodeRequest req = new TLRPC2.SendPhoneCodeRequest();
            req.id = new TLRPC2.PhoneCodeId();
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                onPhoneCodeResult(req, response, error);
            });
        } else if (verifyType == VERIFY_EMAIL) {
            if (accountBindInfo == null) {
                progressDialog.dismiss();
                return;
            }
            TLRPC2.SendEmailCodeRequest req = new TLRPC2.SendEmailCodeRequest();
            Editable emailInput = this.emailInput.getText();
            // A null Editable is sent as an empty address rather than stopping the request.
            req.email = emailInput == null ? "" : emailInput.toString();
            req.api_hash = BuildVars.APP_HASH;
            req.api_id = BuildVars.APP_ID;
            req.for_other = true;
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                onEmailCodeResult(req, response, error);
            });
        }
    }

    /**
     * Shows errorText in a dialog titled with the app name that cannot be cancelled.
     */
    private void showError(String errorText) {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setPositiveButton(null);
        builder.setMessage(errorText);
        AlertDialog2 window = builder.create();
        window.setCancelable(false);
        window.show();
    }

    /**
     * Cancels any previous timer first, so only one task ticks at a time. The starting value is
     * drawn at once; with countdownSeconds at 60 the active label reads "60S" before the first
     * tick.
     */
    private void startCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        if (verifyType == VERIFY_SMS) {
            sendCodeHint.setVisibility(View.GONE);
            codeTimerText.setVisibility(View.VISIBLE);
            codeTimerText.setText(String.format("%dS", countdownSeconds));
            phoneCodeHint.setText(LocaleController.getString("ReceivedCode", R.string.ReceivedCode));
        } else {
            sendEmailCodeText.setText(String.format("%dS", countdownSeconds));
        }
        TimerTask task = new TimerTask() {
            // Uses a post-decrement. Starting from 60, tick n displays 60 minus n, so tick 60
            // shows "0S". Tick 61 sees 0, which is not above 0, drops the value to -1 and ends the
            // countdown. In SMS mode it then shows resend and the did-not-get hint; in e-mail mode
            // it restores and re-enables the send label.
            private void tick() {
                if (countdownSeconds-- <= 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (verifyType == VERIFY_SMS) {
                        codeTimerText.setVisibility(View.GONE);
                        resendCodeText.setVisibility(View.VISIBLE);
                        phoneCodeHint.setText(LocaleController.getString("DidNotGetTheCode", R.string.DidNotGetTheCode));
                    } else {
                        sendEmailCodeText.setText(LocaleController.getString("SentCode", R.string.SentCode));
                        sendEmailCodeText.setEnabled(true);
                    }
                } else {
                    if (verifyType == VERIFY_SMS) {
                        codeTimerText.setText(String.format("%dS", countdownSeconds));
                    } else {
                        sendEmailCodeText.setText(String.format("%dS", countdownSeconds));
                    }
                }
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                try {
                    // run executes on the Timer thread, so tick is posted to the UI thread because
                    // it touches views and the timer field.
                    AndroidUtilities.runOnUIThread(this::tick);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first run is immediate and later runs follow every 1000 ms. About 60 seconds after
        // the start, the countdown ends on the 61st run.
        timer.schedule(task, 0, 1000);
    }

    private String maskEmail(String email) {
        int atIndex = email.lastIndexOf("@");

        String username = email.substring(0, atIndex);
        String domain = email.substring(atIndex);

        String maskedUsername;
        if (username.length() > 4) {
            String firstDigits = username.substring(0, 3);
            String lastDigits = username.substring(Math.max(3, username.length() - 4));
            maskedUsername = String.format("%s****%s", firstDigits, lastDigits);
        } else {
            maskedUsername = String.format("%s****", username);
        }

        return maskedUsername + domain;
    }

    /**
     * Follows the same send path as the send and resend taps.
     */
    private void onRetrySendClick(View view) {
        sendVerifyCode();
    }

    /**
     * Derives both bound flags again; phoneBound comes from UserConfig rather than from the
     * argument. Unlike the constructor, this prefers e-mail whenever an address is present. It
     * then switches sections, which notifies the delegate if one is set.
     */
    public void setAccountBindInfo(TLRPC2.PasswordSettings accountBindInfo) {
        this.accountBindInfo = accountBindInfo;
        this.phoneBound = UserConfig.getInstance(currentAccount).isPhoneBound();
        this.emailBound = accountBindInfo != null && !TextUtils.isEmpty(accountBindInfo.email);
        verifyType = emailBound ? VERIFY_EMAIL : VERIFY_SMS;
        switchVerifyType(verifyType);
    }

    public void setDelegate(VerifyCodeDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Going through switchVerifyType also cancels any countdown that was left running by
     * hide(false).
     */
    public void show() {
        setVisibility(View.VISIBLE);
        switchVerifyType(verifyType);
    }

    /**
     * Applies the type without checking whether that method is bound.
     */
    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
        switchVerifyType(this.verifyType);
    }

    /**
     * Notifies the delegate first. Only when a timer was running does it cancel the timer and
     * reset the SMS widgets and the e-mail send label. For SMS it masks the current user's phone:
     * "12345678901" becomes "+123****8901", and a phone of 4 characters or fewer, such as "1234",
     * becomes "+1234****". For e-mail it clears both fields and keeps the code field and send
     * label disabled until a valid address is typed.
     */
    public void switchVerifyType(int verifyType) {
        if (delegate != null) {
            delegate.onTypeChanged(verifyType);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
            sendEmailCodeText.setText(LocaleController.getString("SentCode", R.string.SentCode));
            codeInput.setText("");
            sendCodeHint.setVisibility(View.VISIBLE);
            codeTimerText.setVisibility(View.GONE);
            phoneCodeHint.setVisibility(View.GONE);
        }
        if (verifyType == VERIFY_SMS) {
            verifyEmailLayout.setVisibility(View.GONE);
            verifySmsLayout.setVisibility(View.VISIBLE);
            changeWayText.setText(LocaleController.getString("UserEmailVerify", R.string.UserEmailVerify));
            verifyWayText.setText(LocaleController.getString("PhoneNum", R.string.PhoneNum));
            TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
            if (UserObject.isValid(user)) {
                String phone = user.phone;
                if (phone.length() > 4) {
                    String p1 = phone.substring(0, 3);
                    String p2 = phone.substring(phone.length() - 4);
                    phoneNumText.setText(String.format("+%s****%s", p1, p2));
                } else {
                    phoneNumText.setText(String.format("+%s****", phone));
                }
            }
        } else if (verifyType == VERIFY_EMAIL) {
            verifySmsLayout.setVisibility(View.GONE);
            verifyEmailLayout.setVisibility(View.VISIBLE);
            emailInput.setText("");
            emailCodeInput.setText("");
            emailCodeInput.setEnabled(false);
            sendEmailCodeText.setEnabled(false);
            // Without bind info, the hint keeps whatever text it already had.
            if (accountBindInfo != null) {
                emailHintText.setText(maskEmail(accountBindInfo.email));
            }
        }
    }

    /**
     * The visibility change is posted to the UI thread, but the keyboard is hidden and focus
     * cleared right away. The timer is cancelled only when delete is true.
     */
    public void hide(final boolean delete) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
        hideKeyboard();
        codeInput.clearFocus();
        if (delete) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Gives callers the SMS code field, so they can read the code the user entered.
     */
    public EditText getCodeInput() {
        return codeInput;
    }

    /**
     * Gives callers the e-mail code field, so they can read the code the user entered.
     */
    public EditText getEmailCodeInput() {
        return emailCodeInput;
    }

    /**
     * Hides the keyboard through codeInput only, whichever section is showing.
     */
    public void hideKeyboard() {
        AndroidUtilities.hideKeyboard(codeInput);
    }
}

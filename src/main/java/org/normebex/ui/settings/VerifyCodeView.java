/*
 * Inflated panel that asks for a phone verification code for the current account and shows its
 * masked number. requestCode asks for an SMS or a call according to verifyType. On success it
 * hands the returned hash to CodeHashListener and starts a 60-second countdown, after which a
 * resend link appears. verifyCode sends a code and hash, and a login-success reply fires
 * DismissListener and hides the panel. Network replies and timer ticks move to the UI thread
 * before touching views, and both reply handlers pass errors to AlertsCreator.processError.
 */
package org.normebex.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;

import java.util.Timer;
import java.util.TimerTask;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.EmptyFolderView;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class VerifyCodeView extends FrameLayout {

    /**
     * Captured from the selected account at construction. Requests and the shown phone use this
     * account even if the selection changes later.
     */
    private int currentAccount = UserConfig.selectedAccount;
    /**
     * Replaced by each successful send-code reply and passed out only through hashListener.
     */
    private String phoneCodeHash;
    private CodeHashListener hashListener;
    private Context context;
    private DismissListener dismissListener;
    private TextView sendHintView, timeView, hintView;
    private TextView resendView;
    private EditText codeInput;
    private Timer timer;
    /**
     * Remaining seconds. Reset to 60 on each successful send and decremented on every tick.
     */
    private int countdownSeconds;
    private EmptyFolderView progressView;
    private String phoneCode;
    /**
     * 0 requests an SMS code; any other value requests a call.
     */
    private int verifyType;

    private void showErrorDialog(String err) {
        final AlertDialog2.AlertDialogBuilder builder2 = new AlertDialog2.AlertDialogBuilder(context);
        builder2.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder2.setIcon(null);
        builder2.setMessage(err);
        AlertDialog2 alertDialog2 = builder2.create();
        alertDialog2.setCancelable(false);
        alertDialog2.show();
    }

    /**
     * Cancels any earlier timer first so two timers never drive the same counter.
     */
    private void startCountdown() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.timer = new Timer();
        sendHintView.setVisibility(GONE);
        timeView.setVisibility(VISIBLE);
        hintView.setText(LocaleController.getString("ReceivedCode", R.string.ReceivedCode));
        TimerTask timerTask = new TimerTask() {
            private void tick() {
                // Post-decrement, so the check sees the old value. Starting at 60, the first tick
                // shows 59S. The 61st tick, about 60 s later, sees 0, stops the timer and shows
                // the resend link.
                if (countdownSeconds-- <= 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timeView.setVisibility(GONE);
                    resendView.setVisibility(VISIBLE);
                    hintView.setText(LocaleController.getString("DidNotGetTheCode", R.string.DidNotGetTheCode));
                } else {
                    timeView.setText(String.format("%dS", countdownSeconds));
                }
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void run() {
                try {
                    // TimerTask runs on the timer's own thread, so each tick is posted to the UI
                    // thread.
                    AndroidUtilities.runOnUIThread(this::tick);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // First tick at once, then every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    private void handleVerifyResponse(TLRPC.RpcError error, TLObject response, TLRPC2.VerifyRequest req) {
        if (error == null) {
            // A successful reply of any other type is ignored and leaves the panel visible.
            if (response instanceof TLRPC.LoginSuccessResponse) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                hide(true);
            }
        } else {
            AlertsCreator.processError(currentAccount, error, null, req);
        }
    }

    private void onVerifyResult(TLRPC2.VerifyRequest req, TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> handleVerifyResponse(error, response, req));
    }

    private void onResendClick(View view) {
        requestCode();
    }

    private void onCodeResendClick(View view) {
        requestCode();
    }

    private void handleSendCodeResponse(TLRPC.RpcError error, TLObject response, TLRPC2.SendCodeRequest req) {
        // A null error with a null response does nothing. Otherwise the response is cast to
        // SendCodeResponse.
        if (error == null && response != null) {
            TLRPC2.SendCodeResponse res = (TLRPC2.SendCodeResponse) response;
            hintView.setVisibility(VISIBLE);
            resendView.setVisibility(GONE);
            // Reset before startCountdown so the new timer counts down from 60.
            countdownSeconds = 60;

            this.phoneCodeHash = res.phone_code_hash;
            if (this.hashListener != null) {
                this.hashListener.onHashReceived(phoneCodeHash);
            }
            startCountdown();
        } else if (error != null) {
            AlertsCreator.processError(currentAccount, error, null, req);
        }
    }

    private void onSendCodeResult(TLRPC2.SendCodeRequest req, TLObject response, TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(() -> handleSendCodeResponse(error, response, req));
    }

    /**
     * Enables and focuses the field and raises the keyboard before sending, so the user can type
     * while the code arrives.
     */
    private void requestCode() {
        codeInput.setEnabled(true);
        codeInput.requestFocus();
        AndroidUtilities.showKeyboard(codeInput);
        TLRPC2.SendCodeRequest req = new TLRPC2.SendCodeRequest();
        if (this.verifyType == 0) {
            TLRPC2.PhoneCodeSmsType phoneCodeType = new TLRPC2.PhoneCodeSmsType();
            req.id = phoneCodeType;
        } else {
            TLRPC2.PhoneCodeCallType phoneCodeCall = new TLRPC2.PhoneCodeCallType();
            req.id = phoneCodeCall;
        }

        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> onSendCodeResult(req, response, error));
    }

    public void setHashListener(CodeHashListener hashListener) {
        this.hashListener = hashListener;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public void show() {
        setVisibility(VISIBLE);
        codeInput.setText("");
        codeInput.requestFocus();
    }

    public void showProgress() {
        progressView.setVisibility(VISIBLE);
    }

    /**
     * Always tags the request with the call code type, whatever verifyType holds. The code and
     * hash come from the caller, and the reply is handled on the UI thread.
     */
    public void verifyCode(String code, String hash) {
        TLRPC2.VerifyRequest reqVerify = new TLRPC2.VerifyRequest();
        TLRPC2.PhoneCodeCallType type1 = new TLRPC2.PhoneCodeCallType();
        reqVerify.id = type1;
        TLRPC2.VerificationInput verificationInputCode = new TLRPC2.VerificationInputCode();
        verificationInputCode.phone_code = code;
        verificationInputCode.phone_code_hash = hash;
        reqVerify.verify = verificationInputCode;
        ConnectionsManager.getInstance(currentAccount).sendRequest(reqVerify, (response, error) -> onVerifyResult(reqVerify, response, error));
    }

    /**
     * Setting GONE is posted to the UI thread, while keyboard and focus are cleared on the calling
     * thread. With stopTimer false, the countdown keeps running while hidden.
     */
    public void hide(boolean stopTimer) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
        hideKeyboard();
        codeInput.clearFocus();
        if (stopTimer && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public EditText getCodeInput() {
        return codeInput;
    }

    /**
     * Inflates the layout into this view, then finds the child views and styles them from the
     * theme.
     */
    public VerifyCodeView(@NonNull Context context) {
        super(context);
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.activity_twostep_checkphone, this);
        LinearLayout phoneNumberContainter = root.findViewById(R.id.phoneNumberContainer);
        phoneNumberContainter.setBackgroundColor(Theme.getColor("key_phoneNumContainer"));
        RelativeLayout checkPhoneCodeContainer = root.findViewById(R.id.checkPhoneCodeContainer);
        checkPhoneCodeContainer.setBackgroundColor(Theme.getColor("key_phoneNumContainer"));

        TextView tvVerifyWay = root.findViewById(R.id.tvVerifyWay);
        TextView tvPhoneNum = root.findViewById(R.id.tv_phonenum);
        TextView tV_vcode = root.findViewById(R.id.tv_vcode);
        codeInput = root.findViewById(R.id.et_vcode);
        sendHintView = root.findViewById(R.id.tv_vcode_sender);
        timeView = root.findViewById(R.id.tv_vcode_time);
        hintView = root.findViewById(R.id.tv_phonecode_hint);
        resendView = root.findViewById(R.id.tv_resendcode);

        tvVerifyWay.setTextColor(Theme.getColor("textBlackWithWitle"));
        tvVerifyWay.setText(LocaleController.getString("PhoneNum", R.string.PhoneNum));
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
        if (UserObject.isValid(user)) {
            String phone = user.phone;
            // Keeps the first 3 and last 4 chars, so "1234567890" shows "+123****7890". A phone of
            // 4 chars or fewer is shown whole before the stars.
            if (phone.length() > 4) {
                tvPhoneNum.setText(String.format("+%s****%s", phone.substring(0, 3), phone.substring(phone.length() - 4)));
            } else {
                tvPhoneNum.setText(String.format("+%s****", phone));
            }
        }
        resendView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        resendView.setText(LocaleController.getString("resendVcode", R.string.resendVcode));
        tV_vcode.setTextColor(Theme.getColor("textBlackWithWitle"));
        tV_vcode.setText(LocaleController.getString("Code", R.string.Code));
        codeInput.setHint(LocaleController.getString("ReceivedCode", R.string.ReceivedCode));
        codeInput.setTextColor(Theme.getColor("textBlackWithWitle"));

        progressView = new EmptyFolderView(context);
        // Starts INVISIBLE. showProgress and hideProgress toggle it, and hideProgress uses GONE.
        progressView.setVisibility(INVISIBLE);
        addView(progressView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        sendHintView.setText(LocaleController.getString("SentCode", R.string.SentCode));
        // Both the sent-code hint and the resend link request a new code.
        sendHintView.setOnClickListener(this::onCodeResendClick);
        resendView.setOnClickListener(this::onResendClick);
    }

    public void hideKeyboard() {
        AndroidUtilities.hideKeyboard(codeInput);
    }

    public void hideProgress() {
        progressView.setVisibility(GONE);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Called after a successful verification, just before the panel hides.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Receives the hash from each successful send-code reply.
     */
    public interface CodeHashListener {
        void onHashReceived(String codeHash);
    }
}

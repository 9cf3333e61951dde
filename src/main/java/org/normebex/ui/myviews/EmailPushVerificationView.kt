/*
 * A login-flow view that collects a verification code sent by email or, during password recovery,
 * by phone, submits it along one of three paths, and runs a resend countdown. setParams must be
 * called with the argument bundle before the view is used. It chooses the mode flags, the account
 * that is shown, the expected code length, and starts the resend timer. Typing a full-length code
 * calls submitCode, which routes to a reset-code check, a sign-in request or a sign-up request;
 * network results are moved to the UI thread, reported to the Listener, and close a blocking
 * progress dialog. In recovery mode a resend goes through a bind-verify request, which may open a
 * captcha screen that repeats until a code is sent.
 */
package org.normebex.ui.myviews

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.dalberia.app.databinding.LayoutEmailVerificationBinding
import org.normebex.PhoneFormat.PhoneFormatter
import org.normebex.logstatistic.LogEvent
import org.normebex.logstatistic.SignUpSuccessEvent
import org.normebex.logstatistic.StatisticLogger
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BuildVars
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC.AuthorizationResponse
import org.normebex.tgnet.TLRPC.LoginSuccessResponse
import org.normebex.tgnet.TLRPC.RpcError
import org.normebex.messenger.MessagesController
import org.normebex.tgnet.TLRPC.SentCodeResponse
import org.normebex.tgnet.TlRpcApi
import org.normebex.tgnet.TlRpcApi.PT_auth_sentCodeCaptcha
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.components.BaseFrameLayout
import org.normebex.ui.components.FloatingLabelView
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.verification.ManMachineVerification
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * accountId selects the ConnectionsManager and MessagesController instances used for requests,
 * while loginActivity shows toasts, presents the captcha fragment and supplies the accountId used
 * in statistics events.
 */
class EmailPushVerificationView(val accountId: Int, context: Context, var loginActivity: BaseFragment) : BaseFrameLayout(context) {
    /**
     * Callbacks to the hosting screen; onVerifyError and onSaveArgs receive the argument bundle
     * after this view has written the entered code into it.
     */
    interface Listener {
        fun onVerifyError(rpcError: RpcError, bundle: Bundle?)
        fun setNextEnabled(next: Boolean, view: TextView)
        fun onSignedIn(response: AuthorizationResponse)
        fun onResendSuccess(response: TLObject?)
        fun onSaveArgs(bundle: Bundle?)
        fun onRetrieveResult(account: String, response: Any?, codeType: Int)
    }
    /**
     * Inflates the layout into this view and binds the resulting root.
     */
    private val binding = LayoutEmailVerificationBinding.bind(inflate(context, R.layout.layout_email_verification, this))
    /**
     * Created once and reused by both the sign-in and the sign-up requests; only dismissProgress
     * closes it.
     */
    private val progressDialog: AlertDialog2 = AlertDialog2.Builder(context, 3).create()
    private var listener: Listener? = null
    private var args: Bundle? = null
    private var resendTimer: CountDownTimer? = null
    private var retrievePassword = false
    /**
     * Mirrors whether the resend link may act; the click handler checks this flag rather than the
     * view's enabled state.
     */
    private var resendEnabled = false
    private var openEmailLogin = false
    private var signIn = true
    private var account: String? = null
    private var resendSeconds = 60
    /**
     * Holds the placeholder length 5 until setParams reads the real one.
     */
    private var codeLength = 5
    private var floatingLabel: FloatingLabelView? = null

    init {
        binding.root.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        binding.tvEmail.setTextColor(Theme.getColor(Theme.KEY_TITLE_TEXT))
        binding.tvTip.setTextColor(Theme.getColor(Theme.KEY_SUBTITLE_TEXT))
        binding.tvTip.text = LocaleController.getString("verificationCodeTip", R.string.verificationCodeTip)
        binding.editEmailCode.setHintTextColor(Theme.getColor("key_dayb2b2b2_night777777"))
        binding.editEmailCode.setTextColor(Theme.getColor("key_global_general_text_color"))
        binding.tvResend.text = LocaleController.getString("resendVcode", R.string.resendVcode)
        binding.tvResend.setTextColor(Theme.getColor(Theme.KEY_LINK_TEXT))
        binding.tvEmailNotTip.text = LocaleController.getString("emailNotTip", R.string.emailNotTip)
        binding.tvEmailNotTip.setTextColor(Theme.getColor(Theme.KEY_LINK_TEXT))
        binding.tvEmailNotReceived.setTextColor(Theme.getColor(Theme.KEY_HINT_TEXT))
        binding.tvEmailNotReceived.text = LocaleController.getString("emailNotReceived", R.string.emailNotReceived)
        binding.tvAppName.text = LocaleController.getString("AppName", R.string.AppName)
        binding.tvAppName.setTextColor(Theme.getColor(Theme.KEY_TITLE_TEXT))

        // Added over the container and hidden at first; bindFocusListener shows it only while the
        // field is focused and empty.
        floatingLabel =
            FloatingLabelView(context, null).apply {
                setLabelText(LocaleController.getString("EnterVertifyCode", R.string.EnterVertifyCode))
                setFloatingEnabled(true)
                setLabelVisible(false)
            }
        binding.container.addView(floatingLabel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        bindFocusListener(floatingLabel!!, binding.editEmailCode)
        // Runs during init, when the field is empty and codeLength is still 5, so the immediate
        // check in setupListeners does not submit anything here.
        setupListeners()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    private fun setupListeners() {
        binding.tvEmailNotReceived.setOnClickListener { loginActivity.showToast(LocaleController.getString("UnReceivedEmailCodeHint", R.string.UnReceivedEmailCodeHint)) }
        // Clearing the field first fires the text watcher with an empty string, which turns Next
        // off and does not submit; recovery mode resends through the bind-verify path, other modes
        // through the email-code request.
        binding.tvResend.setOnClickListener { if (resendEnabled) {
            binding.editEmailCode.setText("")
            binding.editEmailCode.clearFocus()
            if (retrievePassword) {
                sendVerificationRequest()
            } else {
                resendEmailCode()
            }
        }
        }
        binding.editEmailCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Next is enabled exactly when the length equals codeLength. With codeLength 5, typing
            // the fifth digit enables Next and submits at once; with codeLength 0 an empty field
            // enables Next but never submits on its own.
            override fun afterTextChanged(s: Editable?) {
                listener?.setNextEnabled(s != null && s.length == codeLength, binding.tvEmailNext)
                if (codeLength == 0 || s == null || s.length != codeLength) return

                submitCode()
            }
        })
        // Submits once if the field already holds a full-length code when the listeners are
        // attached.
        if (!(codeLength == 0 || binding.editEmailCode.text.toString().length != codeLength))
            submitCode()
    }

    override fun isBackAllowed(): Boolean {
        return true
    }

    /**
     * The empty bundle resets the mode to sign-in, and because a non-null Bundle returns 0 from
     * getInt, codeLength becomes 0. setParams also starts a new countdown, which the next line
     * cancels straight away.
     */
    override fun onBackPressed() : Boolean{
        setParams(Bundle(), false)
        resendTimer?.cancel()
        AndroidUtilities.hideKeyboard(binding.editEmailCode)
        return false
    }

    /**
     * Recovery mode takes priority over signIn, so a recovery bundle always goes to the reset-code
     * check.
     */
    override fun submitCode() {
        AndroidUtilities.hideKeyboard(binding.editEmailCode)
        val code = binding.editEmailCode.text.toString()
        if (code.isEmpty()) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.SHOW_INPUT_ERROR, -1, LocaleController.getString("InputCodeFirst", R.string.InputCodeFirst))
        } else when {
            retrievePassword -> checkEmailCode(code)
            signIn -> verifySignInEmailCode(code)
            else -> verifySignUpEmailCode(code)
        }
    }

    /**
     * Restores the tip texts for the current mode. Recovery that did not come from an email code
     * hides the "not received" link, and every other branch shows it.
     */
    override fun resetInput() {
        binding.editEmailCode.setText("")
        binding.editEmailCode.clearFocus()
        listener?.setNextEnabled(binding.editEmailCode.length() != 0, binding.tvEmailNext)
        if (retrievePassword) {
            if (args?.getBoolean("fromEmailCode", false) != true) {
                binding.tvEmailNotReceived.visibility = GONE
                binding.tvTip.text = LocaleController.getString("SentSmsCode2", R.string.SentSmsCode2)
                binding.tvEmailNotTip.text = LocaleController.getString("codeTips", R.string.codeTips)
            } else {
                binding.tvTip.text = LocaleController.getString("SentSmsCode2", R.string.SentSmsCode2)
                binding.tvEmailNotTip.text = LocaleController.getString("emailNotTip", R.string.emailNotTip)
                binding.tvEmailNotReceived.visibility = VISIBLE
            }
        } else {
            if (signIn)
                binding.tvTip.text = LocaleController.getString("SignInVerificationCodeTip", R.string.SignInVerificationCodeTip)
            else
                binding.tvTip.text = LocaleController.getString("SignUpVerificationCodeTip", R.string.SignUpVerificationCodeTip)

            binding.tvEmailNotTip.text = LocaleController.getString("emailNotTip", R.string.emailNotTip)
            binding.tvEmailNotReceived.visibility = VISIBLE
        }

        floatingLabel?.also {bindFocusListener(it, binding.editEmailCode) }
    }

    /**
     * Reads the mode from the bundle. In recovery not started from an email code, the account is
     * the "account" value shown as a phone number with a leading "+"; in every other case it is
     * the email. A null bundle leaves codeLength at 5, while a bundle without "length" gives 0.
     */
    override fun setParams(bundle: Bundle?, restore: Boolean) {
        args = bundle
        this.retrievePassword = args?.getBoolean("retrievePassword", false) ?: false
        if (this.retrievePassword) {
            if (args?.getBoolean("fromEmailCode", false) != true) {
                binding.tvEmail.text =
                    PhoneFormatter.getInstance().format("+" + bundle?.getString("account"))
                account = bundle?.getString("account")
            } else {
                binding.tvEmail.text =
                    AndroidUtilities.formatEmailForDisplay(bundle?.getString("email"))
                account = bundle?.getString("email")
            }
        } else {
            binding.tvEmail.text = AndroidUtilities.formatEmailForDisplay(bundle?.getString("email"))
            account = bundle?.getString("email")
        }
        this.openEmailLogin = bundle?.getBoolean("isOpenEmailLogin", false) ?: false
        this.signIn = bundle?.getBoolean("signin", true) ?: true
        codeLength = bundle?.getInt("length") ?: 5


        // Disables resend until the countdown started here finishes and onFinish sets it back.
        binding.tvResend.isEnabled = false
        resendEnabled = false
        startResendTimer()

        // Caps typing at codeLength characters, so the text watcher can never see a longer code.
        binding.editEmailCode.filters = arrayOf(InputFilter.LengthFilter(codeLength))
    }

    /**
     * Hides the dialog only if it is showing, and swallows any exception so that the callers'
     * cleanup still finishes.
     */
    private fun dismissProgress() {
        try {
            if (progressDialog.isShowing) progressDialog.dismiss()
        } catch (_: Exception) {
        }
    }

    /**
     * Sends the email, the code and the hash stored under "phoneHash" to the reset-password check;
     * no progress dialog is shown on this path.
     */
    private fun checkEmailCode(emailCode: String) {
        val messagesController = MessagesController.getInstance(accountId)
         messagesController.checkResetPasswordCode(args?.getString("email"), emailCode, args?.getString("phoneHash"), null) { response: Array<Any?> -> onEmailCodeChecked(emailCode, response) }

    }

    /**
     * Only the first array element is checked. On success the code and the email (as "account")
     * are stored in args and handed to onSaveArgs, and the countdown stops. Any other response
     * type produces a generic error alert.
     */
    private fun onEmailCodeChecked(emailCode: String, response: Array<Any?>) {
        if (response[0] is LoginSuccessResponse) {
            args?.putString("code", emailCode)
            args?.putString("account", args?.getString("email"))
            listener?.onSaveArgs(args)
            resendTimer?.cancel()
            AndroidUtilities.hideKeyboard(binding.editEmailCode)
        } else if (response[0] is RpcError) {
            AlertsCreator.showErrorAlert(null, response[0] as RpcError?)
        } else {
            AlertsCreator.showErrorAlert(null, null)
        }
    }

    /**
     * The dialog is made non-cancelable so the user cannot leave before the response closes it.
     */
    private fun verifySignInEmailCode(emailCode: String) {
        val req = TlRpcApi.EmailSignIn().apply {
            email = args?.getString("email")
            email_code_hash = args?.getString("phoneHash")
            email_code = emailCode
        }
        progressDialog.show()
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setCancelable(false)
        ConnectionsManager.getInstance(accountId).sendRequest(req, { response, error -> onSignInCodeSent(emailCode, response, error)}, 10)
    }

    /**
     * Moves onto the UI thread before the handler touches views and the listener.
     */
    private fun onSignInCodeSent(emailCode: String, response: TLObject?, error: RpcError?) {
        AndroidUtilities.runOnUIThread { handleSignInCodeSent(error, response, emailCode) }
    }

    /**
     * Success acts only when the response is an AuthorizationResponse and a listener is set;
     * otherwise only the dialog closes. On error the entered code is stored as "emailCode" so the
     * listener can reuse it.
     */
    private fun handleSignInCodeSent(error: RpcError?, response: TLObject?, emailCode: String) {
        if (error == null) {
            val l = listener
            if (response is AuthorizationResponse && l != null) {
                l.onSignedIn(response)
                resendTimer?.cancel()
                AndroidUtilities.hideKeyboard(binding.editEmailCode)
            }
        } else {
            args?.putString("emailCode", emailCode)
            listener?.onVerifyError(error, args)
        }
        dismissProgress()
    }

    /**
     * Same request pattern as sign-in, but it sends the sign-up request type.
     */
    private fun verifySignUpEmailCode(emailCode: String) {
        val req = TlRpcApi.SendEmailCodeRequest().apply {
            email = args?.getString("email")
            email_code_hash = args?.getString("phoneHash")
            email_code = emailCode
        }
        progressDialog.show()
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setCancelable(false)
        ConnectionsManager.getInstance(accountId).sendRequest(req, { response, error -> onSignUpCodeSent(emailCode, response, error)}, 10)
    }

    private fun onSignUpCodeSent(emailCode: String, response: TLObject?, error: RpcError?) {
        AndroidUtilities.runOnUIThread { handleSignUpCodeSent(error, response, emailCode) }
    }

    /**
     * Success also logs a sign-up event with the new user's id before signing in. Every error text
     * except FIRSTNAME_LASTNAME_EMPTY is logged, and all errors, including that one, still go to
     * onVerifyError.
     */
    private fun handleSignUpCodeSent(error: RpcError?, response: TLObject?, emailCode: String) {
        if (error == null) {
            val l = listener
            if (response is AuthorizationResponse && l != null) {
                StatisticLogger.instance.log(
                    SignUpSuccessEvent(
                        loginActivity.accountId,
                        response.user.id
                    )
                )
                l.onSignedIn(response)
                resendTimer?.cancel()
                AndroidUtilities.hideKeyboard(binding.editEmailCode)
            }
        } else {
            args?.putString("emailCode", emailCode)
            if ("FIRSTNAME_LASTNAME_EMPTY" != error.text) {
                StatisticLogger.instance.log(
                    LogEvent(
                        loginActivity.accountId,
                        "309120757 " + error.text
                    )
                )
            }
            listener?.onVerifyError(error, args)
        }
        dismissProgress()
    }

    /**
     * Requests a new email code with the app credentials; for_sign_in follows the isOpenEmailLogin
     * flag from the bundle.
     */
    private fun resendEmailCode() {
        val req = TlRpcApi.RequestEmailCode()
        req.api_hash = BuildVars.apiHash
        req.api_id = BuildVars.apiId
        req.email = args?.getString("email")
        req.for_sign_in = openEmailLogin
        ConnectionsManager.getInstance(accountId).sendRequest(req, { response, error -> onResendResponse(response, error)}, 27)
    }

    private fun onResendResponse(response: TLObject?, error: RpcError?) {
        AndroidUtilities.runOnUIThread { handleResendResponse(error, response) }
    }

    /**
     * The countdown restarts whether or not the request succeeded. Success also clears the resend
     * flag until onFinish sets it again. Errors are logged only outside the open-email-login flow,
     * and are always shown as an alert.
     */
    private fun handleResendResponse(error: RpcError?, response: TLObject?) {
        startResendTimer()

        if (error == null) {
            binding.tvResend.isEnabled = false
            resendEnabled = false
            listener?.onResendSuccess(response)
        } else {
            if (!openEmailLogin)
                StatisticLogger.instance.log(
                    LogEvent(
                        loginActivity.accountId,
                        "${TlRpcApi.RequestEmailCode.LOG_PREFIX} ${error.text}"
                    )
                )

            AlertsCreator.showErrorAlert(null, error)
        }
    }

    /**
     * The default empty token and answer make the first request; the captcha screen supplies real
     * values. The type is 3 only when retrieve_type is 1. A missing key reads as 0 and a null
     * bundle compares as null, so both give 2.
     */
    private fun sendVerificationRequest(token: String = "", answer: String ="", onResult: ((Any?) -> Unit)? = null) {
        val messagesController = loginActivity.messagesController
        val type = if (args?.getInt("retrieve_type") == 1) 3 else 2
        messagesController.sendBindVerifyCode(type, account, token, answer) { response -> onVerificationResponse(onResult, response)}
    }

    private fun onVerificationResponse(onResult: ((Any?) -> Unit)?, response: Array<Any?>) {
        handleResponse(response[0], onResult)
    }

    private fun handleResponse(
        response: Any?,
        onResult: ((Any?) -> Unit)? = null
    ) {
        // Without onResult, a captcha response opens the verification screen instead of reporting a
        // result. With onResult, captchas and errors go to it, and for a sent code it runs before
        // the listener.
        when (response) {
            is PT_auth_sentCodeCaptcha -> { if (onResult != null) onResult(response) else showManualVerification(response) }
            is SentCodeResponse -> {
                // The fallback 1 applies only when args is null; a non-null bundle without the key
                // passes 0.
                onResult?.invoke(response)
                listener?.onRetrieveResult(account.orEmpty(), response, args?.getInt("retrieve_type") ?: 1)
            }
            is RpcError -> if (onResult != null) onResult(response) else AlertsCreator.showErrorAlert(null, response)
            else -> AlertsCreator.showErrorAlert(null, null as RpcError?)
        }
    }

    /**
     * Presents a captcha screen whose callbacks reuse sendVerificationRequest with an onResult. A
     * new captcha replaces the current one, and a sent code closes the screen; through
     * handleResponse that code also reaches onRetrieveResult first.
     */
    private fun showManualVerification(sentCodeCaptcha: PT_auth_sentCodeCaptcha) {
        val manualVerificationActivity = ManMachineVerification(sentCodeCaptcha).also {
            it.setCallback(object : ManMachineVerification.Callback {
                override fun onSubmit(token: String, answer: String) {
                    sendVerificationRequest(token, answer) { response ->
                        when (response) {
                            is PT_auth_sentCodeCaptcha -> it.setCaptcha(response)
                            is RpcError -> {if (!it.handleError(response)) AlertsCreator.showErrorAlert(null, response)}
                            else -> it.finishFragment(false)
                        }
                    }
                }

                // Requests a fresh captcha with an empty token and answer. Here errors go only to
                // the screen, with no fallback alert.
                override fun onRefresh() {
                    sendVerificationRequest(onResult = { response ->
                        when (response) {
                            is PT_auth_sentCodeCaptcha -> it.setCaptcha(response)
                            is RpcError -> it.handleError(response)
                            else -> it.finishFragment(false)
                        }
                    })
                }
            })
        }
        loginActivity.presentFragment(manualVerificationActivity)
    }

    /**
     * Changes the label only while the field is empty: shown at full opacity when focused, hidden
     * when focus leaves. Once text is present the label keeps its last state.
     */
    private fun bindFocusListener(label: FloatingLabelView, editText: EditText) {
        editText.onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus && editText.length() == 0) {
                    label.setLabelAlpha(1.0f)
                    label.setLabelVisible(true)
                } else if (editText.length() == 0) {
                    label.setLabelVisible(false)
                    label.setLabelAlpha(0.0f)
                }
            }
    }

    /**
     * Cancelling the previous timer first keeps only one countdown running. The countdown lasts 60
     * seconds and ticks once per second.
     */
    private fun startResendTimer() {
        resendTimer?.cancel()
        binding.tvResend.setTextColor(Theme.getColor("key_voiceReplyTipText"))
        resendTimer = object : CountDownTimer(resendSeconds * 1000L, 1000L) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Adding 1 rounds the remaining time up. A tick at 59 999 ms shows 60, and the
                // last tick near 999 ms shows 1.
                val ms = millisUntilFinished / 1000 + 1
                binding.tvResend.text = LocaleController.getString("resendVcode", R.string.resendVcode) + "(" + ms + ")"
            }

            // Re-enables resend and picks the link color according to whether the dark theme is
            // active.
            override fun onFinish() {
                binding.tvResend.isEnabled = true
                binding.tvResend.text = LocaleController.getString("resendVcode", R.string.resendVcode)
                binding.tvResend.setTextColor(if (Theme.isDarkTheme()) android.graphics.Color.parseColor("#FFFFFF") else android.graphics.Color.parseColor("#007EE5"))
                resendEnabled = true
            }
        }.apply {
            start()
        }
    }

}

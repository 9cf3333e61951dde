/*
 * Runs a screen where the user enters an email, asks for a code to be sent to it and submits a
 * 6-digit code, then opens WalletPasswordActivity once the email is verified. Outgoing calls go
 * through walletRequestManager. requestSmsStatus and requestSmsCode pass callbacks that the
 * companion object posts to the UI thread; other outcomes arrive as NotificationCenter events
 * handled in didReceivedNotification. A 60-second resend countdown is held in remainingSeconds and
 * driven by a java.util.Timer. It outlives the screen through the "smsStartTime" and "waitTime"
 * preferences, which onFragmentCreate reads and onFragmentDestroy writes.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson

import java.util.Timer
import java.util.TimerTask

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.EmailSet
import org.normebex.messenger.LocaleController
import org.normebex.messenger.ModelReq
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.wallet.RequestKeys
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.networkHealth.ui.BulletinHelper
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.EditTextBoldCursor
import org.normebex.ui.ConsumingTouchListener

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Acts as both the screen and the observer for six NotificationCenter events. The event handlers
 * dereference views with !!, so they rely on createView having run.
 */
class PaymentCodeVerifyFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    private var emailInputField: EditTextBoldCursor? = null
    private var emailPromptView: TextView? = null
    private var countdownTimer: Timer? = null
    /**
     * Assigned in onFragmentCreate, so that method must run before startCountdown or
     * onFragmentDestroy touch it.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * A single shared editor. Values put into it stay pending until the commit() in startCountdown
     * or onFragmentDestroy, so a put in another method is saved by whichever of those runs next.
     */
    private lateinit var preferencesEditor: SharedPreferences.Editor
    /**
     * Zero means no stored start. Otherwise it holds getWaitSeconds() times 1000, taken when a
     * code request last succeeded.
     */
    private var smsStartTime: Long = 0
    /**
     * Set from the status response and again by submitVerifyCode. The EMAIL_VERIFIED branch
     * forwards it to the next screen.
     */
    private var email: String? = null
    /**
     * Captured by submitVerifyCode so the EMAIL_VERIFIED branch can pass the exact submitted code
     * on as "captcha".
     */
    private var verifyCode: String? = null
    private var verifyCodeInput: EditTextBoldCursor? = null
    private var confirmButton: TextView? = null
    private var sendCodeButton: TextView? = null
    private var codeContainer: FrameLayout? = null
    private lateinit var timeView: TextView
    /**
     * At most one loading dialog is tracked at a time. Each result path dismisses it and sets it
     * to null, so a later dismiss on the old instance cannot happen.
     */
    private var loadingDialog: AlertDialog? = null
    private val requestIds: ArrayList<Int> = ArrayList<Int>()
    /**
     * 60 means no countdown has started, 1 to 59 means a countdown is in progress, and zero or
     * below means it has finished and a resend is allowed.
     */
    private var remainingSeconds = 60
    /**
     * Restores the countdown before any view exists, so createView can decide from
     * remainingSeconds whether to resume it.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.SMS_CODE_SENT)
        notificationCenter.addObserver(this, NotificationCenter.SMS_CODE_FAILED)
        notificationCenter.addObserver(this, NotificationCenter.EMAIL_BIND_ERROR)
        notificationCenter.addObserver(this, NotificationCenter.EMAIL_VERIFIED)
        notificationCenter.addObserver(this, NotificationCenter.EMAIL_VERIFY_RESULT)
        notificationCenter.addObserver(this, NotificationCenter.SMS_CODE_RESENT)
        preferences = getStorage().getPreferences()
        preferencesEditor = preferences.edit()
        // A saved waitTime of zero or less means the last countdown ran out or was never saved.
        // The stored start is then ignored and restoreCountdown(0) decides the value.
        if (preferences.getInt("waitTime", 0) <= 0) {
            smsStartTime = 0
        } else {
            smsStartTime =preferences.getLong("smsStartTime", 0)
        }
        restoreCountdown(smsStartTime)
        return true
    }

    /**
     * Clears pending requests and observers first, so no callback or event reaches this screen
     * while it is being torn down. Only then is the countdown saved.
     */
    override fun onFragmentDestroy() {
        walletRequestManager.clearRequestIds(requestIds)
        notificationCenter.removeObserver(this, NotificationCenter.SMS_CODE_SENT)
        notificationCenter.removeObserver(this, NotificationCenter.SMS_CODE_FAILED)
        notificationCenter.removeObserver(this, NotificationCenter.EMAIL_VERIFY_RESULT)
        notificationCenter.removeObserver(this, NotificationCenter.EMAIL_VERIFIED)
        notificationCenter.removeObserver(this, NotificationCenter.EMAIL_BIND_ERROR)
        notificationCenter.removeObserver(this, NotificationCenter.SMS_CODE_RESENT)
        loadingDialog?.cancel()
        countdownTimer?.cancel()
        countdownTimer = null
        // Leaving with 42 seconds left stores waitTime 42 and keeps smsStartTime for the next
        // visit. Leaving at -1 stores 0 and resets smsStartTime to 0, so the next visit starts a
        // fresh 60.
        preferencesEditor.putInt("waitTime",if (remainingSeconds <= 0) 0 else remainingSeconds)
        if (remainingSeconds <= 0) {
            preferencesEditor.putLong("smsStartTime", 0)
        }
        // commit() writes synchronously, so the values are in place before the fragment is gone.
        // This also saves any puts still pending from the code-response path.
        preferencesEditor.commit()
        loadingDialog = null
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View? {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setAnimationsEnabled(true)
        actionBar.setAllowTitleUpdates(true)
        actionBar.setTitle(LocaleController.getString("Verification", R.string.Verification))
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setActionBarMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only menu id -1 closes the screen; every other id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.activity_payment_code_vertify_layout, null, false)
        fragmentView = view
        view.setBackgroundColor(Theme.getColor("key_walletBg"))
        view.setOnTouchListener(ConsumingTouchListener())
        verifyCodeInput = view.findViewById(R.id.inputVertifyCode)
        confirmButton = view.findViewById(R.id.vertifyCode)
        timeView= view.findViewById(R.id.timeView)
        sendCodeButton = view.findViewById(R.id.getCode)
        emailPromptView = view.findViewById(R.id.emailPrompt)
        emailInputField = view.findViewById(R.id.emailInput)
        codeContainer = view.findViewById(R.id.codeContainer)
        emailPromptView?.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        emailInputField?.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        emailInputField?.gravity = if (LocaleController.isRTL) Gravity.RIGHT or Gravity.CENTER_VERTICAL else Gravity.LEFT or Gravity.CENTER_VERTICAL
        codeContainer?.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        sendCodeButton?.text = LocaleController.getString("SentCode", R.string.SentCode)
        sendCodeButton?.setTextColor(Theme.getColor("key_walletAssetDetailValue"))
        if (email != "") {
            emailPromptView!!.text = email
        }
        confirmButton?.text = LocaleController.getString("OK", R.string.OK)
        confirmButton?.isEnabled=false
        confirmButton?.setBackgroundResource(if (Theme.isCurrentThemeNight()) R.drawable.wallet_btn_bg_selector_night else R.drawable.wallet_btn_bg_selector)

        emailInputField!!.hint = LocaleController.getString("CompletionEmail", R.string.CompletionEmail)

        emailInputField?.setTextColor(if (Theme.isCurrentThemeNight()) Color.WHITE else -0xd7d7d8)
        verifyCodeInput!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        verifyCodeInput!!.hint = LocaleController.getString("EnterVertifyCode", R.string.EnterVertifyCode)
        verifyCodeInput!!.setTextColor(if (!Theme.isCurrentThemeNight()) -0xd7d7d8 else -1)
        verifyCodeInput!!.setHintTextColor(-0x545455)
        verifyCodeInput!!.setBackground(null)
        verifyCodeInput!!.setMaxLines(1)
        verifyCodeInput!!.setLines(1)
        verifyCodeInput!!.gravity = if (!LocaleController.isRTL) Gravity.LEFT or Gravity.CENTER_VERTICAL else Gravity.RIGHT or Gravity.CENTER_VERTICAL
        verifyCodeInput!!.isSingleLine = true
        verifyCodeInput?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The confirm button is enabled only for a 6-digit code with a non-empty email
                if(verifyCodeInput!!.length()==6&&(emailInputField?.text?.isEmpty() == false)){
                    confirmButton?.isEnabled=true
                    confirmButton?.setTextColor(Color.parseColor("#FFFFFF"));
                }else{
                    confirmButton?.isEnabled=false
                    confirmButton?.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // The keyboard offers digits for the 6-digit code.
        verifyCodeInput!!.inputType = InputType.TYPE_CLASS_NUMBER
        verifyCodeInput!!.typeface = Typeface.DEFAULT
        verifyCodeInput!!.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        verifyCodeInput!!.setCursorSize(AndroidUtilities.dp(20f))
        verifyCodeInput!!.setCursorWidth(1.5f)

        // The verification request is sent before the dialog is built. The dialog cannot be
        // cancelled by touch or back, so it closes only through its Cancel button or one of the
        // result branches in didReceivedNotification.
        confirmButton!!.setOnClickListener { view ->
            submitVerifyCode()
            loadingDialog = AlertDialog.Builder(parentActivity, 1).apply {
                setMessage(LocaleController.getString("Loading", R.string.Loading))
                // Cancel only drops the reference. The request already sent is not withdrawn, and
                // its result branch still runs.
                setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { di, i ->
                    loadingDialog = null
                }
            }.create()
            loadingDialog?.setCanceledOnTouchOutside(false)
            loadingDialog?.setCancelable(false)
            loadingDialog?.show()
        }
        // An empty field is checked before the format, so each case gets its own message. The
        // loading dialog is shown only once both checks pass.
        sendCodeButton!!.setOnClickListener { view ->
            if(emailInputField!!.text.isNullOrEmpty()){
                showErrorMessage(LocaleController.getString("InputEmailFirst", R.string.InputEmailFirst))
                return@setOnClickListener
            }
            if (!AndroidUtilities.isValidEmail(emailInputField!!.text.toString())) {
                showErrorMessage(LocaleController.getString("InvalidEmail", R.string.InvalidEmail))
                return@setOnClickListener
            }
            loadingDialog = AlertDialog.Builder(parentActivity, 1).apply {
                setMessage(LocaleController.getString("Loading", R.string.Loading))
            }.create()
            loadingDialog?.setCanceledOnTouchOutside(false)
            loadingDialog?.setCancelable(false)
            loadingDialog?.show()
            requestSmsCode()
        }
        // Covers coming back mid-countdown. With 40 seconds left, the button is greyed and
        // requestSmsCode takes its countdown branch, which resumes the ticks without asking for a
        // new code.
        if (1 <= remainingSeconds && remainingSeconds < 60) {
            sendCodeButton!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
            requestSmsCode()
        }
        // Asks for the email already bound to the account. handleSmsStatusResult writes it into
        // emailPromptView or shows the error.
        requestSmsStatus()
        emailInputField?.requestFocus()
        AndroidUtilities.showKeyboard(emailInputField)
        return fragmentView
    }

    /**
     * Reads both input fields when the button is pressed and sends them with the account id. The
     * outcome comes back as EMAIL_VERIFY_RESULT or EMAIL_VERIFIED, not through a callback.
     */
    private fun submitVerifyCode() {
        val headData = RequestKeys.requestType(3904923758L)
        email = emailInputField?.getText().toString()
        verifyCode = this.verifyCodeInput?.getText().toString()
        walletRequestManager.sendRequest(
            headData,
            Gson().toJson(
                ModelReq.VerifyRequest(getAccountAccessor().getSelfId(), verifyCode!!,
                    2,
                    emailInputField!!.getText().toString())
            )
        )
    }

    /**
     * The response goes to onSmsStatusResponse, which hands it to the UI thread.
     */
    private fun requestSmsStatus() {
        val json = Gson().toJson(
            ModelReq.CheckRequest(getAccountAccessor().getSelfId(),
                "check"))
        walletRequestManager.requestPayment(
            5, json
        ) { onSmsStatusResponse(this, it) }
    }

    /**
     * Requests a new code only when remainingSeconds is 60 (no countdown yet) or zero and below
     * (countdown over). Between 1 and 59 it just restarts the visible ticks from the current
     * value.
     */
    private fun requestSmsCode() {
        if(remainingSeconds > 0 && remainingSeconds != 60){
            startCountdown()
        }else{
            walletRequestManager.requestPayment(
                3,
                Gson().toJson(
                    ModelReq.GetEmailCodeRequest(getAccountAccessor().getSelfId(), "getcode", emailInputField!!.getText().toString(), 2),
                    ModelReq.GetEmailCodeRequest::class.java
                )
            ) { onSmsCodeResponse(this, it) }
        }
    }

    /**
     * Turns the gap between now and the stored start into remaining seconds, capped at a full 60.
     * For example, getWaitSeconds() of 100 with a start of 70000 gives 100000 - 70000 = 30000 ms.
     * That is 30 seconds used, so 30 remain. A start of 0 normally makes the gap exceed 60000 and
     * gives 60.
     */
    private fun restoreCountdown(startTime: Long) {
        if (getAccountAccessor().getWaitSeconds().toLong() * 1000 - startTime > 60000L) {
            remainingSeconds = 60
        } else {
            remainingSeconds =
                60 - ((getAccountAccessor().getWaitSeconds().toLong() * 1000 - startTime) / 1000).toInt()
        }
    }

    /**
     * Cancels any running timer first so two timers never decrement remainingSeconds at once. The
     * new task runs immediately and then every 1000 ms on the timer thread, posting each tick to
     * the UI thread.
     */
    private fun startCountdown() {
        countdownTimer?.cancel()
        countdownTimer?.purge()
        countdownTimer = null
        countdownTimer = Timer()
        // Only the preference is written here; the smsStartTime field keeps its value. A start
        // already recorded is never overwritten by a later countdown.
        if (smsStartTime <= 0) {
            preferencesEditor.putLong("smsStartTime", getAccountAccessor().getWaitSeconds().toLong() * 1000)
        }
        preferencesEditor.commit()
        countdownTimer?.schedule(object : TimerTask() {
            override fun run() {
                AndroidUtilities.runOnUIThread {
                    // The value is read before it is decremented, so the label shows one less than
                    // the value read. Starting from 3 the ticks show "2 s", "1 s" and "0 s", and
                    // the fourth tick (reading 0) switches to the resend state and cancels the
                    // timer, leaving remainingSeconds below zero.
                    val secondsLeft = remainingSeconds
                    remainingSeconds = secondsLeft - 1
                    if (secondsLeft <= 0) {
                        countdownTimer?.cancel()
                        countdownTimer = null
                        sendCodeButton!!.isClickable = true
                        sendCodeButton!!.text = LocaleController.getString(
                            "resendVcode", R.string.resendVcode)
                        sendCodeButton!!.setTextColor(
                            AndroidUtilities.getColor(R.color.BaseColorGreenTheme))
                    } else {
                        sendCodeButton!!.isClickable = false
                        sendCodeButton!!.text = String.format("%d s", remainingSeconds)
                        sendCodeButton!!.setTextColor(
                            AndroidUtilities.getColor(R.color.CommonColorHint))
                    }
                }
            }
        }, (0L), (1000L))

    }

    /**
     * Runs one branch per event id. Each branch except EMAIL_BIND_ERROR's first case closes the
     * loading dialog, so the screen does not stay blocked after a result.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.SMS_CODE_FAILED) {
            loadingDialog?.dismiss()
            loadingDialog = null
            // A safe cast, so a missing or non-Int value becomes null and matches neither 0 nor
            // 19. In that case only the dialog is closed.
            val errorCode = args[0] as? Int

            if(errorCode==0||errorCode==19){
                BulletinHelper.showTip("SmsSendRepeat", R.string.SmsSendRepeat, getParentActivity(), 1)
            }
        } else if (id == NotificationCenter.SMS_CODE_SENT) {
            // Starts the countdown from the current remainingSeconds and locks the send button
            // until the timer reaches its resend state.
            BulletinHelper.showTip("SmsSendSuccess", R.string.SmsSendSuccess, getParentActivity(), 1)
            sendCodeButton!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
            sendCodeButton!!.isClickable = false
            loadingDialog?.dismiss()
            loadingDialog = null
            startCountdown()
        } else if (id == NotificationCenter.EMAIL_BIND_ERROR) {
            // The request type in args[3] selects how the error in args[2] is shown: a toast for
            // one type, a dialog for the other. Any other type is ignored. A non-Int error code
            // falls back to -100.
            val requestType = args[3] as? Long
            if (requestType != null && requestType == 2755849856L) {
                Toast.makeText(parentActivity,
                    WalletErrors.getErrorMessage(args[2] as? Int ?: -100),
                    Toast.LENGTH_LONG)
                    .show()
            } else if (requestType != null && requestType == 3685500194L) {
                loadingDialog?.dismiss()
                loadingDialog = null
                WalletErrors.showDialog(parentActivity, null, WalletErrors.getErrorMessage(args[2] as? Int ?: -100))
            }
        } else if (id == NotificationCenter.EMAIL_VERIFY_RESULT) {
            // A hard cast, so this event must carry an EmailSet in args[0]. errno chooses the
            // message, and remain and freezetime are formatted into the localized strings.
            val emailSet = args[0] as EmailSet
            loadingDialog?.dismiss()
            loadingDialog = null
            if (emailSet.errno == "ERR_VERIFY_CODE_WRONG") {
                showErrorMessage(String.format(LocaleController.getString("WrongVeitifyCode", R.string.WrongVeitifyCode), emailSet.remain));
            } else if(emailSet.errno == "ERR_FREEZE_TIME") {
                showErrorMessage(String.format( LocaleController.getString("FreezedEmail", R.string.FreezedEmail), emailSet.remain, emailSet.freezetime))
            } else {
                showErrorMessage(WalletErrors.getErrorMessage(emailSet.errno))
            }
        } else if (id == NotificationCenter.EMAIL_VERIFIED) {
            loadingDialog?.dismiss()
            loadingDialog = null
            val emailSet = args[0] as EmailSet
            // Type 0, the submitted code and the email captured by submitVerifyCode are passed to
            // WalletPasswordActivity.
            val bundle = Bundle()
            bundle.putInt("type", 0)
            bundle.putString("captcha", verifyCode)
            bundle.putString("email", email)
            presentFragment(WalletPasswordActivity(bundle),true)
        }else if(id == NotificationCenter.SMS_CODE_RESENT){
            loadingDialog?.dismiss()
            loadingDialog = null
            sendCodeButton!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
            sendCodeButton!!.isClickable = false
            emailInputField!!.isClickable = false
            startCountdown()
            AndroidUtilities.showToast(LocaleController.getString("SmsSendSuccess", R.string.SmsSendSuccess))
        }
    }

    /**
     * Static helpers that take the fragment explicitly. The two on…Response methods post to the UI
     * thread before any view is touched.
     */
    companion object {
        @JvmStatic private fun onSmsStatusResponse(
            paymentCodeVerifyFragment: PaymentCodeVerifyFragment,
            args: Array<Any?>
        ) {
            AndroidUtilities.runOnUIThread {
                handleSmsStatusResult(args,paymentCodeVerifyFragment)
            }
        }

        @JvmStatic
        private fun handleSmsStatusResult(
            args: Array<Any?>,
            paymentCodeVerifyFragment: PaymentCodeVerifyFragment
        ) {
            // A nullable cast: a missing or null entry leads to the error branch, but an object of
            // another type would throw.
            val response = args[0] as EmailSet?
            if (response != null && response.errno == "ERR_OK") {
                paymentCodeVerifyFragment.email = response.email
                paymentCodeVerifyFragment.emailPromptView!!.text = paymentCodeVerifyFragment.email
            } else {
                paymentCodeVerifyFragment.showErrorMessage(WalletErrors.getErrorMessage(response?.errno))
            }
        }

        @JvmStatic
        private fun onSmsCodeResponse(
            paymentCodeVerifyFragment: PaymentCodeVerifyFragment,
            args: Array<Any?>
        ) {
            AndroidUtilities.runOnUIThread {
                handleSmsCodeResult(paymentCodeVerifyFragment, args)
            }
        }

        @JvmStatic
        private fun handleSmsCodeResult(
            paymentCodeVerifyFragment: PaymentCodeVerifyFragment,
            args: Array<Any?>
        ) {
            // Dismissed before the result is checked, so the dialog closes for every outcome. Only
            // the success branch also clears the field.
            paymentCodeVerifyFragment.loadingDialog?.dismiss()
            val res  = args[0] as EmailSet?
            if (res != null && res.errno == "ERR_OK") {
                paymentCodeVerifyFragment.loadingDialog?.dismiss()
                paymentCodeVerifyFragment.loadingDialog = null
                paymentCodeVerifyFragment.sendCodeButton!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
                paymentCodeVerifyFragment.sendCodeButton!!.isClickable = false
                // Records a new start and immediately recomputes remainingSeconds from it. For
                // example, getWaitSeconds() of 1000 gives a start of 1000000. The gap is then 0,
                // restoreCountdown yields 60, and the first tick shows 59 s.
                paymentCodeVerifyFragment.smsStartTime = paymentCodeVerifyFragment.getAccountAccessor().getWaitSeconds().toLong() * 1000
                paymentCodeVerifyFragment.preferencesEditor.putLong("smsStartTime", paymentCodeVerifyFragment.smsStartTime)
                paymentCodeVerifyFragment.restoreCountdown(paymentCodeVerifyFragment.smsStartTime)
                paymentCodeVerifyFragment.startCountdown()
            } else if (res != null && res.errno == "ERR_FREEZE_TIME") {
                paymentCodeVerifyFragment.showErrorMessage(String.format(
                    LocaleController.getString("FreezedEmail", R.string.FreezedEmail), res.remain, res.freezetime))
            }else {
                paymentCodeVerifyFragment.showErrorMessage(
                    WalletErrors.getErrorMessage(res?.errno)
                )
            }
        }
        @JvmStatic
        private fun consumeTouchEvent(view: View, event: MotionEvent): Boolean {
            return true // 返回 true 表示事件被消耗，不再传递给其他监听器
        }
    }
}

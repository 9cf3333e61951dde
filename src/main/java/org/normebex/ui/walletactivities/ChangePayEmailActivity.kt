/*
 * Drives a wallet screen that either verifies the currently bound payment email or binds a new
 * one, chosen by the integer "type" argument read in onFragmentCreate. createView builds the form
 * and asks the server for the bound address. The get-code link sends a code request and, on
 * success, runs a one-second Timer countdown that locks the link. The confirm button sends either
 * a check request or a modify request. Each server reply is posted to the UI thread, reads
 * result[0] as an EmailResponse and branches on errno, while the progressDialog, waitSeconds,
 * countDownTimer and oldEmail fields carry state between these callbacks.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.google.gson.Gson
import io.dalberia.app.databinding.ChangePayEmailBinding
import java.util.Timer
import java.util.TimerTask
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.EmailRequest
import org.normebex.messenger.EmailResponse
import org.normebex.messenger.LocaleController
import org.normebex.messenger.ModelReq
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * In TYPE_MODIFY the user proves the current address with a code, and on success a new instance in
 * TYPE_BIND is pushed carrying that address as oldEmail. In TYPE_BIND the code for the new address
 * is submitted with a modifyemail request.
 */
class ChangePayEmailActivity(args: Bundle) : BaseFragment(args) {
    private var binding: ChangePayEmailBinding? = null
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var progressDialog: AlertDialog2? = null
    /**
     * Only one Timer is kept, so startCountdown cancels the previous one before replacing it, and
     * tick and onFragmentDestroy stop it.
     */
    private var countDownTimer: Timer? = null
    /**
     * Comes from the "oldEmail" argument or from onEmailChanged; in bind mode it blocks requesting
     * a code for the same address and is sent in the modifyemail body.
     */
    private var oldEmail: String? = null
    private var boundEmail: String? = null
    /**
     * Stays null when there are no arguments, in which case no mode-specific branch in createView,
     * onSubmitClick or requestEmailCode runs.
     */
    private var mode: Int? = null
    /**
     * 60 means no countdown in progress, 1..59 means one is running, and tick leaves it at -1 once
     * the countdown ends.
     */
    private var waitSeconds = 60

    /**
     * 计算需要等待的时间
     */
    private fun updateWaitTime(serverTime: Long) {
        // smsStartTime is scaled by 1000 to compare with serverTime, which is treated as
        // milliseconds.
        val gapMs = accountInstance.smsStartTime * 1000L - serverTime
        waitSeconds = if (gapMs > 60 * 1000) {
            60
        } else {
            // Example: a gap of 20000 ms gives 60 - 20 = 40 seconds left; any gap above 60000 ms
            // is capped to a full 60.
            60 - ((accountInstance.smsStartTime * 1000L - serverTime) / 1000).toInt()
        }
    }

    /**
     * Always restarts from 60, whatever waitSeconds held before, and cancels the old timer first
     * so two tasks never decrement the same field.
     */
    private fun startCountdown() {
        waitSeconds = 60
        countDownTimer?.cancel()
        countDownTimer?.purge()
        countDownTimer = null
        countDownTimer = Timer()
        // An initial delay of 0 makes the first tick run at once, so the label changes immediately
        // after the request succeeds.
        countDownTimer?.schedule(object : TimerTask() {
            override fun run() {
                // The TimerTask runs on the Timer's own thread, and tick touches views, so each
                // tick is posted to the UI thread.
                AndroidUtilities.runOnUiThread { tick() }
            }
        }, 0, 1000)
    }

    private fun tick() {
        // The test uses the value before the decrement: starting from 60 the label shows 59 s down
        // to 0 s over 60 ticks, and the next tick sees 0, leaves -1 and enters the else branch.
        if (waitSeconds-- > 0) {
            binding!!.let {
                it.getCodeView.isClickable = false
                it.getCodeView.text = String.format("%d s", waitSeconds)
                it.getCodeView.setTextColor(AndroidUtilities.getColorRes(R.color.CommonColorHint))
            }
        } else {
            // When the countdown ends, the timer is stopped and the link becomes clickable again
            // as a resend link.
            countDownTimer?.cancel()
            countDownTimer = null
            binding!!.let {
                it.getCodeView.isClickable = true
                it.getCodeView.text = LocaleController.getString("resendVcode", R.string.resendVcode)
                it.getCodeView.setTextColor(AndroidUtilities.getColorRes(R.color.BaseColorGreenTheme))
            }
        }
    }

    private fun sendModifyEmail(input: String, code: String) {
        // Submits the new address and code with action "modifyemail"; the reply comes back through
        // onModifyEmailReply.
        walletRequestManager.requestPayment(1, requestBody(input, code)) { res ->
            onModifyEmailReply(res)
        }
    }

    private fun requestBody(input: String, code: String): String {
        val logObj = Gson()
        // The request is built only when oldEmail is set, because it carries oldEmail as the
        // address being replaced.
        val body = logObj.toJson(
            oldEmail?.let {
                EmailRequest(
                    accountInstance.selfId,
                    "modifyemail",
                    input,
                    it,
                    code = code
                )
            },
            EmailRequest::class.java
        )
        return body
    }

    private fun onModifyEmailReply(result: Array<Any>) {
        AndroidUtilities.runOnUiThread { onModifyEmailDone(result) }
    }

    /**
     * On ERR_OK the screen closes with finishFragment(2). A freeze error shows the formatted
     * remain and freezetime values, and any other errno, including a null response, goes through
     * WalletErrors.
     */
    private fun onModifyEmailDone(result: Array<Any>) {
        progressDialog?.dismiss()
        val response: EmailResponse? = result[0] as EmailResponse?
        if (response?.errno == "ERR_OK") {
            finishFragment(2)
        } else if (response?.errno == "ERR_FREEZE_TIME") {
            val message: String? = LocaleController.getString("FreezedEmail", R.string.FreezedEmail)
            // The FreezedEmail string receives remain first and freezetime second, so its
            // placeholders must follow that order.
            val errorMessage = String.format(message!!, response.remain, response.freezetime)
            showErrorMessage(errorMessage)
        } else {
            showErrorMessage(WalletErrors.getErrorMessage(response?.errno))
        }
    }

    /**
     * Wired to intoEmailView in modify mode; it just closes this screen.
     */
    private fun onBackClicked(v: View) {
        finishFragment()
    }

    /**
     * An empty field is rejected before the format check, so each case shows its own message and
     * no dialog is opened.
     */
    private fun onGetCodeClick(binding: ChangePayEmailBinding, v: View) {
        if (binding.emailInput.text.isNullOrEmpty()) {
            var tip: String? = null
            tip = LocaleController.getString("InputEmailFirst", R.string.InputEmailFirst)
            showErrorMessage(tip)
            return
        }
        if (!AndroidUtilities.isValidEmail(binding.emailInput.text.toString())) {
            var tip: String? = null
            tip = LocaleController.getString("InvalidEmail", R.string.InvalidEmail)
            showErrorMessage(tip)
            return
        }
        // This blocking dialog stays up until a get-code reply handler, or the same-address check
        // in requestEmailCode, dismisses it.
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity, 1)
        builder.setMessage(LocaleController.getString("Loading", R.string.Loading))
        progressDialog = builder.create()
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
        progressDialog?.show()
        requestEmailCode()
    }

    /**
     * The request is dispatched before the progress dialog is created, and the reply handlers
     * dismiss whatever dialog progressDialog holds when they run.
     */
    private fun onSubmitClick(v: View) {

        if (mode == TYPE_MODIFY) {
            requestCheckEmail(binding?.emailInput?.text.toString(),
                binding?.verifyCodeInput?.text.toString())
        } else if (mode == TYPE_BIND) {
            sendModifyEmail(binding?.emailInput?.text.toString(),
                binding?.verifyCodeInput?.text.toString())
        }

        val builder = AlertDialog2.AlertDialogBuilder(parentActivity, 1)
        builder.setMessage(LocaleController.getString("Loading", R.string.Loading))
        // The only way out of this non-cancelable dialog before a reply arrives is the Cancel
        // button.
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { dialog, which ->
            onCancelSubmit(
                dialog,
                which
            )
        }
        progressDialog = builder.create()
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    private fun onCancelSubmit(dialog: DialogInterface, which: Int) {
        // Clearing the field turns the later reply's progressDialog?.dismiss() into a no-op; the
        // request itself is not withdrawn.
        progressDialog = null
    }

    override fun onFragmentCreate(): Boolean {
        preferences = messagesController.mainSettings
        preferencesEditor = preferences?.edit()
        // A missing "type" key reads as 0, which is TYPE_MODIFY.
        arguments?.let {
            mode = it.getInt("type")
        }
        oldEmail = arguments?.getString("oldEmail")
        return true
    }

    override fun onFragmentDestroy() {
        // Stores the remaining seconds, or 0 once the countdown is over, and in that case also
        // resets smsStartTime.
        preferencesEditor?.putInt("waitTime", if (waitSeconds <= 0) 0 else waitSeconds)
        if (waitSeconds <= 0) {
            preferencesEditor?.putLong("smsStartTime", 0)
        }
        // commit writes synchronously, before the timer is cancelled and the base class tears
        // down.
        preferencesEditor?.commit()
        countDownTimer?.cancel()
        countDownTimer = null
        super.onFragmentDestroy()
    }

    /**
     * Builds the whole form, wires its listeners, then asks the server for the bound address.
     */
    override fun createView(context: Context): View? {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.title = LocaleController.getString("ChangePayEmail", R.string.ChangePayEmail)
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment(2)
                }
            }
        })
        // Stops any timer left from an earlier view of this fragment before a new binding replaces
        // the old one.
        countDownTimer?.cancel()
        binding = ChangePayEmailBinding.inflate(LayoutInflater.from(context))

        binding?.root?.setBackgroundColor(Theme.getColor("key_walletBg"))

        // Modify mode shows the bound address and an intoEmailView link back; bind mode hides
        // boundEmailView.
        if (mode == TYPE_MODIFY) {
            binding?.boundEmailView?.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
            binding?.intoEmailView?.visibility = View.VISIBLE
            binding?.intoEmailView?.text = LocaleController.getString("IntoEmail", R.string.IntoEmail)
            binding?.intoEmailView?.setTextColor(Theme.getColor(Theme.keyTextAccent))
            binding?.intoEmailView?.setOnClickListener { v: View ->
                onBackClicked(v)
            }

            binding?.remarkView?.text = LocaleController.getString("ChangePayEmailTip", R.string.ChangePayEmailTip)
            binding?.emailInput?.hint = LocaleController.getString("CompletionEmail", R.string.CompletionEmail)
            binding?.confirmButton?.text = LocaleController.getString("OK", R.string.OK)
        } else if (mode == TYPE_BIND) {
            binding?.boundEmailView?.visibility = View.GONE
            binding?.remarkView?.text = LocaleController.getString("EmailRemark", R.string.EmailRemark)
            binding?.emailInput?.hint = LocaleController.getString("EnterValidEmail", R.string.EnterValidEmail)
            binding?.confirmButton?.text = LocaleController.getString("ConfirmBind", R.string.ConfirmBind)
            binding?.getCodeView?.isClickable = true
            binding?.getCodeView?.setTextColor(AndroidUtilities.getColorRes(R.color.BaseColorGreenTheme))
        }

        binding?.getCodeView?.text = LocaleController.getString("GetSMSCode", R.string.GetSMSCode)
        binding?.emailInput?.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        binding?.inputContainer?.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        binding?.remarkView?.visibility = View.VISIBLE
        binding?.remarkView?.setTextColor(Theme.getColor(Theme.keyTextSecondary))
        // This runs after the mode branches, so the accent color replaces the green set for bind
        // mode.
        binding?.getCodeView?.setTextColor(Theme.getColor(Theme.keyTextAccent))
        binding?.getCodeView?.setOnClickListener { v: View ->
            onGetCodeClick(binding!!, v)
        }
        // Runs only when waitSeconds already holds a partial count; requestEmailCode then restarts
        // the countdown instead of sending a request.
        if (1 <= waitSeconds && waitSeconds < 60) {
            binding?.getCodeView?.setTextColor(AndroidUtilities.getColorRes(R.color.CommonColorHint))
            requestEmailCode()
        }
        binding?.emailInput?.setTextColor(if (Theme.isCurrentThemeDark()) -0x1 else -0xd7d7d8)
        binding?.verifyCodeInput?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        binding?.verifyCodeInput?.hint = LocaleController.getString("EnterVertifyCode", R.string.EnterVertifyCode)
        binding?.verifyCodeInput?.setTextColor(if (Theme.isCurrentThemeDark()) -0x1 else -0xd7d7d8)
        binding?.verifyCodeInput?.setHintTextColor(-0x545455)
        binding?.verifyCodeInput?.background = null
        binding?.verifyCodeInput?.maxLines = 1
        binding?.verifyCodeInput?.setLines(1)
        binding?.verifyCodeInput?.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        binding?.verifyCodeInput?.setSingleLine(true)
        binding?.confirmButton?.isEnabled = false
        binding?.confirmButton?.setBackgroundResource(
            if (Theme.isCurrentThemeDark()) R.drawable.wallet_btn_bg_selector_night else R.drawable.wallet_btn_bg_selector
        )
        binding?.confirmButton?.setOnClickListener { v: View ->
            onSubmitClick(v)
        }

        binding?.verifyCodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Confirm becomes enabled only when the code is exactly 6 characters and the email
                // field is not empty; the listener watches only the code field.
                if (binding!!.verifyCodeInput.length() == 6 && !binding!!.emailInput.getText().isNullOrEmpty()) {
                    binding?.confirmButton?.setEnabled(true)
                    binding?.confirmButton?.setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    binding?.confirmButton?.setEnabled(false)
                    binding?.confirmButton?.setTextColor(Color.parseColor("#FFFFFF"))
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        fragmentView = binding?.root
        // Called after fragmentView is set, so the reply can write into boundEmailView.
        loadBoundEmail()

        return fragmentView
    }

    private fun loadBoundEmail() {
        val logObj = ModelReq.CheckRequest(accountInstance.selfId, "check")
        val gson = Gson()
        val body = gson.toJson(logObj)
        // Sends a "check" request with code 5; handleCheckResult consumes the reply.
        walletRequestManager.requestPayment(5, body) { res ->
            onCheckReply(res)
        }
    }

    private fun onCheckReply(result: Array<Any>) {
        AndroidUtilities.runOnUiThread { handleCheckResult(result) }
    }

    private fun handleCheckResult(result: Array<Any>) {
        val response: EmailResponse? = result[0] as EmailResponse?
        if (response?.errno == "ERR_OK") {
            boundEmail = response?.email

            // With no address on record there is nothing to verify, so the user is offered
            // binding, and Cancel closes this screen.
            if (boundEmail.isNullOrEmpty()) {
                showDialogWithButtons(
                    LocaleController.getString("EmailNotSet", R.string.EmailNotSet),
                    LocaleController.getString("BindEmail", R.string.BindEmail),
                    { di, i -> onBindEmailConfirmed(di, i) },
                    LocaleController.getString("Cancel", R.string.Cancel),
                    { di, i -> onBindEmailCancelled(di, i) })
            } else {
                binding?.boundEmailView!!.text = boundEmail
            }
        } else {
            showErrorMessage(WalletErrors.getErrorMessage(response?.errno))
        }
    }

    private fun onBindEmailConfirmed(di: DialogInterface, i: Int) {
        val args = Bundle()
        // Opens WalletPasswordActivity with type 2 and isfromsend set.
        args.putInt("type", 2)
        args.putBoolean("isfromsend", true)
        val fragment = WalletPasswordActivity(args)
        presentFragment(fragment, true)
        return
    }

    private fun onBindEmailCancelled(di: DialogInterface, i: Int) {
        finishFragment()
    }

    private fun requestEmailCode() {
        // A count strictly between 0 and 60 means a code was already sent, so only the countdown
        // is restarted and no request is made.
        if (waitSeconds > 0 && waitSeconds != 60) {
            //正在倒计时
            startCountdown()
        } else {
            // Modify mode requests a code for whatever address is typed, with no comparison to
            // oldEmail.
            if (mode == TYPE_MODIFY) {
                walletRequestManager.requestPayment(
                    1,
                    Gson().toJson(
                        ModelReq.GetEmailCodeRequest(
                            accountInstance.selfId,
                            "getcode",
                            binding!!.emailInput.text.toString(),
                            4
                        ), ModelReq.GetEmailCodeRequest::class.java
                    )
                ) { onGetCodeReply(it) }

            } else if (mode == TYPE_BIND) {
                val currentEmail = binding?.emailInput!!.text.toString()
                // In bind mode, requesting a code for the address being replaced is refused
                // locally, and the loading dialog from onGetCodeClick is closed here.
                if (currentEmail == oldEmail) {
                    progressDialog?.dismiss()
                    var tip: String? = null
                    tip = LocaleController.getString(
                        "ChangeEmailError",
                        R.string.ChangeEmailError
                    )
                    showErrorMessage(tip)
                } else {
                    walletRequestManager.requestPayment(
                        1,
                        Gson().toJson(
                            EmailRequest(
                                accountInstance.selfId,
                                "getcode",
                                binding!!.emailInput.text.toString(),
                                "",
                                1
                            ), EmailRequest::class.java
                        )
                    ) { onGetCodeReplyBind(it) }

                }
            }
        }
    }

    private fun onGetCodeReply(result: Array<Any>) {
        AndroidUtilities.runOnUiThread { handleGetCodeResult(result) }
    }

    /**
     * On success the dialog is dismissed, the link is locked and the countdown starts. Freeze and
     * other errors only show a message, so the link stays clickable.
     */
    private fun handleGetCodeResult(result: Array<Any>) {
        progressDialog?.dismiss()
        val response = result[0] as EmailResponse?
        if (response?.errno == "ERR_OK") {
            progressDialog?.dismiss()
            progressDialog = null

            binding!!.getCodeView.setTextColor(AndroidUtilities.getColorRes(R.color.CommonColorHint))
            binding!!.getCodeView.isClickable = false
            startCountdown()
        } else if (response?.errno == "ERR_FREEZE_TIME") {
            val message: String? = LocaleController.getString(
                "FreezedEmail",
                R.string.FreezedEmail
            )
            val errorMessage = String.format(message!!, response.remain, response.freezetime)
            showErrorMessage(errorMessage)
        } else {
            showErrorMessage(WalletErrors.getErrorMessage(response?.errno))
        }
    }

    private fun onGetCodeReplyBind(result: Array<Any>) {
        AndroidUtilities.runOnUiThread {
            handleGetCodeBindResult(result)
        }
    }

    /**
     * Handles bind-mode code replies with the same rules as handleGetCodeResult.
     */
    private fun handleGetCodeBindResult(result: Array<Any>) {
        progressDialog?.dismiss()
        val response = result[0] as EmailResponse?
        if (response?.errno == "ERR_OK") {
            progressDialog?.dismiss()
            progressDialog = null
            binding!!.getCodeView.setTextColor(AndroidUtilities.getColorRes(R.color.CommonColorHint))
            binding!!.getCodeView.setClickable(false)
            startCountdown()
        } else if (response?.errno == "ERR_FREEZE_TIME") {
            val message: String? = LocaleController.getString(
                "FreezedEmail",
                R.string.FreezedEmail
            )
            val errorMessage = String.format(message!!, response.remain, response.freezetime)

            showErrorMessage(errorMessage)
        } else {
            showErrorMessage(WalletErrors.getErrorMessage(response?.errno))
        }
    }

    /**
     * Sends the typed address and code with action "checkemail"; this request has no old address.
     */
    private fun requestCheckEmail(newEmail: String, code: String) {
        val logObj = Gson()
        val body = logObj.toJson(
            EmailRequest(
                accountInstance.selfId,
                "checkemail",
                newEmail,
                code = code,
            ),
            EmailRequest::class.java
        )
        // The checked address is passed through to the reply handler so it can become the next
        // screen's oldEmail.
        walletRequestManager.requestPayment(1, body) { res ->
            onCheckEmailReply(newEmail, res)
        }
    }

    private fun onCheckEmailReply(oldEmail: String, result: Array<Any>) {
        AndroidUtilities.runOnUiThread { onEmailChanged(result, oldEmail) }
    }

    private fun onEmailChanged(result: Array<Any>, oldEmail: String) {
        progressDialog?.dismiss()
        val response = result[0] as EmailResponse?
        if (response?.errno == "ERR_OK") {
            // The fields are cleared before the next screen is pushed, so if this screen is shown
            // again it starts empty.
            binding?.emailInput?.setText(null)
            binding?.verifyCodeInput?.setText(null)
            val args = Bundle()
            // Type 1 is TYPE_BIND, so the verified address becomes the one the next screen
            // replaces.
            args.putInt("type", 1)
            args.putString("oldEmail", oldEmail)
            // Also stored on this instance, keeping its oldEmail in step with the pushed screen.
            this.oldEmail = oldEmail
            presentFragment(ChangePayEmailActivity(args), true)
        } else if (response?.errno == "ERR_FREEZE_TIME") {
            val message: String? = LocaleController.getString(
                "FreezedEmail",
                R.string.FreezedEmail
            )
            val errorMessage = String.format(message!!, response.remain, response.freezetime)
            showErrorMessage(errorMessage)
        } else {
            showErrorMessage(WalletErrors.getErrorMessage(response?.errno))
        }
        return
    }

    companion object {
        /**
         * These values are what the "type" argument must hold; any other value leaves every mode
         * branch unused.
         */
        private const val TYPE_MODIFY = 0
        private const val TYPE_BIND = 1
    }
}

/*
 * Runs a wallet payment-password screen as a small state machine driven by currentMode. It covers
 * setting a six-digit password and entering it a second time, checking an old password before a
 * change, and binding an email with a verification code. A TextWatcher on the PIN field fires at
 * six digits and shows a progress dialog for the mode. It then either advances the mode through
 * showNextStep, or exchanges an EC public key with the server, derives an encrypted password and
 * sends a request whose outcome is handled in didReceivedNotification. The same fourteen observers
 * are registered in onFragmentCreate and removed in onFragmentDestroy, which also cancels tracked
 * requests and the resend countdown. Fields such as rawPassword, aesPwd, publicKeyId and
 * emailToken carry results from one step to the next, so the order of the steps matters.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson

import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.internal.Ref

import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.ModelReq
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.PendingBinder
import org.normebex.messenger.PendingCallback
import org.normebex.messenger.EmailRequest
import org.normebex.messenger.EmailResponse
import org.normebex.messenger.CheckCodeResponse
import org.normebex.messenger.CheckUpdatePwdRequest
import org.normebex.messenger.DialogTextHelper
import org.normebex.messenger.Utilities
import org.normebex.messenger.wallet.RequestKeys
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.tgnet.BankTypes
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.myviews.pwlib.PasswordInput
import org.normebex.ui.wallet.model.wallet
import org.normebex.networkHealth.ui.BulletinHelper
import x260ky.m720gs.a2m0t.wz00h.R

class WalletPasswordActivity(args: Bundle) : BaseFragment(args),
    NotificationCenter.NotificationCenterDelegate {
    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var passwordLayout: LinearLayout? = null
    private var emailLayout: LinearLayout? = null
    private var emailInput: EditText? = null
    private var verifyCodeInput: EditText? = null
    private var getCodeView: TextView? = null
    private var codeContainer: FrameLayout? = null
    private var doneButton: TextView? = null
    private var emailRemarkView: TextView? = null
    private var passwordInput: PasswordInput? = null
    /**
     * Assigned only in createView. The notification handlers read it, so a notification that
     * arrives before the view exists would hit an uninitialised lateinit property.
     */
    private lateinit var loadingView: ProgressBar
    /**
     * Holds at most one dialog, because showProgressDialog dismisses the previous one before it
     * creates a new one. Many paths dismiss it by this reference when a step ends.
     */
    var progressDialog: AlertDialog2? = null

    /**
     * Server-side id of the exchanged public key. It is set in each key-exchange callback and sent
     * with every password request, so it must be filled before any of them is built.
     */
    private var publicKeyId = 0
    /**
     * Shared secret from Utilities.computeSharedKey, set only in the change-password exchange.
     * computePasswordHash slices its first and last 16 bytes.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Id of the most recent request. The Cancel button of a progress dialog cancels it, but only
     * when it is non-zero.
     */
    private var requestId = 0
    private var pendingBinder: PendingBinder? = null
    private var pendingCallback: PendingCallback? = null
    /**
     * When true, a successful password check finishes the screen and posts the raw password
     * instead of moving on to setting a new one.
     */
    private var isNoSecretPay = false

    private var isFromSend = false
    /**
     * True only when the screen starts in change mode and "isfromsend" is set. After the old
     * password is verified it switches to email entry instead of a new password, and it also
     * changes the titles.
     */
    private var isChangeEmailFlow = false

    /**
     * Mode of the current step, advanced by showNextStep and reset after failures. initialMode
     * keeps the starting mode, and it alone chooses which request is sent after confirmation.
     */
    private var currentMode = -1
    private var initialMode = -1

    /**
     * A non-empty captcha makes set mode send the change-password request, with captcha and email,
     * instead of the first-password request.
     */
    private var captcha = ""
    private var email = ""
    /**
     * First entry in set mode, compared with the second entry in confirm mode.
     */
    private var firstPassword = ""
    /**
     * In the change flow this holds the plain old PIN. Set mode compares the new entry against it
     * to reject reusing the old password.
     */
    private var passwordHash = ""
    private var rawPassword = ""
    /**
     * First holds the hex of this client's compressed public key, then the server's public key
     * once the exchange succeeds.
     */
    private var publicKeyHex = ""
    /**
     * Output of Utilities.getAesPwdKey. An empty result stops the flow with a toast before any
     * password request is sent.
     */
    private var aesPwd = ""
    /**
     * Filled from a successful password check. While it is empty, change mode sends no request
     * after confirmation.
     */
    private var emailToken = ""

    private var title = ""
    /**
     * Text displayed in the second no-secret-pay tip.
     */
    private var nosecretAmount = ""

    /**
     * Ids of every request sent from this screen, all cancelled in onFragmentDestroy.
     */
    private var pendingRequestIds = ArrayList<Int>()
    /**
     * Timer of the resend countdown, kept so that onFragmentDestroy can stop it.
     */
    private var countdownTimer: Timer? = null

    /**
     * Reads the arguments before the view is built, so both mode fields and the flow flags are
     * fixed by the time createView runs. Missing string extras default to "" through the
     * two-argument getString.
     */
    override fun onFragmentCreate(): Boolean {
        arguments?.let { it ->
            initialMode = it.getInt("type")
            currentMode = initialMode
            isFromSend = it.getBoolean("isfromsend")
            captcha = it.getString("captcha", "")
            email = it.getString("email", "")
            // The change-email flow is a combination of two arguments, not a mode of its own.
            if (initialMode == MODE_CHANGE_PWD && isFromSend) {
                isChangeEmailFlow = true
            }
            title = it.getString("title", "")
            isNoSecretPay = it.getBoolean("isNosecretPay", false)
            nosecretAmount = it.getString("nosecretamout", "")
        }

        // The set registered here must match the one removed in onFragmentDestroy, or the center
        // keeps a reference to a destroyed fragment.
        val nc = notificationCenter
        nc.addObserver(this, NotificationCenter.walletCheckPwdFailed)
        nc.addObserver(this, NotificationCenter.walletCheckPwdSuccess)
        nc.addObserver(this, NotificationCenter.walletSetPwdSuccess)
        nc.addObserver(this, NotificationCenter.walletSetPwdFailed)
        nc.addObserver(this, NotificationCenter.walletPwdRequestFailed)
        nc.addObserver(this, NotificationCenter.walletResetPwdSuccess)
        nc.addObserver(this, NotificationCenter.walletResetPwdFailed)
        nc.addObserver(this, NotificationCenter.walletBindEmailSuccess)
        nc.addObserver(this, NotificationCenter.walletBindEmailFailed)
        nc.addObserver(this, NotificationCenter.walletGetEmailCodeSuccess)
        nc.addObserver(this, NotificationCenter.walletGetEmailCodeFailed)
        nc.addObserver(this, NotificationCenter.walletChangePwdSuccess)
        nc.addObserver(this, NotificationCenter.walletChangePwdFailed)
        nc.addObserver(this, NotificationCenter.walletInfoUpdated)
        // Refreshed here so that the emailBound check in the set-success handler sees current
        // config.
        userConfig.refreshUserConfig()
        return true
    }

    override fun onFragmentDestroy() {
        // Cancels every request this screen started, including ones whose responses may still be
        // pending.
        for (id in pendingRequestIds) {
            connectionsManager.cancelRequest(id, true)
        }
        // Stops the countdown so that no further tick runs against a destroyed view.
        countdownTimer?.cancel()
        countdownTimer = null
        val nc = notificationCenter
        nc.removeObserver(this, NotificationCenter.walletSetPwdSuccess)
        nc.removeObserver(this, NotificationCenter.walletSetPwdFailed)
        nc.removeObserver(this, NotificationCenter.walletPwdRequestFailed)
        nc.removeObserver(this, NotificationCenter.walletResetPwdSuccess)
        nc.removeObserver(this, NotificationCenter.walletResetPwdFailed)
        nc.removeObserver(this, NotificationCenter.walletCheckPwdFailed)
        nc.removeObserver(this, NotificationCenter.walletCheckPwdSuccess)
        nc.removeObserver(this, NotificationCenter.walletBindEmailSuccess)
        nc.removeObserver(this, NotificationCenter.walletBindEmailFailed)
        nc.removeObserver(this, NotificationCenter.walletGetEmailCodeSuccess)
        nc.removeObserver(this, NotificationCenter.walletGetEmailCodeFailed)
        nc.removeObserver(this, NotificationCenter.walletChangePwdSuccess)
        nc.removeObserver(this, NotificationCenter.walletChangePwdFailed)
        nc.removeObserver(this, NotificationCenter.walletInfoUpdated)
        super.onFragmentDestroy()
    }

    /**
     * Inflates the password layout and sets up both the password and the email widgets; which
     * layout is visible depends on the starting mode. The PIN listener is the entry point for
     * every password step.
     */
    override fun createView(context: Context): View? {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setAllowTitleUpdates(true)
        actionBar.setAnimationsEnabled(true)

        // 设置标题
        if (title.isNullOrEmpty()) {
            actionBar.setTitle(getTitleText())
        } else {
            actionBar.setTitle(title)
        }

        // 设置Toolbar样式
        actionBar.showDivider()
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))

        // 设置返回按钮点击事件
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // -1 is the only menu id handled here, and it closes the screen.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        val centerTextView = actionBar.centerTextView
        if (centerTextView != null) {
            centerTextView.setOnClickListener { v -> onCancelClick(v) }
        }
        val inflater = LayoutInflater.from(context)
        fragmentView = inflater.inflate(R.layout.activity_set_passwrod_layout, null, false)
        loadingView = fragmentView!!.findViewById<View>(R.id.loadingView) as ProgressBar

        // Consuming every touch on the root view keeps touches from reaching whatever lies beneath
        // this fragment.
        fragmentView!!.setOnTouchListener { v, event -> onTouchConsume(v, event) }
        fragmentView!!.setBackgroundColor(Theme.getColor("key_walletBg"))

        // 设置标题和描述文本颜色
        titleView = fragmentView!!.findViewById(R.id.paypasswordPromt)
        titleView?.setTextColor(Theme.getColor("key_walletSettingTextHint"))
        descriptionView = fragmentView!!.findViewById(R.id.infoAboutPaypassword)
        descriptionView?.text = LocaleController.getString("PwdRemark", R.string.PwdRemark)
        passwordInput = fragmentView!!.findViewById(R.id.inputPassword)
        passwordInput?.requestFocus()
        passwordInput?.setInputTextColor(Theme.getColor("key_walletTransferTextNormal"))
        passwordInput?.setInputBorderColor(Theme.getColor("key_walletTransferTextNormal"))

        // Only afterTextChanged does work. Shorter inputs are ignored, so each step starts at the
        // sixth digit.
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Exactly six characters triggers a step, e.g. typing "123456" fires once at the
                // sixth digit, and clearing the field does not.
                if (s != null && s.length == 6) {
                    // Change and confirm modes show a dialog with a Cancel button. Set mode shows
                    // one without it, because that step only moves to local confirmation.
                    if (currentMode == MODE_CHANGE_PWD) {
                        val loadingString = LocaleController.getString("Checking", R.string.Checking)
                        showProgressDialog(
                            loadingString,
                            1,
                            LocaleController.getString("Cancel", R.string.Cancel),
                            true
                        )
                    } else if (currentMode == MODE_SET_PWD) {
                        val loadingString = LocaleController.getString("Checking", R.string.Checking)
                        showProgressDialog(
                            loadingString,
                            0,
                            LocaleController.getString("Cancel", R.string.Cancel),
                            false
                        )
                    } else if (currentMode == MODE_CONFIRM_PWD) {
                        val loadingString = LocaleController.getString("Loading", R.string.Loading)
                        showProgressDialog(
                            loadingString,
                            1,
                            LocaleController.getString("Cancel", R.string.Cancel),
                            true
                        )
                    }

                    // Holder shared with the exchange callback below, which needs the private key
                    // to derive the shared key and aesPwd.
                    val keyPair = Ref.ObjectRef<KeyPair?>()
                    try {
                        // A fresh key pair is generated on every six-digit entry, so each exchange
                        // uses new keys.
                        keyPair.element = Utilities.generateKeyPair()
                        if (keyPair.element == null) {
                            FileLog.w("Wallet-> generate pubkey error 01")
                            progressDialog?.dismiss()
                            return
                        }
                    }
                    catch (e: Exception) {
                        FileLog.w("Wallet-> generate pubkey error 02$e")
                        e.printStackTrace()
                    }
                    // getEncoded(true) gives the compressed EC point encoding, which is then sent
                    // as hex.
                    val publicKeyBytes = (keyPair.element?.public as BCECPublicKey).q.getEncoded(true)
                    val publicKeyString = Utilities.bytesToHex(publicKeyBytes)
                    publicKeyHex = publicKeyString
                    // Waits on a background thread until PasswordInput reports that input is
                    // complete, then moves to the UI thread to act on the digits.
                    Thread {
                        // 等待密码输入框就绪
                        while (passwordInput != null && !passwordInput!!.isInputComplete()) {

                        }
                        AndroidUtilities.runOnUiThread {
                            // Length is checked again because the field may have been cleared
                            // while the thread was waiting.
                            if (passwordInput != null && passwordInput!!.length() == 6) {
                                if (currentMode == MODE_CHANGE_PWD) {
                                    // The old PIN is copied before passwordInput.clear() below,
                                    // which runs before the asynchronous exchange answers.
                                    rawPassword = passwordInput!!.text.toString()
                                    passwordHash = rawPassword
                                    walletRequestManager.requestPublicKey(publicKeyHex) {
                                        AndroidUtilities.runOnUiThread {
                                            val response = it[0] as ExchgPubKey
                                            if (response.errno == "ERR_OK") {
                                                FileLog.p("wallet--exchange pubkey success")
                                                publicKeyId = response.data.pubkeyid
                                                val publicKey = response.data.publickey
                                                // The shared secret is computed from the local
                                                // private key and the server's public key.
                                                keyBytes = Utilities.computeSharedKey(
                                                    keyPair.element?.private,
                                                    publicKey
                                                )
                                                // The server key replaces the client key in
                                                // publicKeyHex before getAesPwdKey uses it.
                                                publicKeyHex = publicKey
                                                aesPwd = Utilities.getAesPwdKey(
                                                    rawPassword,
                                                    publicKeyHex,
                                                    keyPair.element
                                                )
                                                if (aesPwd == "") {
                                                    Toast.makeText(
                                                        parentActivity,
                                                        "aesCbcEncryptFailed",
                                                        Toast.LENGTH_SHORT
                                                    ).show()
                                                    return@runOnUiThread
                                                }

                                                // Sends the old-password check with the fresh aesPwd
                                                // and publicKeyId; the id is tracked so that the
                                                // dialog or onFragmentDestroy can cancel it.
                                                requestId = requestCheckUpdatePwd()
                                                pendingRequestIds.add(requestId)

                                            } else {
                                                // A failed exchange ends the step and shows the raw
                                                // errno in a long toast.
                                                progressDialog?.dismiss()
                                                Toast.makeText(
                                                    parentActivity,
                                                    response.errno,
                                                    Toast.LENGTH_LONG
                                                ).show()
                                            }
                                        }
                                    }
                                    // Clears the field right away so the user can enter the new
                                    // password once the check succeeds.
                                    passwordInput?.clear()
                                } else if (currentMode == MODE_SET_PWD) {
                                    // Set mode dismisses the dialog at once, because this step
                                    // needs no server call.
                                    progressDialog?.dismiss()
                                    // Example: old password 123456 and new 123456 → SamePwd dialog
                                    // with an OK button, field cleared, mode stays set, so the
                                    // user enters another password.
                                    if (passwordHash == passwordInput?.text.toString()) {
                                        val loadingString =
                                            LocaleController.getString("SamePwd", R.string.SamePwd)
                                        val okTxt = LocaleController.getString("OK", R.string.OK)
                                        showProgressDialog(loadingString, 0,okTxt,true)
                                        passwordInput?.clear()
                                        return@runOnUiThread
                                    } else {
                                        showNextStep()
                                    }
                                } else {
                                    // Confirm mode, and any other mode, goes to showNextStep; the
                                    // confirm step compares the two entries there.
                                    showNextStep()
                                }

                            }
                        }
                    }.start()
                }
            }

        })


        if (isNoSecretPay) {
            actionBar.setTitle(LocaleController.getString("openNosecretPay", R.string.openNosecretPay))
            titleView?.visibility = View.GONE

            val verifyPwdTip1 = fragmentView!!.findViewById<TextView>(R.id.verifyPwdTip1)
            verifyPwdTip1?.visibility = View.VISIBLE
            verifyPwdTip1?.text = LocaleController.getString("verifyPwd", R.string.verifyPwd)
            verifyPwdTip1?.setTextColor(Theme.getColor("key_day323232_nightffffff"))
            val verifyPwdTip2 = fragmentView!!.findViewById<TextView>(R.id.verifyPwdTip2)
            verifyPwdTip2.text = nosecretAmount
            verifyPwdTip2?.visibility = View.VISIBLE
            verifyPwdTip2?.setTextColor(Theme.getColor("key_dayb2b2b2_nightffffff"))
            val params = passwordInput!!.layoutParams as LinearLayout.LayoutParams
            params.topMargin = AndroidUtilities.dp(11f)
            passwordInput!!.layoutParams = params


        }
        passwordLayout = fragmentView!!.findViewById(R.id.passwordLayout)

        emailLayout = fragmentView!!.findViewById(R.id.emailLayout)
        emailInput = fragmentView!!.findViewById(R.id.emailInput)
        verifyCodeInput = fragmentView!!.findViewById(R.id.inputVertifyCode)
        getCodeView = fragmentView!!.findViewById(R.id.getCode)
        codeContainer = fragmentView!!.findViewById(R.id.codeContainer)
        doneButton = fragmentView!!.findViewById(R.id.doneButton)
        doneButton?.setBackgroundResource(if (Theme.isCurrentThemeDark()) R.drawable.wallet_btn_bg_selector_night else R.drawable.wallet_btn_bg_selector)
        emailRemarkView = fragmentView!!.findViewById(R.id.infoAboutEmail)

        // 设置文本
        getCodeView!!.text = LocaleController.getString("SentCode", R.string.SentCode)
        emailInput?.hint = LocaleController.getString("EnterValidEmail", R.string.EnterValidEmail)
        doneButton?.text = LocaleController.getString("ConfirmBind", R.string.ConfirmBind)
        verifyCodeInput!!.hint = LocaleController.getString("EnterVertifyCode", R.string.EnterVertifyCode)
        verifyCodeInput!!.setHintTextColor(Theme.getColor("dialogTextHint"))
        verifyCodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Recomputed on each edit of the code field. The button is enabled only when the
                // code has exactly six characters and the email field is non-empty.
                doneButton?.isEnabled =
                    (verifyCodeInput!!.length() == 6 && emailInput!!.text.isNotEmpty())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        codeContainer!!.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        emailInput!!.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))

        emailInput!!.setTextColor(Theme.getColor("key_walletSettingText"))
        verifyCodeInput!!.setTextColor(Theme.getColor("key_walletSettingText"))

        emailRemarkView!!.text = LocaleController.getString("EmailRemark", R.string.EmailRemark)
        emailRemarkView!!.setTextColor(Theme.getColor("key_walletSettingTextHint"))

        // onEmailSubmitClick checks the same conditions again before it sends anything.
        doneButton!!.setOnClickListener { v -> onEmailSubmitClick(v) }
        // The prompt depends on the starting mode. Verification of the current password uses a
        // different text in the email flow than in a plain change.
        if (currentMode == MODE_CHANGE_PWD) {
            if (isChangeEmailFlow) {

                titleView!!.text = LocaleController.getString("VertifyPwd", R.string.VertifyPwd)
            } else {

                titleView!!.text = LocaleController.getString("VertifyOldPwd", R.string.VertifyOldPwd)
            }
            descriptionView?.visibility = if (isNoSecretPay) View.GONE else View.VISIBLE
        } else if (currentMode == MODE_SET_PWD) {
            titleView!!.text = LocaleController.getString("SetPwd", R.string.SetPwd)
            descriptionView!!.visibility = View.VISIBLE
        } else if (currentMode == MODE_SET_EMAIL) {
            // Set-email mode hides the password layout from the start.
            showEmailMode()
        }

        // Shows the keyboard after a 500 ms delay.
        AndroidUtilities.runOnUiThread({ showKeyboard() }, 500)
        return fragmentView
    }

    // 辅助方法：获取标题文本
    private fun getTitleText(): String {
        if (currentMode == MODE_CHANGE_PWD) {
            return if (isChangeEmailFlow) {
                LocaleController.getString("SetEmail", R.string.SetEmail)
            } else {
                LocaleController.getString("ChangePwd", R.string.ChangePwd)
            }
        } else if (currentMode == MODE_SET_EMAIL) {
            return LocaleController.getString("SetEmail", R.string.SetEmail)
        } else {
            return LocaleController.getString("SetPwd", R.string.SetPwd)
        }
    }

    // 显示邮箱输入模式
    private fun showEmailMode() {

        actionBar.setTitle(LocaleController.getString("SetEmail", R.string.SetEmail))
        emailLayout!!.visibility = View.VISIBLE
        passwordLayout!!.visibility = View.GONE
        emailInput!!.requestFocus()

        getCodeView!!.setOnClickListener { v -> onGetCodeClick(v) }
    }


    /**
     * Empty input does nothing. Text that fails isValidEmail shows an error and sends no request.
     */
    private fun onGetCodeClick(view: View) {
        if (emailInput!!.text.length > 0) {
            val email = emailInput!!.text.toString()
            if (AndroidUtilities.isValidEmail(email)) {
                val loadingString = LocaleController.getString("Loading", R.string.Loading)
                showProgressDialog(
                    loadingString,
                    1,
                    LocaleController.getString("Cancel", R.string.Cancel),
                    true
                )
                requestEmailCode(email)
            } else {
                showErrorMessage(LocaleController.getString("InvalidEmail", R.string.InvalidEmail))
            }
        }
    }



    /**
     * type is passed straight to AlertDialog2. The dialog ignores back presses and outside
     * touches, so only its button or code can close it.
     */
    private fun showProgressDialog(message: String, type: Int, cancelText: String, cancellable: Boolean) {
        progressDialog?.dismiss()
        progressDialog = AlertDialog2(parentActivity, type)
        progressDialog?.setMessage(message)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
        if (cancellable) {
            progressDialog?.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText) { dialog, which ->
                if (requestId != 0 && cancelText == LocaleController.getString("Cancel", R.string.Cancel)) {
                    connectionsManager.cancelRequest(requestId, true)
                }
                progressDialog?.dismiss()
            }
        }
        progressDialog?.show()
    }

    /**
     * Dispatches wallet results by notification id. The set, request-failed and reset branches act
     * only when errorCode is 0; the check, email-code and change branches always act.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        var errorCode: Int? = 0
        // errorCode comes from args[1] only when there are more than two args, otherwise it stays
        // 0. A non-Int there becomes null, which fails every == 0 check, e.g. args ("x", 5, 2) →
        // errorCode 5, and the gated branches are skipped.
        if (args.size > 2) {
            errorCode = args[1] as? Int
        }

        if (id == NotificationCenter.walletSetPwdFailed) {
            // 设置密码失败
            if (errorCode == 0) {
                val message = args[0] as String
                loadingView.visibility = View.GONE
                progressDialog?.dismiss()
                // Returns to the starting mode, and updateTitleForMode restores its title, so the
                // whole entry restarts.
                currentMode = initialMode
                passwordInput?.clear()
                updateTitleForMode()
                showErrorMessage(WalletErrors.getWalletErrorTips(message))
            }
        } else if (id == NotificationCenter.walletSetPwdSuccess) {
            // 设置密码成功
            if (errorCode == 0) {
                // payPasswordSet is posted before any dialog, so observers learn of the new
                // password whatever the user picks next.
                notificationCenter.postNotificationName(NotificationCenter.payPasswordSet)
                progressDialog?.dismiss()
                loadingView.visibility = View.GONE

                // Without a bound email the user is offered email setup; otherwise the screen
                // closes.
                if (!userConfig.emailBound) {
                    val builder = AlertDialog2.AlertDialogBuilder(parentActivity)

                    // The helper gets the builder and the title and message keys, and its result
                    // labels the negative button.
                    val cancelText = DialogTextHelper.resolveText("AppName", R.string.AppName, builder, "PayEmailHint", R.string.PayEmailHint, "cancel", R.string.cancel)
                    builder.setNegativeButton(cancelText) { dialog, which ->
                        onBindLaterClick(
                            dialog,
                            which
                        )
                    }

                    builder.setPositiveButton(LocaleController.getString("SetUpPayEmail", R.string.SetUpPayEmail)) { dialog, which ->
                        onSetupEmailClick(
                            dialog,
                            which
                        )
                    }

                    showDialog(builder.create())
                } else {
                    finishFragment()
                }
            }
        } else if (id == NotificationCenter.walletPwdRequestFailed) {
            if (errorCode == 0) {
                // args[2] carries a separate network error. Code 2 is handled as a wrong old
                // password: the mode returns to change so the old password can be entered again.
                val walletNetworkError = args[2] as? Int
                if (walletNetworkError == 2) {
                    currentMode = MODE_CHANGE_PWD
                    titleView?.text = "请输入旧的支付密码"
                    passwordInput?.clear()
                    val toast =
                        Toast.makeText(
                            parentActivity,
                            "旧密码错误,请重新输入",
                            Toast.LENGTH_SHORT
                        )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                } else {
                    currentMode = initialMode
                    passwordInput?.clear()
                    val toast =
                        Toast.makeText(
                            parentActivity,
                            WalletErrors.getErrorCodeTips(
                                walletNetworkError ?: -100
                            ), Toast.LENGTH_SHORT
                        )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
                loadingView.visibility = View.GONE
                progressDialog?.dismiss()
            }
        } else if (id == NotificationCenter.walletResetPwdFailed) {
            // 重置密码失败
            if (errorCode == 0) {
                val message = args[0] as String
                loadingView.visibility = View.GONE
                progressDialog?.dismiss()
                showErrorMessage(WalletErrors.getWalletErrorTips(message))

                // A reset failure shows its message and then also closes the screen.
                finishFragment()
            }
        } else if (id == NotificationCenter.walletResetPwdSuccess) {
            // 重置密码成功
            if (errorCode == 0) {
                BulletinHelper.showTip("wallet_reset_pwd_success", R.string.wallet_reset_pwd_success, parentActivity, 0)
                progressDialog?.dismiss()
                loadingView.visibility = View.GONE
                finishFragment()


            }
        } else if (id == NotificationCenter.walletCheckPwdSuccess) {
            // 校验密码正确
            progressDialog?.dismiss()
            // Only ERR_OK acts; any other errno in a success notification just dismisses the
            // dialog.
            val checkCodeResponse = args[0] as CheckCodeResponse
            if (checkCodeResponse.errno == "ERR_OK") {
                // The token is kept for the request (head 2204888006) that sends the new password
                // once it is confirmed.
                emailToken = checkCodeResponse.token

                // For no-secret pay the screen closes first, then walletNoSecretPwdVerified
                // carries the verified raw password.
                if (isNoSecretPay) {
                    finishFragment()
                    notificationCenter.postNotificationName(NotificationCenter.walletNoSecretPwdVerified, rawPassword)
                }
                else {
                    // In change mode this moves to setting the new password or to email entry.
                    showNextStep()
                }

            }
        } else if (id == NotificationCenter.walletCheckPwdFailed) {
            // 校验密码失败
            progressDialog?.dismiss()
            val checkCodeResponse = args[0] as CheckCodeResponse
            if (checkCodeResponse.errno == "ERR_WRONG_PASSWORD") {
                val wrongPasswordHint =
                    LocaleController.getString("WrongPwd", R.string.WrongPwd)

                // WrongPwd is formatted with remain, the attempts the response reports.
                showRetryAlert(String.format(wrongPasswordHint, checkCodeResponse.remain), LocaleController.getString("RetryLater", R.string.RetryLater), { dialog, which ->
                    onWrongPwdRetryClick(
                        dialog,
                        which
                    )
                }, LocaleController.getString("ForgotPassword", R.string.ForgotPassword), { dialog, which ->
                    onWrongPwdForgotClick(
                        dialog,
                        which
                    )
                })
            } else if (checkCodeResponse.errno == "ERR_ACCOUNT_LOCKED") {
                // Both locked branches show the same text, with remain and freezetime, and their
                // handlers behave alike: retry dismisses the alert and forgot opens
                // PaymentCodeVerifyFragment.
                if (initialMode == MODE_CHANGE_PWD && isFromSend) {
                    val securityLockedIntro =
                        LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint)

                    showRetryAlert(String.format(securityLockedIntro, checkCodeResponse.remain, checkCodeResponse.freezetime), LocaleController.getString("RetryLater", R.string.RetryLater), { dialog, which ->
                        onFreezeRetryClick(
                            dialog,
                            which
                        )
                    }, LocaleController.getString("ForgotPassword", R.string.ForgotPassword), { dialog, which ->
                        onFreezeForgotClick(
                            dialog,
                            which
                        )
                    })
                } else {
                    val securityLockedIntro =
                        LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint)

                    showRetryAlert(String.format(securityLockedIntro, checkCodeResponse.remain, checkCodeResponse.freezetime), LocaleController.getString("RetryLater", R.string.RetryLater), { dialog, which ->
                        onLockedRetryClick(
                            dialog,
                            which
                        )
                    }, LocaleController.getString("ForgotPassword", R.string.ForgotPassword), { dialog, which ->
                        onLockedForgotClick(
                            dialog,
                            which
                        )
                    })
                }
            } else {
                // Any other errno shows its mapped tip, and the mode is left as it is.
                showErrorMessage(WalletErrors.getWalletErrorTips(checkCodeResponse.errno))
            }
        } else if (id == NotificationCenter.walletGetEmailCodeSuccess) {

            progressDialog?.dismiss()
            val response = args[0] as EmailResponse


            // The resend countdown is started in the requestEmailCode callback, not here.
            val successToast = Toast.makeText(
                parentActivity,
                LocaleController.getString("GetSuccessful", R.string.GetSuccessful),
                Toast.LENGTH_SHORT
            )
            successToast.setGravity(Gravity.CENTER, 0, 0)
            successToast.show()
        } else if (id == NotificationCenter.walletGetEmailCodeFailed) {

            progressDialog?.dismiss()
            val errorMessage = args[0] as String
            showErrorMessage(WalletErrors.getWalletErrorTips(errorMessage))
        } else if (id == NotificationCenter.walletChangePwdSuccess || id == NotificationCenter.walletBindEmailSuccess) {
            progressDialog?.dismiss()
            showSuccessAlert(LocaleController.getString("changePwdSuccess", R.string.changePwdSuccess)) { dialog -> onChangePwdSuccess(dialog) }
        } else if (id == NotificationCenter.walletChangePwdFailed || id == NotificationCenter.walletBindEmailFailed) {
            val errorReason = args[0] as String
            progressDialog?.dismiss()
            showSuccessAlert(WalletErrors.getWalletErrorTips(errorReason)) { dialog -> onPwdErrorDismiss(dialog) }
        }
    }

    /**
     * Advances currentMode one step at a time: change → set (or email), set → confirm, confirm →
     * server request or back to set on mismatch. Called from the PIN listener and from a
     * successful password check.
     */
    fun showNextStep() {
                if (currentMode == MODE_CHANGE_PWD) {
                    if (isChangeEmailFlow) {
                        showEmailMode()
                    } else {
                        // 设置新密码
                        currentMode = MODE_SET_PWD
                    }
                    // Runs in the email branch too, where showEmailMode has already hidden the
                    // password layout.
                    titleView!!.text = LocaleController.getString("SetPwd", R.string.SetPwd)
                    descriptionView!!.visibility = View.VISIBLE
                    passwordInput?.clear()

                } else if (currentMode == MODE_SET_PWD) {
                    // 记录第一次输入的密码

                    firstPassword = passwordInput!!.text.toString()
                    // 更新标题，提示重新输入
                    titleView!!.text = LocaleController.getString("PleaseReEnterPassword", R.string.PleaseReEnterPassword)
                    // 切换到确认密码模式
                    currentMode = MODE_CONFIRM_PWD
                    // 清空输入框
                    passwordInput?.clear()
                } else if (currentMode == MODE_CONFIRM_PWD) {
                    // 确认密码输入完成

                    // 检查两次密码是否一致
                    if (firstPassword == passwordInput!!.text.toString()) {
                        // 两次密码一致，隐藏键盘
                        AndroidUtilities.hideSoftKeyboard(passwordInput)
                        // The local publicKeyHex shadows the field, so this exchange does not
                        // change the field's value.
                        val keyPair = Ref.ObjectRef<KeyPair?>()
                        val publicKeyHex = Ref.ObjectRef<String>()
                        try {
                            keyPair.element = Utilities.generateKeyPair()
                            if (keyPair.element == null) {
                                FileLog.w("Wallet-> generate pubkey error 01")
                                progressDialog?.dismiss()
                                return
                            }
                        }
                        catch (e: Exception) {
                            FileLog.w("Wallet-> generate pubkey error 02$e")
                            e.printStackTrace()
                        }
                        val publicKeyBytes = (keyPair.element?.public as BCECPublicKey).q.getEncoded(true)
                        val publicKeyString = Utilities.bytesToHex(publicKeyBytes)
                        publicKeyHex.element = publicKeyString

                        // The exchange answers asynchronously; all later work runs in its callback
                        // on the UI thread.
                        walletRequestManager.requestPublicKey(publicKeyHex.element!!) {
                            AndroidUtilities.runOnUiThread {
                                val response = it[0] as ExchgPubKey
                                if (response.errno == "ERR_OK") {
                                    FileLog.p("wallet--exchange pubkey success")
                                    publicKeyId = response.data.pubkeyid
                                    publicKeyHex.element = response.data.publickey
                                    // The password is taken from the input when the callback runs.
                                    rawPassword = passwordInput!!.text.toString()
                                    aesPwd = Utilities.getAesPwdKey(
                                        rawPassword,
                                        publicKeyHex.element,
                                        keyPair.element
                                    )
                                    if (aesPwd == "") {
                                        Toast.makeText(
                                            parentActivity,
                                            "aesCbcEncryptFailed",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        return@runOnUiThread
                                    }

                                    // The request depends on how the screen was opened. Set mode
                                    // without a captcha sets a first password, and set mode with a
                                    // captcha changes it using the captcha and email. Change mode
                                    // sends the new password only once a token from the password
                                    // check exists. Any other combination sends nothing.
                                    val request = BankTypes.WalletRequest()
                                    // Only set and change starting modes lead to a request; a
                                    // screen opened in confirm or email mode sends nothing here.
                                    if (initialMode == MODE_SET_PWD) {
                                        if (captcha.isEmpty()) {
                                            request.setRequestType(3177503579L)
                                            requestId = walletRequestManager.sendRequest(request,
                                                Gson().toJson(
                                                    ModelReq.SetPwdRequest(connectionsManager.getAccountId(), aesPwd, publicKeyId)
                                                )
                                            )
                                        } else {
                                            request.setRequestType(1611069616L)
                                            requestId = walletRequestManager.sendRequest(request,
                                                Gson().toJson(
                                                    ModelReq.ChangePwdRequest(connectionsManager.getAccountId(), captcha, aesPwd, publicKeyId, 2, email)
                                                )
                                            )
                                        }

                                    } else if (initialMode == MODE_CHANGE_PWD && emailToken.isNotEmpty()) {
                                        request.setRequestType(2204888006L)
                                        requestId = walletRequestManager.sendRequest(request,
                                            Gson().toJson(
                                                ModelReq.BindEmailRequest(connectionsManager.getAccountId(), emailToken, aesPwd, publicKeyId)
                                            )
                                        )
                                    }
                                    // The id is tracked whichever branch ran above.
                                    pendingRequestIds.add(requestId)
                                } else {
                                    // Logs errno and des, dismisses the dialog and shows the
                                    // mapped tip, leaving the mode at confirm.
                                    FileLog.w("wallet-req exchangePublicKey failed-- " + response.errno + " " + response.des)
                                    progressDialog?.dismiss()
                                    showErrorMessage(WalletErrors.getWalletErrorTips(response.errno))

                                }
                            }

                        }
                    } else {
                        // 两次密码不一致，显示错误
                        // 震动提示
                        (parentActivity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
                        // 抖动动画
                        AndroidUtilities.shakeView(passwordInput, 2.0f, 0)
                        val toast =
                            Toast.makeText(
                                parentActivity,
                                LocaleController.getString("PasswordDoNotMatch", R.string.PasswordDoNotMatch),
                                Toast.LENGTH_LONG
                            )
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()

                        // 清空输入框并重置状态
                        titleView!!.text = LocaleController.getString("SetPwd", R.string.SetPwd)
                        passwordInput?.clear()
                        progressDialog?.dismiss()
                        currentMode = MODE_SET_PWD
                    }

                } else if (currentMode == MODE_SET_EMAIL) {
                    // 直接显示邮箱输入
                    showEmailMode()
                }

    }

    /**
     * Builds the old-password check from the account id, aesPwd and publicKeyId, so a key exchange
     * must have filled them first. Returns the request id from sendRequest.
     */
    private fun requestCheckUpdatePwd(): Int {
        val request = RequestKeys.requestType(886373698L)
        val json = Gson().toJson(
            CheckUpdatePwdRequest(connectionsManager.getAccountId(), aesPwd, publicKeyId),
            CheckUpdatePwdRequest::class.java
        )
        return walletRequestManager.sendRequest(request, json)
    }

    private fun onCancelClick(view: View) {
        finishFragment()
    }

    private fun onTouchConsume(view: View, event: MotionEvent): Boolean {
        return true // 消耗触摸事件
    }

    /**
     * The length > 0 check on the code is implied by the exact check for six; the email only has
     * to be non-empty, not valid.
     */
    private fun onEmailSubmitClick(view: View) {
        if (emailInput!!.text.length > 0 && verifyCodeInput!!.text.length > 0 && verifyCodeInput!!.text.length == 6) {
            val email = emailInput?.text.toString()
            val code = verifyCodeInput?.text.toString()
            sendSetEmail(email, code)
        }
    }

    private fun showKeyboard() {
        AndroidUtilities.showSoftKeyboard(passwordInput)
    }

    // 弹窗的回调函数
    private fun onBindLaterClick(dialog: DialogInterface, which: Int) {
        finishFragment()
    }

    /**
     * Opens a new instance of this screen in set-email mode.
     */
    private fun onSetupEmailClick(dialog: DialogInterface, which: Int) {
        // 处理设置邮箱的操作
        val args = Bundle()
        args.putInt("type", MODE_SET_EMAIL)
        presentFragment(WalletPasswordActivity(args), true)
    }

    /**
     * Assumes currentAlertDialog is the retry alert that is showing; it throws if it is null.
     */
    private fun onWrongPwdRetryClick(dialog: DialogInterface, which: Int) {
        // 处理密码错误后重试的操作
        currentAlertDialog!!.dismiss()
    }

    /**
     * Forgot-password from any of the three alerts leads to PaymentCodeVerifyFragment.
     */
    private fun onWrongPwdForgotClick(dialog: DialogInterface, which: Int) {
        presentFragment(PaymentCodeVerifyFragment(), true)
    }

    private fun onFreezeRetryClick(dialog: DialogInterface, which: Int) {
        currentAlertDialog!!.dismiss()
    }

    private fun onFreezeForgotClick(dialog: DialogInterface, which: Int) {
        presentFragment(PaymentCodeVerifyFragment(), true)
    }

    private fun onLockedRetryClick(dialog: DialogInterface, which: Int) {
        currentAlertDialog!!.dismiss()
    }

    private fun onLockedForgotClick(dialog: DialogInterface, which: Int) {
        presentFragment(PaymentCodeVerifyFragment(), true)
    }


    private fun onChangePwdSuccess(dialog: DialogInterface) {
        finishFragment()
    }

    private fun onPwdErrorDismiss(dialog: DialogInterface) {
        finishFragment()
    }

    /**
     * Asks for an email code with the "getcode" action. Only ERR_OK starts the resend countdown,
     * so failures leave the button clickable.
     */
    private fun requestEmailCode(email: String) {
        val json = Gson().toJson(ModelReq.GetEmailCodeRequest(connectionsManager.getAccountId(),
            "getcode", email, 1),
            ModelReq.GetEmailCodeRequest::class.java)
        walletRequestManager.requestPayment(1, json) {
            AndroidUtilities.runOnUiThread {
                progressDialog?.dismiss()
                val response = it[0] as EmailResponse?
                if (response?.errno == "ERR_OK") {
                    startCountdown()
                } else if (response?.errno == "ERR_FREEZE_TIME") {
                    val tips = LocaleController.getString("FreezedEmail", R.string.FreezedEmail)
                    showErrorMessage(String.format(tips, response!!.remain, response.freezetime))
                } else {
                    // A null response gives a null errno to getWalletErrorTips.
                    showErrorMessage(WalletErrors.getWalletErrorTips(response?.errno))
                }
            }
        }
    }

    /**
     * Hashes the normalized UTF-8 password with SHA-256 followed by the bytes of "PCPAY": update
     * adds the password and digest adds the suffix and finishes. The hash is then AES-CBC
     * encrypted and returned as hex.
     */
    private fun computePasswordHash(): String {
        var bytes = Utilities.normalizeBytes(rawPassword.toByteArray(Charsets.UTF_8))
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(bytes)
            bytes = digest.digest("PCPAY".toByteArray(Charsets.UTF_8))
        }
        catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            FileLog.w("RPM-> SHA256 error")
        }
        val iv = ByteArray(16)
        val key = ByteArray(16)
        val sharedKey = keyBytes
        if (sharedKey != null) {
            // With a 32-byte shared key, bytes 0–15 become the IV and bytes 16–31 the AES key. A
            // key shorter than 16 bytes makes arraycopy throw.
            System.arraycopy(sharedKey, 0, iv, 0, 16)
            System.arraycopy(sharedKey, sharedKey.size - 16, key, 0, 16)
        }
        val encryptedData = Utilities.aesCbcEncrypt(bytes, iv, key)
        return Utilities.bytesToHex(encryptedData)
    }


    /**
     * Submits email and code with the "setemail" action while a cancellable progress dialog shows.
     */
    private fun sendSetEmail(email: String, code: String) {
        val loadingString = LocaleController.getString("Loading", R.string.Loading)
        showProgressDialog(
            loadingString,
            1,
            LocaleController.getString("Cancel", R.string.Cancel),
            true
        )
        val request = Gson().toJson(EmailRequest(connectionsManager.getAccountId(),
            "setemail",
            email,
            null,
            0,
            code,
            null,
            0), EmailRequest::class.java)
        walletRequestManager.requestPayment(1, request) { it ->
            AndroidUtilities.runOnUiThread {
                progressDialog?.dismiss()
                val emailResponse = it[0] as EmailResponse?
                if (emailResponse?.errno == "ERR_OK") {
                    // The wallet state and emailBound are updated only when the user dismisses the
                    // success alert, not when the response arrives.
                    showSuccessAlert(LocaleController.getString("wallet_set_pwd_success", R.string.wallet_set_pwd_success)) { dialog ->
                        wallet.email_state = email
                        wallet.password_state = 1
                        userConfig.emailBound = true
                        // Both notifications are posted before the screen closes, so observers see
                        // the new email state.
                        notificationCenter.postNotificationName(NotificationCenter.walletSetPwdSuccess)
                        notificationCenter.postNotificationName(NotificationCenter.walletInfoUpdated) // 更新钱包信息
                        finishFragment()
                    }
                } else if (emailResponse?.errno == "ERR_VERIFY_CODE_WRONG") {
                    // A wrong code reports the remaining attempts; the inputs are kept, so the
                    // user can correct them.
                    showErrorMessage(String.format(LocaleController.getString("WrongVeitifyCode", R.string.WrongVeitifyCode), emailResponse!!.remain)) // 提示错误
                } else if (emailResponse?.errno == "ERR_FREEZE_TIME") {
                    val tips = LocaleController.getString("FreezedEmail", R.string.FreezedEmail)
                    showErrorMessage(String.format(tips, emailResponse!!.remain, emailResponse.freezetime))
                } else {
                    showErrorMessage(WalletErrors.getWalletErrorTips(emailResponse?.errno))
                }
            }
        }

    }

    // 根据模式更新标题
    private fun updateTitleForMode() {
        if (initialMode == MODE_CONFIRM_PWD) {
            titleView?.text = "请再次输入"
        } else if (initialMode == MODE_SET_PWD) {
            titleView?.text = "设置支付密码"
        } else if (initialMode == MODE_CHANGE_PWD) {
            titleView?.text = "请输入旧的支付密码"
        }

    }

    /**
     * Ticks every 1000 ms starting at once. Because of post-decrement, time=60 shows "59 s" first,
     * then counts down to "0 s", and on the 61st tick the timer is cancelled and resend is enabled
     * again.
     */
    private fun startCountdown() {
        var time = 60
        var timer: Timer? = Timer()
        countdownTimer = timer
        val task = object : TimerTask() {
            override fun run() {
                try {
                    // Each tick posts to the UI thread, where time is decremented, so the count
                    // and the view are changed on one thread.
                    AndroidUtilities.runOnUiThread {
                        if (time-- <= 0) {
                            if (timer != null) {
                                timer!!.cancel()
                                timer = null
                            }
                            getCodeView!!.text = LocaleController.getString(
                                "resendVcode",
                                R.string.resendVcode
                            )
                            // Clickability comes back only when the countdown ends, which keeps a
                            // new code request from being made while it runs.
                            getCodeView!!.isClickable = true
                            getCodeView!!.setTextColor(Theme.getColor("dialogButton"))
                        }
                        else {
                            getCodeView!!.isClickable = false
                            getCodeView!!.setTextColor(Theme.getColor("dialogTextHint"))
                            getCodeView!!.text = String.format("%d s", time)
                        }
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        timer!!.schedule(task, 0, 1000)
    }

    /**
     * Mode values compared against "type" and passed in Bundles; MODE_SET_EMAIL is what
     * onSetupEmailClick sends.
     */
    companion object {

        private const val MODE_SET_PWD = 0

        private const val MODE_CONFIRM_PWD = 1

        private const val MODE_CHANGE_PWD = 2

        private const val MODE_SET_EMAIL = 3

        /**
         * Another name for the value 1, the same as MODE_CONFIRM_PWD.
         */
        private const val MODE_RESERVED = MODE_CONFIRM_PWD
    }

}

/*
 * Drives a multi-step sign-in and sign-up screen for one account, showing one of seven stacked
 * step views at a time and sliding between them with switchStep. Input from the step views goes to
 * request builders, which send auth requests through the ConnectionsManager. Every reply is moved
 * to the UI thread by an on*Callback method and routed by a handle*Result method. Those handlers
 * either advance the step, open a captcha screen or show an error dialog. Shared fields carry the
 * contact, the code hashes and the entered codes from one request to the next. A successful
 * authorization is held in pendingRequest until the user presses start, and finishLogin then
 * installs the user and leaves.
 */
package org.normebex.ui.tatologin

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.View
import android.widget.FrameLayout
import x260ky.m720gs.a2m0t.wz00h.R
import com.google.gson.Gson
import java.util.Date
import org.normebex.logstatistic.StatisticLogger
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BuildVars
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.SessionTracker
import org.normebex.messenger.UserConfig
import org.normebex.messenger.Utilities
import org.normebex.messenger.VerifyData
import org.normebex.messenger.config.AppConfigs2
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TlRpcApi
import org.normebex.ui.ActionBar.ActionBarView.ActionBarMenuListener
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.CountrySelectFragment
import org.normebex.ui.ImageVerifyActivity
import org.normebex.ui.LaunchActivity
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.components.BaseFrameLayout
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.ptactivities.InnerBrowseActivity
import org.normebex.ui.ptactivities.MainActivity_V2
import org.normebex.ui.registeverify.RegisterVerifyFragment

/**
 * The account number is copied into currentAccount in init, so every controller and connection
 * call made here targets that account. When skipWelcome is true, the view starts on the login tab,
 * and both back navigation and finishLogin behave differently.
 */
class TatoLoginFragment(
    private val accountNum: Int,
    val skipWelcome: Boolean = false,
) : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Each step number is also the index of its view in the list built in createView, and
     * getStepView maps it back to that view. Changing a value means keeping both places in line.
     */
    companion object {
        private const val STEP_WELCOME = 0
        private const val STEP_LOGIN_TAB = 1
        private const val STEP_OTP_CODE = 2
        private const val STEP_PROFILE = 3
        private const val STEP_SUCCESS = 4
        private const val STEP_PASSWORD = 5
        private const val STEP_RECOVERY_CODE = 6

        // Entry points for the captcha callbacks, which live outside this class.
        fun bridgeHandleCaptcha(fragment: TatoLoginFragment, res: TlRpcApi.PT_auth_sentCodeCaptcha, isEmail: Boolean, forSignIn: Boolean) = fragment.handleCaptchaType(res, isEmail, forSignIn)
        /**
         * Each bridge forwards straight to the private member of the given fragment, without
         * touching any of its state itself.
         */
        fun bridgeSendEmailCode(fragment: TatoLoginFragment, email: String, forSignIn: Boolean, token: String, answer: String) = fragment.sendEmailLoginCode(email, forSignIn, token, answer)
        fun bridgeSendPhoneCode(fragment: TatoLoginFragment, phone: String, code: String, token: String, answer: String) = fragment.sendPhoneLoginCode(phone, code, token, answer)
        /**
         * This bridge lets outside code run the same slide animation and step bookkeeping as
         * internal navigation.
         */
        fun bridgeSwitchStep(fragment: TatoLoginFragment, step: Int, reverse: Boolean) = fragment.switchStep(step, reverse)
    }

    init {
        currentAccount = accountNum
    }

    private lateinit var welcomeView: WelcomeView
    internal lateinit var loginTabView: TatoLoginTabView
    internal lateinit var otpCodeView: OtpCodeView2
    internal lateinit var profileView: TatoProfileView
    private lateinit var successView: TatoSuccessView
    internal lateinit var passwordView: PasswordView
    internal lateinit var recoveryCodeView: OtpCodeView

    /**
     * Holds one of the STEP_ constants, and switchStep is the only writer after createView sets
     * the starting step.
     */
    private var currentStep = STEP_WELCOME
    /**
     * This is set from the password settings reply, and requestPasswordRecovery checks it before
     * it asks the server for a recovery code.
     */
    private var hasRecovery = false
    /**
     * The value 0 selects the email flow and 1 selects the phone flow; submitOtp, submitName and
     * requestLogin ignore any other value. Sending an email code sets 0, and only a successful
     * phone code reply sets 1.
     */
    private var loginMode = 0
    private var phoneRegistered = false
    private var forSignIn = false
    /**
     * Holds the authorization reply between onAuthorized and the start button on the success step,
     * and finishLogin consumes it.
     */
    private var pendingRequest: TLRPC.AuthorizationResponse? = null
    private var pendingFlag: Any? = null
    private var progressDialog: AlertDialog2? = null
    /**
     * Holds the open web captcha sheet, so a second captcha reply can reuse that sheet and a
     * successful code reply can close it.
     */
    private var captchaSheet: InnerBrowseActivity? = null
    /**
     * The server-supplied salt for the two-step password, which submitPassword puts on both sides
     * of the password bytes before hashing.
     */
    private var passwordSalt = ByteArray(0)

    internal var email = ""
    internal var phoneNumber = ""
    /**
     * Used as the dialing prefix whenever a phone number arrives without a leading plus, and
     * replaced by the country picker.
     */
    internal var countryCode = "86"
    /**
     * Both code hashes are set from the phone_code_hash of a sent-code reply. The email flow keeps
     * it in emailCodeHash and the phone flow in phoneCodeHash.
     */
    private var phoneCodeHash = ""
    private var emailCodeHash = ""
    /**
     * Each entered code is kept so the sign-up request can send it again together with the names
     * collected on the profile step.
     */
    private var emailCode = ""
    private var phoneCode = ""

    override fun onFragmentCreate(): Boolean = true

    override fun isLightStatusBar(): Boolean = true

    override fun hasOwnBackground(): Boolean = true

    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK for request 1 posts the oauth failure text.
        if (requestCode == 1 && resultCode != Activity.RESULT_OK) {
            getNotificationCenter().postNotificationName(
                NotificationCenter.dialogsNeedReload,
                -1,
                LocaleController.getString("oauthFailure", R.string.oauthFailure),
            )
        }
    }

    /**
     * Back navigation retraces the forward path: OTP and password return to the login tab, profile
     * returns to OTP and recovery returns to password. On the success step, back does nothing. The
     * method returns false in every case.
     */
    override fun onBackPressed(): Boolean {
        when (currentStep) {
            STEP_WELCOME -> {
                finishFragment()
            }
            STEP_LOGIN_TAB -> {
                if (skipWelcome) {
                    finishFragment()
                } else {
                    switchStep(STEP_WELCOME, true)
                }
            }
            STEP_OTP_CODE -> {
                switchStep(STEP_LOGIN_TAB, true)
            }
            STEP_PASSWORD -> {
                switchStep(STEP_LOGIN_TAB, true)
            }
            STEP_PROFILE -> {
                switchStep(STEP_OTP_CODE, true)
            }
            STEP_RECOVERY_CODE -> {
                switchStep(STEP_PASSWORD, true)
            }
            STEP_SUCCESS -> {
                return false
            }
        }
        return false
    }

    /**
     * Stops the countdowns of both code views and closes any open progress dialog. It also drops
     * the reference to the captcha sheet.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        otpCodeView.cancelTimers()
        recoveryCodeView.cancelTimers()
        progressDialog?.dismiss()
        captchaSheet = null
    }

    /**
     * The starting step is set again each time the view is built: the login tab when skipWelcome
     * is set, otherwise the welcome step. Only the welcome step hides the action bar, fits system
     * windows and pads by the status bar height, in the same way switchStep does later.
     */
    override fun createView(context: Context): View {
        swipeBackEnabled = false
        currentStep = if (skipWelcome) STEP_LOGIN_TAB else STEP_WELCOME
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setBackgroundColor(Color.WHITE)
        actionBar.setAllowTitleUpdates(true)
        actionBar.setVisibility(if (currentStep == STEP_WELCOME) View.GONE else View.VISIBLE)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) onBackPressed()
            }
        })

        val frameLayout = FrameLayout(context)
        frameLayout.setBackgroundColor(Color.WHITE)
        frameLayout.setFitsSystemWindows(currentStep == STEP_WELCOME)
        fragmentView = frameLayout

        welcomeView = WelcomeView(context)

        loginTabView = TatoLoginTabView(context)
        loginTabView.setCode(countryCode)

        otpCodeView = OtpCodeView2(context)
        profileView = TatoProfileView(context)
        successView = TatoSuccessView(context)
        passwordView = PasswordView(context)
        recoveryCodeView = OtpCodeView(context)

        // The list index equals the step number.
        for ((index, child) in listOf<BaseFrameLayout>(welcomeView, loginTabView, otpCodeView, profileView, successView, passwordView, recoveryCodeView).withIndex()) {
            frameLayout.addView(child, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, 8388659))
            child.setVisibility(if (index == currentStep) View.VISIBLE else View.GONE)
        }

        // This matches the padding switchStep applies, so the first step looks the same as it
        // would after a slide to it.
        frameLayout.setPadding(0, if (currentStep == STEP_WELCOME) AndroidUtilities.statusBarHeight else 0, 0, 0)
        setupViews()
        applyFullscreenWindow()
        return frameLayout
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {}

    override fun onResume() {
        super.onResume()
        getConnectionsManager().setFlag(false, false)
        applyFullscreenWindow()
    }

    override fun onVisibilityChanged(isVisible: Boolean, inPreview: Boolean) {
        if (isVisible) applyFullscreenWindow()
    }

    /**
     * Sets a light status bar right away and again 200 ms later on the UI thread. The delayed pass
     * reads the activity again and returns early if the fragment no longer has one.
     */
    private fun applyFullscreenWindow() {
        val parentActivity = getParentActivity()
        val window = parentActivity?.getWindow() ?: return
        AndroidUtilities.setLightStatusBar(window, true, true)
        AndroidUtilities.runOnUIThread({ applyWindowFlags() }, 200L)
    }

    private fun applyWindowFlags() {
        val window = getParentActivity()?.getWindow() ?: return
        AndroidUtilities.setLightStatusBar(window, true, true)
    }

    /**
     * Connects each step view's callbacks to the request builders, so the views themselves never
     * send anything.
     */
    private fun setupViews() {
        welcomeView.startAction = { switchStep(STEP_LOGIN_TAB, false) }
        // Typing an email starts a fresh email code request with forSignIn false and no captcha
        // data.
        loginTabView.onCodeChanged = { email -> sendEmailLoginCode(email, false, "", "") }
        // The phone number and prefix are stored before sending, so requestLogin and the captcha
        // screens can later rebuild the same full number.
        loginTabView.onPhoneChanged = { phone, code ->
            phoneNumber = phone
            countryCode = code
            sendPhoneLoginCode(phone, code, "", "")
        }
        loginTabView.onBack = { placeholderHook() }
        loginTabView.onUrlClick = { url ->
            val bundle = Bundle()
            bundle.putBoolean("hideTitle", true)
            bundle.putString("url", url)
            val innerBrowseActivity = InnerBrowseActivity(bundle)
            innerBrowseActivity.setCurrentAccount(currentAccount)
            presentFragment(innerBrowseActivity)
        }
        // Opens the country picker. A chosen entry replaces countryCode, falling back to "86" when
        // the entry has none, and updates the tab's country display.
        loginTabView.onNext = {
            val countrySelectFragment = CountrySelectFragment(true)
            countrySelectFragment.setSelectionListener { info ->
                countryCode = info.countryCode ?: "86"
                loginTabView.setCountry(countryCode, info.name ?: "", info.shortName ?: "")
            }
            countrySelectFragment.setCurrentAccount(currentAccount)
            presentFragment(countrySelectFragment)
        }
        // Resending goes through requestLogin, which picks the email or phone path from loginMode.
        otpCodeView.onResendClick = { requestLogin() }
        otpCodeView.onNotReceivedClick = {
            val title = LocaleController.getString("EmailVerificationTitle", R.string.EmailVerificationTitle)
            val message = LocaleController.getString("TatoUnReceivedEmailHint", R.string.TatoUnReceivedEmailHint)
            showErrorDialog(title, message)
        }
        otpCodeView.onCodeEntered = { code -> submitOtp(code) }
        profileView.submitListener = { firstName, lastName -> submitName(firstName, lastName) }
        successView.onStartClick = { finishLogin() }
        passwordView.onPasswordSubmit = { password -> submitPassword(password) }
        passwordView.onForgotClick = { requestPasswordRecovery() }
        recoveryCodeView.codeCompleteListener = { code -> verifyRecoveryCode(code) }
        recoveryCodeView.resendListener = { requestPasswordRecovery() }
        // Only shows an explanation dialog; the empty confirm lambda means confirming has no other
        // effect.
        recoveryCodeView.cannotAccessListener = {
            showErrorDialog(
                LocaleController.getString("RestorePasswordNoEmailTitle", R.string.RestorePasswordNoEmailTitle),
                LocaleController.getString("RestoreEmailTroubleText", R.string.RestoreEmailTroubleText),
            ) {}
        }
    }

    /**
     * Does nothing when the fragment has no parent activity, so a reply that arrives after
     * detaching shows no dialog.
     */
    private fun showErrorDialog(title: String, message: String, onConfirm: (() -> Unit)? = null) {
        val activity = getParentActivity() ?: return
        TatoAlertDialog(activity, title, message, onConfirm = onConfirm).show()
    }

    /**
     * This is the same request submitEmailCode sends with blank names, now with the profile names
     * and the stored emailCode. handleSignUpResponse handles the reply.
     */
    private fun registerWithEmail(firstName: String, lastName: String) {
        val sendEmailCodeVerifier = TlRpcApi.SendEmailCodeRequest()
        sendEmailCodeVerifier.email = email
        sendEmailCodeVerifier.email_code_hash = emailCodeHash
        sendEmailCodeVerifier.email_code = emailCode
        sendEmailCodeVerifier.first_name = firstName
        sendEmailCodeVerifier.last_name = lastName
        getConnectionsManager().sendRequest(sendEmailCodeVerifier, { remoteObject, rpcError ->
            onEmailSignUpResult(remoteObject, rpcError)
        }, 10)
    }

    /**
     * The profile step is reached after the server reports that names are missing (email) or that
     * the number is unoccupied (phone), so loginMode decides which sign-up request carries the
     * names.
     */
    private fun submitName(firstName: String, lastName: String) {
        showProgress()
        if (loginMode == 0) {
            registerWithEmail(firstName, lastName)
        } else if (loginMode == 1) {
            registerWithPhone(firstName, lastName)
        }
    }

    private fun registerWithPhone(firstName: String, lastName: String) {
        val tLRPCAuthVerifier = TLRPC.SignUp()
        tLRPCAuthVerifier.phone_number = phoneNumber
        tLRPCAuthVerifier.phone_code_hash = phoneCodeHash
        tLRPCAuthVerifier.phone_code = phoneCode
        tLRPCAuthVerifier.first_name = firstName
        tLRPCAuthVerifier.last_name = lastName
        getConnectionsManager().sendRequest(tLRPCAuthVerifier, { remoteObject, rpcError ->
            onPhoneSignUpResult(remoteObject, rpcError)
        }, 10)
    }

    /**
     * The password is never sent as is: the SHA-256 of the salted bytes becomes password_hash, and
     * a reply of PASSWORD_HASH_INVALID means the password was wrong.
     */
    private fun submitPassword(password: String) {
        showProgress()
        val bytes = password.toByteArray(Charsets.UTF_8)
        // salt + password + salt
        val saltedPassword = ByteArray((passwordSalt.size * 2) + bytes.size)
        System.arraycopy(passwordSalt, 0, saltedPassword, 0, passwordSalt.size)
        System.arraycopy(bytes, 0, saltedPassword, passwordSalt.size, bytes.size)
        System.arraycopy(passwordSalt, 0, saltedPassword, saltedPassword.size - passwordSalt.size, passwordSalt.size)
        val request = TLRPC.CheckPassword()
        request.password_hash = Utilities.computeSHA256(saltedPassword, 0, saltedPassword.size)
        getConnectionsManager().sendRequest(request, { remoteObject, rpcError ->
            onPasswordCheckCallback(request, remoteObject, rpcError)
        }, 10)
    }

    /**
     * In sign-in mode, the code is checked with EmailSignIn. Otherwise the code is sent with blank
     * names, and the reply either authorizes or asks for names through FIRSTNAME_LASTNAME_EMPTY.
     */
    private fun submitEmailCode(verificationCode: String) {
        emailCode = verificationCode
        if (forSignIn) {
            submitEmailVerification(verificationCode)
            return
        }
        showProgress()
        val sendEmailCodeVerifier = TlRpcApi.SendEmailCodeRequest()
        sendEmailCodeVerifier.email = email
        sendEmailCodeVerifier.email_code_hash = emailCodeHash
        sendEmailCodeVerifier.email_code = verificationCode
        sendEmailCodeVerifier.first_name = ""
        sendEmailCodeVerifier.last_name = ""
        getConnectionsManager().sendRequest(sendEmailCodeVerifier, { remoteObject, rpcError ->
            onEmailLoginCodeResult(remoteObject, rpcError)
        }, 10)
    }

    private fun submitEmailVerification(code: String) {
        showProgress()
        val verifyEmail = TlRpcApi.EmailSignIn()
        verifyEmail.email = email
        verifyEmail.email_code_hash = emailCodeHash
        verifyEmail.email_code = code
        getConnectionsManager().sendRequest(verifyEmail, { response, error ->
            onEmailVerifyCallback(response, error)
        }, 10)
    }

    /**
     * Routes the code from the OTP view by loginMode: 0 goes to the email path and 1 goes to the
     * phone path.
     */
    private fun submitOtp(code: String) {
        when (loginMode) {
            0 -> submitEmailCode(code)
            1 -> submitPhoneCode(code)
        }
    }

    /**
     * The code is stored before sending, because a PHONE_NUMBER_UNOCCUPIED reply leads to the
     * profile step, and registerWithPhone sends it again there.
     */
    private fun submitPhoneCode(code: String) {
        phoneCode = code
        showProgress()
        val tLRPCAuthVerifier = TLRPC.SignIn()
        tLRPCAuthVerifier.phone_number = phoneNumber
        tLRPCAuthVerifier.phone_code = code
        tLRPCAuthVerifier.phone_code_hash = phoneCodeHash
        getConnectionsManager().sendRequest(tLRPCAuthVerifier, { remoteObject, rpcError ->
            onPhoneCodeCallback(tLRPCAuthVerifier, remoteObject, rpcError)
        }, 10)
    }

    /**
     * Without a recovery method on record, only a dialog is shown and no request is sent.
     * Otherwise the reply moves to the recovery code step.
     */
    private fun requestPasswordRecovery() {
        if (!hasRecovery) {
            showErrorDialog(
                LocaleController.getString("AppName", R.string.AppName),
                LocaleController.getString("TwoStepVerificationNoRecovery", R.string.TwoStepVerificationNoRecovery),
            )
            return
        }
        showProgress()
        val tLRPCAuthProvider = TLRPC.RequestPasswordRecovery()
        getConnectionsManager().sendRequest(tLRPCAuthProvider, { remoteObject, rpcError ->
            onRecoveryCodeCallback(tLRPCAuthProvider, remoteObject, rpcError)
        }, 10)
    }

    /**
     * A correct recovery code authorizes directly, and the reply goes through the same
     * onAuthorized path as a password.
     */
    private fun verifyRecoveryCode(code: String) {
        showProgress()
        val recoverPassword = TLRPC.RecoverPassword()
        recoverPassword.code = code
        getConnectionsManager().sendRequest(recoverPassword, { remoteObject, rpcError ->
            onRecoveryEmailCallback(remoteObject, rpcError)
        }, 10)
    }

    private fun showBannedUntil(time: String) {
        try {
            val currentTime = getConnectionsManager().getServerTime()
            val str = String.format(LocaleController.getString("loginUnbannedTime", R.string.loginUnbannedTime), LocaleController.getInstance().formatter.formatDate(Date((time.toLong() * 1000) + currentTime)))
            val notificationCenter = getNotificationCenter()
            notificationCenter.postNotificationName(NotificationCenter.dialogsNeedReload, -1, AlertsCreator.getBannedMessage(this, "", str))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asked for after any SESSION_PASSWORD_NEEDED reply, and the salt, hint and recovery flag it
     * returns set up the password step.
     */
    private fun requestTwoStepPassword() {
        showProgress()
        val tLRPCAuthProvider = TLRPC.GetPassword()
        getConnectionsManager().sendRequest(tLRPCAuthProvider, { remoteObject, rpcError ->
            onPasswordInfoCallback(tLRPCAuthProvider, remoteObject, rpcError)
        }, 10)
    }

    /**
     * Sends a code again for the current contact. The email branch shows no progress dialog and
     * only restarts the resend timer on success. The phone branch goes through the full
     * sendPhoneLoginCode path.
     */
    private fun requestLogin() {
        if (loginMode == 0) {
            val loginVerifier = TlRpcApi.RequestEmailCode()
            loginVerifier.api_hash = BuildVars.APP_HASH
            loginVerifier.api_id = BuildVars.APP_ID
            loginVerifier.email = email
            loginVerifier.for_sign_in = forSignIn
            getConnectionsManager().sendRequest(loginVerifier, { remoteObject, rpcError ->
                onLoginCodeCallback(remoteObject, rpcError)
            }, 27)
        } else if (loginMode == 1) {
            // phoneNumber holds the full number, so the prefix is removed here and
            // sendPhoneLoginCode adds it back. For example, "+4912345" with code "49" becomes
            // "12345" and then "+4912345" again.
            val strReplace = phoneNumber.replace("+" + countryCode, "")
            sendPhoneLoginCode(strReplace, countryCode, "", "")
        }
    }

    /**
     * Switching to email clears the phone hash, the number and any earlier email code, so later
     * sign-up requests cannot mix data from both flows.
     */
    private fun sendEmailLoginCode(email: String, forSignIn: Boolean, captchaToken: String, captchaAnswer: String) {
        this.email = email
        loginMode = 0
        phoneCodeHash = ""
        phoneNumber = ""
        emailCode = ""
        showProgress()
        val loginVerifier = TlRpcApi.RequestEmailCode()
        loginVerifier.api_hash = BuildVars.APP_HASH
        loginVerifier.api_id = BuildVars.APP_ID
        loginVerifier.email = email
        loginVerifier.for_sign_in = forSignIn
        // Captcha data is attached only when both the token and the answer are non-empty, so a
        // first attempt sends the plain request.
        if (captchaToken.isNotEmpty() && captchaAnswer.isNotEmpty()) {
            loginVerifier.captcha_token = captchaToken
            val tLRPCAuthSigner = TLRPC.CaptchaData()
            tLRPCAuthSigner.data = captchaAnswer
            loginVerifier.captcha_answer = tLRPCAuthSigner
        }
        getConnectionsManager().sendRequest(loginVerifier, { remoteObject, rpcError ->
            onEmailLoginCallback(email, captchaToken, captchaAnswer, forSignIn, remoteObject, rpcError)
        }, 27)
    }

    /**
     * Builds the full number, checks other local accounts for the same number and sends the code
     * request. The reply goes to handlePhoneLoginResult along with the built number.
     */
    private fun sendPhoneLoginCode(num: String, code: String, captchaToken: String, data: String) {
        var num2 = num
        // A number without a leading plus gets the plus and the prefix added, and spaces are
        // removed. For example, code "1" with "555 0100" gives "+15550100". A number that already
        // has a plus is used unchanged, spaces included.
        if (!num.startsWith("+")) {
            num2 = "+$code$num".replace(" ", "")
        }
        // The check against signed-in accounts runs only on a first attempt inside LaunchActivity.
        // A match opens the already-logged-in dialog and sends nothing.
        if (captchaToken.isEmpty() && getParentActivity() is LaunchActivity) {
            for (i in UserConfig.getActivatedAccountsSubset()) {
                val currentUser = UserConfig.getInstance(i).getCurrentUser()
                if (currentUser != null && PhoneNumberUtils.compare(num2, currentUser.phone)) {
                    showAlreadyLoggedIn(i)
                    return
                }
            }
        }
        showProgress()
        // A first attempt cancels every pending request on this account. A captcha retry skips
        // this, so requests already in flight are kept.
        if (captchaToken.isEmpty()) {
            ConnectionsManager.getInstance(currentAccount).cancelAll()
        }
        val loginVerifier = TlRpcApi.SendPhoneCode()
        loginVerifier.api_hash = BuildVars.APP_HASH
        loginVerifier.api_id = BuildVars.APP_ID
        loginVerifier.allow_flashcall = false
        loginVerifier.sign_up = false
        loginVerifier.phone_number = num2
        if (captchaToken.isNotEmpty() && data.isNotEmpty()) {
            loginVerifier.captcha_token = captchaToken
            val tLRPCAuthSigner = TLRPC.CaptchaData()
            tLRPCAuthSigner.data = data
            loginVerifier.captcha_answer = tLRPCAuthSigner
        }
        getConnectionsManager().sendRequest(loginVerifier, { remoteObject, rpcError ->
            onPhoneLoginCallback(num2, loginVerifier, remoteObject, rpcError)
        }, 27)
    }

    private fun loginWithToken(token: String, firstName: String, lastName: String) {
        showProgress()
        val loginVerifier = TlRpcApi.TokenLogin()
        loginVerifier.token = token
        loginVerifier.firstName = firstName
        loginVerifier.lastName = lastName
        getConnectionsManager().sendRequest(loginVerifier, { remoteObject, rpcError ->
            onTokenLoginCallback(remoteObject, rpcError)
        }, 10)
    }

    /**
     * The dialog is created once and reused, so repeated calls show the same instance. Without a
     * parent activity, nothing is shown.
     */
    private fun showProgress() {
        val activity = getParentActivity() ?: return
        if (progressDialog == null) {
            progressDialog = AlertDialog2.AlertDialogBuilder(activity, 3).create()
        }
        progressDialog?.show()
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
    }

    /**
     * If the returned user already belongs to a local account slot, the user is offered a switch
     * and nothing is stored. Otherwise the reply is kept, and the success step shows the user.
     */
    private fun onAuthorized(res: TLRPC.AuthorizationResponse, forceSwitch: Boolean) {
        val user = res.user
        val idx = findLoggedAccount(user)
        if (idx >= 0) {
            showAlreadyLoggedIn(idx)
            return
        }
        pendingRequest = res
        successView.showUser(res.user)
        switchStep(STEP_SUCCESS, false)
    }

    /**
     * Checks account slots 0 to 4 in order and returns the first slot whose user id matches, or -1
     * when none does.
     */
    private fun findLoggedAccount(user: TLRPC.User): Int {
        for (i in 0 until 5) {
            if (UserConfig.getInstance(i).getId() == user.id) {
                return i
            }
        }
        return -1
    }

    /**
     * Installs the held authorization as the current user of this account and then leaves the
     * login screen.
     */
    private fun finishLogin() {
        val req = pendingRequest ?: return
        // Clearing the field first makes a second tap on start return early instead of running the
        // setup twice.
        pendingRequest = null
        clearPreferences()
        AndroidUtilities.clearCaches()
        // The activation flag is read before clearConfig resets it, so the account switch can be
        // told whether the client was already active.
        val wasActivated = getUserConfig().isClientActivated()
        // The account's state is reset and its config is cleared before the new user is set and
        // saved, so nothing from a previous session stays.
        getConnectionsManager().resetState(req.user.id)
        getUserConfig().clearConfig()
        getMessagesController().cleanup()
        getUserConfig().setCurrentUser(req.user)
        getUserConfig().setClientActivated(true)
        getUserConfig().saveConfig(true)
        getMessagesController().putUser(req.user, false)
        getMessagesController().setConfirmed(true)
        getMessagesController().loadDialogs(0, 100, false)
        getMomentsController().start()
        getMessagesController().notifyUserSessionChanged(currentAccount, SessionTracker.getInstance().getSessionId())
        getMessagesController().onLogin(req)
        val parentActivity = getParentActivity()
        // When opened with skipWelcome from LaunchActivity, the activity switches to this account.
        // Otherwise the main screen replaces this fragment, and the global userLoggedIn
        // notification is posted.
        if (skipWelcome && parentActivity is LaunchActivity) {
            parentActivity.switchToAccount(currentAccount, true, wasActivated)
        } else {
            val mainActivityV2 = MainActivity_V2()
            mainActivityV2.setCurrentAccount(currentAccount)
            StatisticLogger.log(currentAccount, true)
            presentFragmentAndRemove(mainActivityV2)
            getGlobalNotificationCenter().postNotificationName(NotificationCenter.userLoggedIn)
        }
    }

    private fun clearPreferences() {
        AppConfigs2.getInstance(currentAccount).clearAll()
    }

    /**
     * The confirm button switches to the matching account slot, and the cancel button closes this
     * fragment.
     */
    private fun showAlreadyLoggedIn(index: Int) {
        val activity = getParentActivity() ?: return
        TatoAlertDialog(activity, LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("AccountAlreadyLoggedIn", R.string.AccountAlreadyLoggedIn), LocaleController.getString("AccountSwitch", R.string.AccountSwitch), { switchAccount(index) }, LocaleController.getString("Cancel", R.string.Cancel), { finishFragment() }).show()
    }

    /**
     * Moving to the current step does nothing. Otherwise, the step, action bar, padding and
     * keyboard are updated at once, and then the outgoing and incoming views slide together for
     * 200 ms.
     */
    private fun switchStep(targetStep: Int, reverse: Boolean) {
        val step = currentStep
        if (step == targetStep) return
        val currentView = getStepView(step)
        val nextView = getStepView(targetStep)
        currentStep = targetStep
        // Every return to the login tab leaves email sign-in mode, so the next email code request
        // decides the mode again.
        if (targetStep == STEP_LOGIN_TAB) forSignIn = false
        if (targetStep == STEP_WELCOME || targetStep == STEP_SUCCESS) {
            AndroidUtilities.hideKeyboard(fragmentView)
        }
        val shouldShowActionBar = targetStep != STEP_WELCOME
        // The success step gets 0 as the back button image. The other steps get the back arrow.
        actionBar.setBackButtonImage(if (targetStep == STEP_SUCCESS) 0 else R.drawable.ic_ab_back)
        // Only the welcome step is full-bleed: it fits system windows and pads by the status bar
        // height. Every other step shows the action bar with no padding of its own.
        val statusHeight = if (shouldShowActionBar) 0 else AndroidUtilities.statusBarHeight
        fragmentView?.let { view ->
            if (view is FrameLayout) {
                view.setFitsSystemWindows(!shouldShowActionBar)
                view.setPadding(0, statusHeight, 0, 0)
            }
        }
        // After the padding: a shown bar keeps its band above the step, a hidden one gives it up.
        actionBar.setVisibility(if (shouldShowActionBar) View.VISIBLE else View.GONE)
        if (shouldShowActionBar) {
            val parentActivity = getParentActivity()
            if (parentActivity is LaunchActivity) parentActivity.hideStatusBar()
        }
        nextView.setVisibility(View.VISIBLE)
        // Forward moves bring the new view in from the right and push the old one out to the left;
        // reverse moves mirror this. With a width of 1080, forward runs the new view from 1080 to
        // 0 and the old one from 0 to -1080. The value 1080 is also the fallback when there is no
        // fragment view.
        val width = fragmentView?.measuredWidth?.toFloat() ?: 1080f
        val fromIn = if (reverse) -width else width
        val toIn = if (reverse) width else -width
        nextView.setTranslationX(fromIn)
        val currentAnimator = ObjectAnimator.ofFloat(currentView, "translationX", 0f, toIn)
        val nextAnimator = ObjectAnimator.ofFloat(nextView, "translationX", fromIn, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(currentAnimator, nextAnimator)
        animatorSet.setDuration(200L)
        // The listener receives the outgoing view, the target step and this fragment once the
        // slide ends.
        animatorSet.addListener(TabSwitchAnimationEnd(currentView, targetStep, this))
        animatorSet.start()
    }

    /**
     * Any number that is not a step falls back to the welcome view.
     */
    private fun getStepView(step: Int): View {
        return when (step) {
            STEP_WELCOME -> welcomeView
            STEP_LOGIN_TAB -> loginTabView
            STEP_OTP_CODE -> otpCodeView
            STEP_PROFILE -> profileView
            STEP_SUCCESS -> successView
            STEP_PASSWORD -> passwordView
            STEP_RECOVERY_CODE -> recoveryCodeView
            else -> welcomeView
        }
    }

    /**
     * The switch happens only inside LaunchActivity. In any other host activity, nothing happens.
     */
    private fun switchAccount(accountIndex: Int) {
        val activity = getParentActivity()
        if (activity is LaunchActivity) {
            activity.switchToAccount(accountIndex, true, false)
        }
    }

    /**
     * Opens RegisterVerifyFragment with the captcha token, its payload, its type and the contact
     * it belongs to.
     */
    private fun showCaptchaImage(tLRPCSentCodeType: TlRpcApi.PT_auth_sentCodeCaptcha, isPhone: Boolean, a: Boolean) {
        val bundle = Bundle()
        bundle.putString("captcha_token", tLRPCSentCodeType.captcha_token)
        bundle.putString("data", tLRPCSentCodeType.captcha_para?.data ?: "")
        bundle.putInt("captcha_type", tLRPCSentCodeType.captcha_type)
        putCaptchaAccount(bundle, isPhone)
        val registerVerifyFragment = RegisterVerifyFragment(bundle)
        registerVerifyFragment.setCurrentAccount(currentAccount)
        registerVerifyFragment.verifyListener = CodeSentWithAccountCallback(isPhone, this, a)
        presentFragment(registerVerifyFragment)
    }

    /**
     * Opens ImageVerifyActivity with the captcha token, payload and contact, but without the type.
     */
    private fun showCaptchaWidget(tLRPCSentCodeType: TlRpcApi.PT_auth_sentCodeCaptcha, isPhone: Boolean, a: Boolean) {
        val bundle = Bundle()
        bundle.putString("captcha_token", tLRPCSentCodeType.captcha_token)
        bundle.putString("data", tLRPCSentCodeType.captcha_para?.data ?: "")
        putCaptchaAccount(bundle, isPhone)
        val imageVerifyActivity = ImageVerifyActivity(bundle)
        imageVerifyActivity.setCurrentAccount(currentAccount)
        imageVerifyActivity.setListener(CodeAnswerCallback(isPhone, this, a))
        presentFragment(imageVerifyActivity)
    }

    /** The captcha screens send the code again themselves: login_type -2 by email, -1 by phone. */
    private fun putCaptchaAccount(bundle: Bundle, isEmail: Boolean) {
        // The contact is the stored email when the flag is true. Otherwise, it is the phone
        // number, with the prefix and a plus added when it has no plus, and spaces removed.
        bundle.putInt("login_type", if (isEmail) -2 else -1)
        val phone = if (phoneNumber.startsWith("+")) phoneNumber else "+$countryCode$phoneNumber".replace(" ", "")
        bundle.putString("account", if (isEmail) email else phone)
    }

    /**
     * The captcha payload is parsed as VerifyData JSON, and its href becomes the page url; a
     * missing payload gives a null result and an empty url.
     */
    private fun showCaptchaWeb(tLRPCSentCodeType: TlRpcApi.PT_auth_sentCodeCaptcha, isPhone: Boolean, a: Boolean) {
        val verifyData = Gson().fromJson(tLRPCSentCodeType.captcha_para?.data, VerifyData::class.java)
        val baseFragment = captchaSheet
        // While a captcha sheet is still open, the new captcha reply goes to that sheet, so a
        // second sheet is never stacked on top.
        if (baseFragment != null && !baseFragment.isFinishing()) {
            captchaSheet?.handleSentCode(tLRPCSentCodeType)
            return
        }
        val bundle = Bundle()
        bundle.putString("url", verifyData?.href ?: "")
        bundle.putString("title", LocaleController.getString("verifyactivity", R.string.verifyactivity))
        bundle.putBoolean("isGoogleVerify", true)
        bundle.putString("token", tLRPCSentCodeType.captcha_token)
        putCaptchaAccount(bundle, isPhone)
        val innerBrowseActivity = InnerBrowseActivity(bundle)
        captchaSheet = innerBrowseActivity
        innerBrowseActivity.setCurrentAccount(currentAccount)
        innerBrowseActivity.loginCallback = CodeAnswerCallback(isPhone, this, a)
        presentFragment(innerBrowseActivity)
    }

    private fun onContextAttached(context: Context) {
    }

    private fun placeholderHook() {
    }

    /**
     * Each on* callback has the same shape: it posts its handler to the UI thread, since request
     * callbacks are not assumed to run there.
     */
    private fun onEmailSignUpResult(remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handleSignUpResponse(rpcError, remoteObject) }
    }

    private fun onPhoneSignUpResult(remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handlePhoneSignUpResult(rpcError, remoteObject) }
    }

    private fun onPasswordCheckCallback(tLRPCAuthProvider: TLRPC.CheckPassword, remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handlePasswordResult(rpcError, remoteObject, tLRPCAuthProvider) }
    }

    private fun onRecoveryCodeCallback(tLRPCAuthProvider: TLRPC.RequestPasswordRecovery, remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handleRecoveryEmailResult(rpcError, remoteObject, tLRPCAuthProvider) }
    }

    private fun onRecoveryEmailCallback(remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handleRecoveryResult(rpcError, remoteObject) }
    }

    private fun onEmailVerifyCallback(remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handleEmailVerifyResult(rpcError, remoteObject) }
    }

    private fun onEmailLoginCodeResult(remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handleEmailCodeResult(rpcError, remoteObject) }
    }

    private fun onEmailLoginCallback(email: String, captchaToken: String, captchaAnswer: String, forSignIn: Boolean, remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handleEmailLoginResult(rpcError, remoteObject, email, captchaToken, captchaAnswer, forSignIn) }
    }

    private fun onLoginCodeCallback(remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handleLoginCodeResult(rpcError, remoteObject) }
    }

    private fun onPhoneLoginCallback(formattedNum: String, loginVerifier: TlRpcApi.SendPhoneCode, remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handlePhoneLoginResult(rpcError, remoteObject, formattedNum, loginVerifier) }
    }

    private fun onTokenLoginCallback(remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handleTokenLoginResult(rpcError, remoteObject) }
    }

    private fun onPasswordInfoCallback(tLRPCAuthProvider: TLRPC.GetPassword, remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handlePasswordInfoResult(rpcError, remoteObject, tLRPCAuthProvider) }
    }

    private fun onPhoneCodeCallback(tLRPCAuthVerifier: TLRPC.SignIn, remoteObject: TLObject?, rpcError: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread { handlePhoneCodeResult(rpcError, remoteObject, tLRPCAuthVerifier) }
    }

    /**
     * Every handle* method returns before dismissing the progress dialog if the fragment is
     * finishing. Otherwise the reply is handled normally.
     */
    private fun handleSignUpResponse(err: TLRPC.RpcError?, res: TLObject?) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.AuthorizationResponse) {
            onAuthorized(res, true)
        } else if (err != null) {
            showErrorDialog(
                LocaleController.getString("AppName", R.string.AppName), err.text
            )
        }
    }

    private fun handlePhoneSignUpResult(err: TLRPC.RpcError?, res: TLObject?) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.AuthorizationResponse) {
            onAuthorized(res, true)
        } else if (err != null) {
            showErrorDialog(
                LocaleController.getString("AppName", R.string.AppName), err.text
            )
        }
    }

    /**
     * A wrong password clears the field and shows a dialog. Any other error goes to
     * AlertsCreator.processError together with the request.
     */
    private fun handlePasswordResult(err: TLRPC.RpcError?, res: TLObject?, req: TLRPC.CheckPassword) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.AuthorizationResponse) {
            onAuthorized(res, false)
        } else if (err != null && "PASSWORD_HASH_INVALID" == err.text) {
            passwordView.clearPassword()
            showErrorDialog(
                LocaleController.getString("AppName", R.string.AppName),
                LocaleController.getString("TwoStepVerificationWrongPassword", R.string.TwoStepVerificationWrongPassword)
            )
        } else {
            AlertsCreator.processError(currentAccount, err, this, req)
        }
    }

    /**
     * Every error clears the entered recovery code. Invalid codes, flood waits and other errors
     * each get their own message.
     */
    private fun handleRecoveryResult(err: TLRPC.RpcError?, res: TLObject?) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.AuthorizationResponse) {
            onAuthorized(res, false)
        } else {
            // The check accepts any text that starts with CODE_INVALID, or exactly
            // PHONE_CODE_INVALID.
            if (err != null && (err.text.startsWith("CODE_INVALID") || err.text == "PHONE_CODE_INVALID")) {
                recoveryCodeView.clearCode()
                showErrorDialog(
                    LocaleController.getString("AppName", R.string.AppName),
                    LocaleController.getString("InvalidCode", R.string.InvalidCode)
                )
                return
            }
            if (err != null && err.text.startsWith("FLOOD_WAIT")) {
                recoveryCodeView.clearCode()
                // The wait comes from the number in the error text. Under 60 it is shown in
                // seconds, otherwise in whole minutes; for example, 150 shows as 2 minutes.
                val time = Utilities.parseInt(err.text)
                val timeString = if (time < 60) {
                    LocaleController.formatPluralString("Seconds", time)
                } else {
                    LocaleController.formatPluralString("Minutes", time / 60)
                }
                showErrorDialog(
                    LocaleController.getString("AppName", R.string.AppName),
                    LocaleController.formatString("FloodWaitTime", R.string.FloodWaitTime, timeString)
                )
                return
            }
            if (err != null) {
                recoveryCodeView.clearCode()
                showErrorDialog(
                    LocaleController.getString("AppName", R.string.AppName), err.text
                )
            }
        }
    }

    /**
     * A reply with an email pattern shows the recovery code step with a 60-second resend
     * countdown.
     */
    private fun handleRecoveryEmailResult(err: TLRPC.RpcError?, res: TLObject?, req: TLRPC.RequestPasswordRecovery) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.PasswordRecovery) {
            recoveryCodeView.showCodeSentTo(res.email_pattern, 60)
            switchStep(STEP_RECOVERY_CODE, false)
        } else {
            AlertsCreator.processError(currentAccount, err, this, req)
        }
    }

    /**
     * Handles the reply to EmailSignIn: an authorization signs in, an invalid code clears the
     * field, and a two-step account moves on to the password step.
     */
    private fun handleEmailVerifyResult(err: TLRPC.RpcError?, res: TLObject?) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.AuthorizationResponse) {
            onAuthorized(res, false)
        } else {
            if (err != null && err.text.contains("EMAIL_CODE_INVALID")) {
                otpCodeView.clearCode()
                showErrorDialog(
                    LocaleController.getString("EmailVerificationTitle", R.string.EmailVerificationTitle),
                    LocaleController.getString("EmailCodeInvalidMsg", R.string.EmailCodeInvalidMsg)
                )
                return
            }
            // When a password is needed, the entered code is left in place, and the password
            // settings are requested next.
            if (err != null && err.text.contains("SESSION_PASSWORD_NEEDED")) {
                requestTwoStepPassword()
                return
            }
            if (err != null) {
                otpCodeView.clearCode()
                showErrorDialog(
                    LocaleController.getString("AppName", R.string.AppName), err.text
                )
            }
        }
    }

    /**
     * Handles the code sent with blank names: an authorization signs in, missing names open the
     * profile step, and a password requirement moves to the password step.
     */
    private fun handleEmailCodeResult(err: TLRPC.RpcError?, res: TLObject?) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.AuthorizationResponse) {
            onAuthorized(res, false)
        } else if (err != null && err.text == "FIRSTNAME_LASTNAME_EMPTY") {
            switchStep(STEP_PROFILE, false)
        } else if (err != null && err.text.contains("SESSION_PASSWORD_NEEDED")) {
            // A known address with a two-step password signs in through the password step.
            requestTwoStepPassword()
        } else {
            if (err != null && err.text.contains("EMAIL_CODE_INVALID")) {
                otpCodeView.clearCode()
                showErrorDialog(
                    LocaleController.getString("EmailVerificationTitle", R.string.EmailVerificationTitle),
                    LocaleController.getString("EmailCodeInvalidMsg", R.string.EmailCodeInvalidMsg)
                )
                return
            }
            if (err != null) {
                otpCodeView.clearCode()
                showErrorDialog(
                    LocaleController.getString("AppName", R.string.AppName), err.text
                )
            }
        }
    }

    /**
     * On a sent-code reply, any open captcha sheet is closed first. A captcha reply is sent to the
     * email captcha path with the original forSignIn value.
     */
    private fun handleEmailLoginResult(err: TLRPC.RpcError?, res: TLObject?, email: String, captchaToken: String, captchaAnswer: String, forSignIn: Boolean) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.SentCodeResponse) {
            val sheet = captchaSheet
            if (sheet != null && !sheet.isFinishing()) {
                sheet.finishFragment()
            }
            val phoneCodeHash = res.phone_code_hash
            // An empty hash for an unregistered address sends the request again with forSignIn
            // false and the same captcha data. An empty hash for a registered address only
            // dismisses the progress dialog.
            if (phoneCodeHash == null || phoneCodeHash.isEmpty()) {
                if (!res.phone_registered) {
                    sendEmailLoginCode(email, false, captchaToken, captchaAnswer)
                }
            } else {
                this.forSignIn = forSignIn
                emailCodeHash = phoneCodeHash
                // The code length comes from the reply's type and defaults to 5 when the type is
                // missing. The OTP view is bound in mode 0 with a 60-second countdown.
                val length = if (res.type != null) res.type.length else 5
                otpCodeView.bind(this.email, 0, length, 60)
                switchStep(STEP_OTP_CODE, false)
            }
        } else if (err == null && res is TlRpcApi.PT_auth_sentCodeCaptcha) {
            handleCaptchaType(res, true, forSignIn)
        } else if (err != null) {
            AlertsCreator.showErrorAlert(null, err)
        }
    }

    /**
     * Only the hash is refreshed, and only if the reply carries one, and the resend timer
     * restarts. There is no progress dialog to dismiss here because requestLogin never shows one.
     */
    private fun handleLoginCodeResult(err: TLRPC.RpcError?, res: TLObject?) {
        if (isFinishing()) {
            return
        }
        if (err == null && res is TLRPC.SentCodeResponse) {
            emailCodeHash = res.phone_code_hash ?: emailCodeHash
            otpCodeView.startResendTimer(60)
        } else if (err == null && res is TlRpcApi.PT_auth_sentCodeCaptcha) {
            handleCaptchaType(res, true, forSignIn)
        } else if (err != null) {
            AlertsCreator.showErrorAlert(null, err)
        }
    }

    /**
     * loginMode becomes 1 only when a code was actually sent, so a failed phone attempt leaves an
     * earlier email flow unchanged.
     */
    private fun handlePhoneLoginResult(err: TLRPC.RpcError?, res: TLObject?, formattedNum: String, loginVerifier: TlRpcApi.SendPhoneCode) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.SentCodeResponse) {
            val sheet = captchaSheet
            if (sheet != null && !sheet.isFinishing()) {
                sheet.finishFragment()
            }
            // The full number replaces phoneNumber, so later sign-in, sign-up and resend requests
            // all use the prefixed form.
            phoneCodeHash = res.phone_code_hash ?: ""
            phoneRegistered = res.phone_registered
            phoneNumber = formattedNum
            val length = if (res.type != null) res.type.length else 5
            loginMode = 1
            otpCodeView.bind(formattedNum, 1, length, 60)
            switchStep(STEP_OTP_CODE, false)
        } else if (err == null && res is TlRpcApi.PT_auth_sentCodeCaptcha) {
            // Phone captchas always pass false for both flags, so the captcha screen gets the
            // phone number as its contact.
            handleCaptchaType(res, false, false)
        } else if (err != null) {
            AlertsCreator.processError(currentAccount, err, this, loginVerifier)
        }
    }

    private fun handleTokenLoginResult(err: TLRPC.RpcError?, res: TLObject?) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.AuthorizationResponse) {
            onAuthorized(res, true)
        } else if (err != null) {
            showErrorDialog(
                LocaleController.getString("AppName", R.string.AppName),
                LocaleController.getString("LoginFailed", R.string.LoginFailed)
            )
        }
    }

    /**
     * A missing salt becomes an empty array, and the password field is cleared before the step is
     * shown, so old input is not reused.
     */
    private fun handlePasswordInfoResult(err: TLRPC.RpcError?, res: TLObject?, req: TLRPC.GetPassword) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.PasswordSettingsBase) {
            passwordSalt = res.current_salt ?: ByteArray(0)
            hasRecovery = res.has_recovery
            passwordView.setPasswordHint(res.hint)
            passwordView.clearPassword()
            switchStep(STEP_PASSWORD, false)
        } else {
            AlertsCreator.processError(currentAccount, err, this, req)
        }
    }

    /**
     * The checks run in order, and each one matches on contains: unoccupied number, password
     * needed, invalid code, expired code, and then the generic error.
     */
    private fun handlePhoneCodeResult(err: TLRPC.RpcError?, res: TLObject?, req: TLRPC.SignIn) {
        if (isFinishing()) {
            return
        }
        dismissProgress()
        if (err == null && res is TLRPC.AuthorizationResponse) {
            onAuthorized(res, false)
        } else if (err != null && err.text.contains("PHONE_NUMBER_UNOCCUPIED")) {
            switchStep(STEP_PROFILE, false)
        } else if (err != null && err.text.contains("SESSION_PASSWORD_NEEDED")) {
            requestTwoStepPassword()
        } else if (err != null && err.text.contains("PHONE_CODE_INVALID")) {
            otpCodeView.clearCode()
            showErrorDialog(
                LocaleController.getString("AppName", R.string.AppName),
                LocaleController.getString("InvalidCode", R.string.InvalidCode)
            )
        } else if (err != null && err.text.contains("PHONE_CODE_EXPIRED")) {
            showErrorDialog(
                LocaleController.getString("AppName", R.string.AppName),
                LocaleController.getString("CodeExpired", R.string.CodeExpired)
            )
            switchStep(STEP_LOGIN_TAB, true)
        } else if (err != null) {
            AlertsCreator.processError(currentAccount, err, this, req)
        }
    }

    /**
     * Chooses the captcha screen by captcha_type: 1 opens the verify fragment, 2 opens the image
     * screen and 3 opens the web sheet. Any other type shows only the flood-wait message. The
     * error flag is passed to the show* method as isPhone, and putCaptchaAccount reads it as
     * isEmail. The email flow passes true.
     */
    private fun handleCaptchaType(err: TlRpcApi.PT_auth_sentCodeCaptcha, error: Boolean, autoSend: Boolean) {
        when (err.captcha_type) {
            1 -> showCaptchaImage(err, error, autoSend)
            2 -> showCaptchaWidget(err, error, autoSend)
            3 -> showCaptchaWeb(err, error, autoSend)
            else -> showErrorDialog(
                LocaleController.getString(R.string.AppName),
                LocaleController.getString(R.string.FloodWait)
            )
        }
    }
}

/*
 * Lets the user set a first login password, change an existing one, or, in the recovery mode, set
 * a new one using an account name, code and code hash taken from the fragment arguments.
 * onCreateView builds the action bar and three masked fields. Each onResume in the default mode
 * then fetches the account's password settings, whose hasLoginPassword flag decides whether the
 * old-password field and the forgot link show, and sets the title and the button label. Every text
 * change in any field re-checks lengths to enable the button, and pressing it runs the match and
 * letter-and-digit checks before a change or reset request, with a progress dialog spanning each
 * request.
 */
package org.normebex.ui

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.components.EditTextBoldCursor
import org.normebex.ui.components.dialog.LoadingDialog
import x260ky.m720gs.a2m0t.wz00h.R

class SetPasswordActivity @JvmOverloads constructor(
    accountNumber: Int = UserConfig.selectedAccount,
    type: Int = MODE_DEFAULT,
    arguments: Bundle = Bundle()
) : BaseFragment(accountNumber, arguments) {

    private var oldPasswordField: EditTextBoldCursor? = null
    private var passwordField: EditTextBoldCursor? = null
    private var confirmPasswordField: EditTextBoldCursor? = null

    private var nextButton: TextView? = null
    private var forgotPasswordView: TextView? = null

    private var progressDialog: LoadingDialog? = null

    private var passwordLayout: LinearLayout? = null
    private var showPasswordIcon: ImageView? = null

    /**
     * Comes from setAccount or from the bind-info load and is null until one of them runs, so
     * until then the screen behaves as if no login password exists.
     */
    private var account: TLRPC2.PasswordSettings? = null

    /**
     * accountName, verificationCode and codeHash are filled by readArguments, become empty strings
     * when their keys are absent, and are only sent by resetPasswordWithCode.
     */
    private var accountName: String = ""
    private var verificationCode: String = ""
    private var codeHash: String = ""

    private var passwordVisible = false

    /**
     * Filled by checkLoginPasswordThen only when a login password exists and passed as-is to
     * changeLoginPassword, so it stays null when setting a first password.
     */
    private var passwordInfo: TLRPC.PasswordSettingsBase? = null

    /**
     * Shared by all three fields. Android applies filters in order, so an insertion is first
     * capped to fit 20 characters and the result then goes through the character check.
     */
    private val inputFilters: Array<InputFilter> = arrayOf(
        InputFilter.LengthFilter(20),
        object : InputFilter {
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence {
                // The whole insertion is rejected rather than stripped of bad characters: pasting
                // "ab-1" inserts nothing because the hyphen makes the pattern fail, while "ab1"
                // goes through unchanged.
                if (source == null || !allowedCharsPattern.matches(source)) {
                    return ""
                }
                return source
            }
        }
    )

    val mode: Int = type

    /**
     * Declared after inputFilters but read only when filter runs, which happens after
     * construction, so it is initialised by then.
     */
    private val allowedCharsPattern = Regex("[A-Za-z0-9]*")

    /**
     * Runs once from onCreateView and again after the settings load, because whether the old
     * password is needed is only known once account is set. Focus and the keyboard go to whichever
     * field the user must fill first.
     */
    private fun updateInputMode() {
        if (isOldPasswordRequired()) {
            oldPasswordField?.visibility = View.VISIBLE
            forgotPasswordView?.visibility = View.VISIBLE
            passwordField?.setHint(LocaleController.getString("PleaseEnterNewPassword", R.string.PleaseEnterNewPassword))
            confirmPasswordField?.setHint(LocaleController.getString("PleaseEnterNewPasswordAgain", R.string.PleaseEnterNewPasswordAgain))
            oldPasswordField?.requestFocus()
            AndroidUtilities.showKeyboard(oldPasswordField)
        } else {
            oldPasswordField?.visibility = View.GONE
            forgotPasswordView?.visibility = View.GONE
            passwordField?.setHint(LocaleController.getString("YourPassword", R.string.YourPassword))
            confirmPasswordField?.setHint(LocaleController.getString("ConfirmPassword", R.string.ConfirmPassword))
            passwordField?.requestFocus()
            AndroidUtilities.showKeyboard(passwordField)
        }
    }

    /**
     * Reached only through the button, which updateNextButtonState enables once lengths are long
     * enough. Matching is checked first: "abcdefgh" typed in both fields passes it, then fails the
     * digit check and shows a toast instead of an alert.
     */
    private fun isPasswordValid(): Boolean {
        val first = passwordField?.text?.toString()
        val second = confirmPasswordField?.text?.toString()

        if (first != second) {
            showAlert(LocaleController.getString("InconsistentPasswords", R.string.InconsistentPasswords))
            return false
        }

        // The password must contain at least one letter and at least one digit
        val hasLetter = passwordField?.text?.let { Regex("[a-z,A-Z]+").containsMatchIn(it) } ?: false
        val hasDigit = passwordField?.text?.let { Regex("[0-9]+").containsMatchIn(it) } ?: false

        if (!hasLetter || !hasDigit) {
            getGlobalNotificationCenter().postNotificationName(
                NotificationCenter.showToast,
                -1,
                LocaleController.getString("InvalidPasswordPrompt", R.string.InvalidPasswordPrompt)
            )
            return false
        }
        return true
    }

    /**
     * Called from every onResume, so returning to this screen reloads the settings. Only the
     * default mode loads them, since recovery works from the arguments. The dialog shown here is
     * dismissed on every path through onAccountInfoLoaded.
     */
    private fun registerNotificationObserver() {
        if (mode != MODE_DEFAULT) {
            return
        }
        showDialog(progressDialog)
        getMessagesController().getBindInfo(classGuid) { args ->
            onAccountInfoLoaded(args)
        }
    }

    private fun openAccountInfo() {
        // 7 opens the bound e-mail, 2 the bound phone number
        val mode = if (!account?.email.isNullOrEmpty()) {
            7
        } else if (!getUserConfig().isPhoneBound()) {
            getGlobalNotificationCenter().postNotificationName(
                NotificationCenter.showToast,
                -1,
                LocaleController.getString("NoInfoAboutPhoneOrEmail", R.string.NoInfoAboutPhoneOrEmail)
            )
            return
        } else {
            2
        }
        val activity = AccountInfoActivity(mode)
        activity.setBindInfo(account)
        presentFragment(activity, true)
    }

    /**
     * With a login password, action runs inside the callback, so a dialog the caller shows stays
     * up until the check info arrives, and action runs before passwordInfo is stored. Without one,
     * action runs at once and passwordInfo is left untouched.
     */
    private fun checkLoginPasswordThen(action: () -> Unit) {
        if (account?.hasLoginPassword == true) {
            getMessagesController().loadPasswordCheckInfo(currentAccount) { response ->
                action()
                if (response != null && response.isNotEmpty()) {
                    val first = response[0]
                    if (first is TLRPC.PasswordSettingsBase) {
                        passwordInfo = first
                    }
                }
            }
        } else {
            action()
        }
    }

    private fun accountHasPassword(): Boolean {
        return account?.hasLoginPassword == true
    }

    /**
     * The title set here reflects account at creation time, and onAccountInfoLoaded sets it again
     * once settings arrive. A menu id of -1 closes the fragment.
     */
    private fun setupActionBar() {
        actionBar.getRightMenu()
        actionBar.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        if (accountHasPassword()) {
            actionBar.setTitle(LocaleController.getString("ChangePassword1", R.string.ChangePassword1))
        } else {
            actionBar.setTitle(LocaleController.getString("YourPassword", R.string.YourPassword))
        }
        actionBar.showBackButton()
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    /**
     * Must run before updateInputMode, which reads the field and view references assigned here.
     */
    private fun setupViews(context: Context) {
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_set_password, null)
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))

        val textColor = Theme.getColor("key_global_general_text_color")
        val hintColor = Theme.getColor("key_search_view_hint_text_color")

        // Old password field
        oldPasswordField = fragmentView.findViewById(R.id.etOldPwd)
        nextButton = fragmentView.findViewById(R.id.btnNext)

        passwordLayout = fragmentView.findViewById(R.id.llPwd)
        passwordLayout?.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), Theme.getColor("key_ffefeef3_ff1b1d1c"))
        passwordField = fragmentView.findViewById(R.id.etPwd)
        showPasswordIcon = fragmentView.findViewById(R.id.iv_show_pwd)
        confirmPasswordField = fragmentView.findViewById(R.id.etConfirm)

        val promptView: TextView = fragmentView.findViewById(R.id.tvPrompt)
        forgotPasswordView = fragmentView.findViewById(R.id.btnForgot)

        oldPasswordField?.setTextColor(textColor)
        oldPasswordField?.setHintTextColor(hintColor)
        oldPasswordField?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        oldPasswordField?.let { AndroidUtilities.prepareEditText(it) }
        oldPasswordField?.typeface = Typeface.DEFAULT
        oldPasswordField?.filters = inputFilters
        oldPasswordField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onPasswordChanged()
            }
        })
        oldPasswordField?.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), Theme.getColor("key_ffefeef3_ff1b1d1c"))
        oldPasswordField?.setHint(LocaleController.getString("EnterOldPassword", R.string.EnterOldPassword))

        // New password field
        passwordField?.setTextColor(textColor)
        passwordField?.background = null
        passwordField?.setHintTextColor(hintColor)
        passwordField?.setHint(LocaleController.getString("YourPassword", R.string.YourPassword))
        passwordField?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        passwordField?.let { AndroidUtilities.prepareEditText(it) }
        passwordField?.typeface = Typeface.DEFAULT
        passwordField?.filters = inputFilters
        passwordField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onPasswordChanged()
            }
        })

        showPasswordIcon?.setColorFilter(Theme.getColor("key_iconGrayWithBlue"))
        // Only passwordField switches between masked and visible text; the old and confirmation
        // fields always stay masked. The hide icon shows while masked and the display icon while
        // visible.
        showPasswordIcon?.setOnClickListener{
            if (passwordVisible) {
                passwordVisible = false
                showPasswordIcon!!.setImageResource(R.drawable.icon_input_hide)
                showPasswordIcon?.setColorFilter(Theme.getColor("key_iconGrayWithBlue"))
                passwordField?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                passwordVisible = true
                showPasswordIcon!!.setImageResource(R.drawable.icon_input_display)
                showPasswordIcon?.setColorFilter(Theme.getColor("key_iconGrayWithBlue"))
                passwordField?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
        }

        confirmPasswordField?.setTextColor(textColor)
        confirmPasswordField?.setHintTextColor(hintColor)
        confirmPasswordField?.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), Theme.getColor("key_ffefeef3_ff1b1d1c"))
        confirmPasswordField?.filters = inputFilters
        confirmPasswordField?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        confirmPasswordField?.let { AndroidUtilities.prepareEditText(it) }
        confirmPasswordField?.typeface = Typeface.DEFAULT
        confirmPasswordField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onPasswordChanged()
            }
        })

        promptView.setTextColor(Theme.getColor(Theme.key_promptText))
        promptView.text = LocaleController.getString("SetPasswordPrompt", R.string.SetPasswordPrompt)

        forgotPasswordView?.setTextColor(Theme.getColor("key_global_theme_color"))
        forgotPasswordView?.text = LocaleController.getString("ForgotPassword", R.string.ForgotPassword)
        forgotPasswordView?.setOnClickListener {
            openAccountInfo()
        }

        nextButton?.setTextColor(-1)
        // Starts disabled, and updateNextButtonState enables it as text is typed into the fields.
        nextButton?.isEnabled = false
        nextButton?.background = Theme.createButtonDrawable()
        nextButton?.text = if (accountHasPassword()) {
            LocaleController.getString("Confirm", R.string.Confirm)
        } else {
            LocaleController.getString("Next", R.string.Next)
        }
        nextButton?.setOnClickListener {
            submit()
        }

        // One dialog is reused for the settings load and for both the change and reset requests.
        progressDialog = LoadingDialog(context)
    }

    /**
     * Any mode other than MODE_DEFAULT takes the reset path. When the old password is required and
     * equals the new one, an alert is shown and no request is sent.
     */
    private fun submit() {
        if (isPasswordValid()) {
            if (mode == MODE_DEFAULT) {
                if (isOldPasswordRequired()) {
                    val oldPwd: String? = oldPasswordField?.text.toString()
                    val newPwd: String? = passwordField?.text.toString()
                    if (oldPwd.equals(newPwd)) {
                        showAlert(LocaleController.getString("SamePwd", R.string.SamePwd))
                        return
                    }
                }
                changePassword()
            } else {
                resetPasswordWithCode()
            }
        }
    }

    /**
     * Sends passwordInfo together with the old and new field texts, and the result comes back to
     * onChangePasswordResponse.
     */
    private fun changePassword() {
        progressDialog?.show()
        val request = getMessagesController()
        val accountInfo = passwordInfo
        request.changeLoginPassword(accountInfo, oldPasswordField?.text.toString(), passwordField?.text.toString()) { responseObjects ->
            onChangePasswordResponse(responseObjects)
        }
    }

    /**
     * Only the first element is read. On success the flag on account is set before account is
     * posted with passwordSettingsUpdated, so listeners see the new state, and the fragment closes
     * once the alert is dismissed. An RpcError is passed to the error alert, and any other result
     * shows it with null.
     */
    private fun onChangePasswordResponse(responseObjects: Array<Any>) {
        val dialog = progressDialog
        dialog?.dismiss()
        val response = responseObjects[0]
        if (response is TLRPC.LoginSuccessResponse) {
            account?.hasLoginPassword = true
            getNotificationCenter().postNotificationName(NotificationCenter.passwordSettingsUpdated, account)
            showAlertWithDismissListener(LocaleController.getString("SetSuccessful", R.string.SetSuccessful)) { dialog2 ->
                AndroidUtilities.runOnUIThread(::finishActivity)
            }
        } else if (response is TLRPC.RpcError) {
            AlertsCreator.showErrorAlert(this, response)
        } else {
            AlertsCreator.showErrorAlert(this, null)
        }
    }

    private fun finishActivity() {
        finishFragment()
    }

    private fun onPasswordChanged() {
        updateNextButtonState()
    }

    private fun resetPasswordWithCode() {
        progressDialog?.show()
        val request = getMessagesController()
        request.resetLoginPassword(accountName, verificationCode, codeHash, passwordField?.text.toString()) { responses ->
            onResetPasswordResponse(responses)
        }
    }

    /**
     * Only success is acted on; any other response just dismisses the dialog and leaves the form
     * open for another try. On dismissal of the success alert, MODE_RECOVERY closes the last two
     * fragments, while other non-default modes close only this one.
     */
    private fun onResetPasswordResponse(responses: Array<Any>) {
        val dialog = progressDialog
        dialog?.dismiss()
        if (responses[0] is TLRPC.LoginSuccessResponse) {
            showAlertWithDismissListener(LocaleController.getString("SetSuccessful", R.string.SetSuccessful)) { dialog2 ->
                if (mode == MODE_RECOVERY) {
                    parentLayout.closeLastFragments(2)
                } else {
                    finishFragment()
                }
            }
        }
    }

    /**
     * Each field that counts needs at least 8 characters, and the filter caps them at 20. Example:
     * with the old password required, lengths 5, 8 and 9 leave the button disabled; with it
     * hidden, the same lengths enable it because the old length is ignored.
     */
    private fun updateNextButtonState() {
        val requireOldPassword = isOldPasswordRequired()

        val first = oldPasswordField?.text?.length ?: 0
        val second = passwordField?.text?.length ?: 0
        val third = confirmPasswordField?.text?.length ?: 0
        val enabled = ((!requireOldPassword || first >= 8) && second >= 8 && third >= 8)

        nextButton?.isEnabled = enabled
    }

    /**
     * Always returns true, so missing keys never block opening and simply become empty strings.
     */
    override fun readArguments(): Boolean {
        accountName = arguments.getString("account", "")
        verificationCode = arguments.getString("code", "")
        codeHash = arguments.getString("codeHash", "")
        return true
    }

    /**
     * Order matters: setupViews assigns the fields that updateInputMode then shows, hides and
     * focuses.
     */
    override fun onCreateView(context: Context): View {
        setupActionBar()
        setupViews(context)
        updateInputMode()
        return fragmentView
    }

    fun getAccount(): TLRPC2.PasswordSettings? {
        return account
    }

    fun setAccount(value: TLRPC2.PasswordSettings?) {
        this.account = value
    }

    override fun onResume() {
        super.onResume()
        registerNotificationObserver()
    }

    /**
     * Every path dismisses the dialog. On the settings path the dismissal is deferred to
     * checkLoginPasswordThen, so the dialog stays up while the check info loads. An empty array or
     * any other result type leaves account unchanged.
     */
    private fun onAccountInfoLoaded(args: Array<Any>?) {
        val dialog = progressDialog
        if (args != null && args.isNotEmpty()) {
            val response: Any = args[0]
            if (response is TLRPC2.PasswordSettings) {
                account = response
                updateInputMode()
                if (accountHasPassword()) {
                    actionBar.setTitle(LocaleController.getString("ChangePassword1", R.string.ChangePassword1))
                    nextButton?.text = LocaleController.getString("Confirm", R.string.Confirm)
                } else {
                    actionBar.setTitle(LocaleController.getString("YourPassword", R.string.YourPassword))
                    nextButton?.text = LocaleController.getString("Next", R.string.Next)
                }

                checkLoginPasswordThen { progressDialog?.dismiss() }
            } else {
                dialog?.dismiss()
            }
        } else {
            dialog?.dismiss()
        }
    }

    /**
     * True only in the default mode once settings report a login password, so in recovery the old
     * field never shows and its length never counts.
     */
    private fun isOldPasswordRequired(): Boolean {
        return mode == MODE_DEFAULT && account?.hasLoginPassword == true
    }

    companion object {
        const val MODE_DEFAULT: Int = 0
        const val MODE_RECOVERY: Int = 1
    }
}

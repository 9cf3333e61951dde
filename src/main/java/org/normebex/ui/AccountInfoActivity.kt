/*
 * Binds a phone number or an email to the account, or checks one to reset a password, and the
 * integer type picks which of these the screen does. The user fills in a country code and number,
 * or an email, and asks for a code. The request goes through MessagesController and may first pass
 * through a captcha page. The returned code info starts a countdown. Next then sends the code with
 * its hash: bind types call bindPhoneOrEmail and then reload bind info, and find types check the
 * reset code and open SetPasswordActivity. pendingCodeInfo stays valid only while the typed
 * account equals the accountText snapshot. skipTextChangeEvent lets inserted formatting spaces
 * pass the filters.
 */
package org.normebex.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.Timer
import java.util.TimerTask
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.EmojiUtils
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.UserConfig
import org.normebex.messenger.Utilities
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.tgnet.TlRpcApi
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Contact.CountryInfo
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.components.HintEditText
import org.normebex.ui.components.ToastUtils
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.tatologin.TatoLoginFragment
import org.normebex.ui.verification.ManMachineVerification

/**
 * Every view field is null until createView has inflated the layout and bindViews has filled it,
 * so each view call uses ?. to stay null-tolerant.
 */
open class AccountInfoActivity: BaseFragment {
    /**
     * Each _ALT type mostly acts like its base type. They differ in a few places: the bind-switch
     * button is hidden for them, the change-way button is only made visible for the non-ALT find
     * types, and getAlternateType maps only TYPE_FIND_PASSWORD_EMAIL to the phone flow. The raw
     * value is also sent to the server by sendVerifyCode and bindPhoneOrEmail.
     */
    companion object {
        const val TYPE_BIND_PHONE = 0
        const val TYPE_BIND_EMAIL = 1
        const val TYPE_FIND_PASSWORD_PHONE = 2
        const val TYPE_FIND_PASSWORD_EMAIL = 3
        const val TYPE_BIND_PHONE_ALT = 4
        const val TYPE_BIND_EMAIL_ALT = 5
        const val TYPE_FIND_PASSWORD_PHONE_ALT = 6
        const val TYPE_FIND_PASSWORD_EMAIL_ALT = 7
    }

    /**
     * One of the TYPE_ constants; it fixes the title, the layout, the input filter and which
     * server call Next makes.
     */
    val type: Int

    /**
     * Account index given to the base fragment; openOtherWayPage passes it on so the follow-up
     * page works on the same account.
     */
    var accountNumber: Int

    private var dividerView: View? = null
    private var accountLayout: ConstraintLayout? = null
    private var addAccountView: TextView? = null
    private var countryNameView: TextView? = null
    private var countryCodeInput: EditText? = null
    private var accountInput: HintEditText? = null
    private var verifyCodeLayout: ConstraintLayout? = null
    private var verifyCodeInput: EditText? = null
    private var verifyTimerView: TextView? = null
    private var emailPromptView: TextView? = null
    private var changeWayButton: TextView? = null
    private var nextButton: TextView? = null
    private var bindPhoneToAccountButton: TextView? = null
    private var phoneLayout: View? = null
    private var bindPhoneLayout: View? = null
    private var emailLayout: View? = null
    private var successImage: ImageView? = null
    private var successPromptView: TextView? = null
    private var doneButton: TextView? = null
    private var doneLayout: View? = null

    /**
     * Ticks once a second while a sent code's timeout runs down; it is cancelled when a new
     * countdown starts, when the timeout reaches zero and in onFragmentDestroy.
     */
    private var verifyTimer: Timer? = null

    /**
     * Last code response whose timeout the countdown decrements; it stays set after the user edits
     * the account, so updateGetCodeState can restore it.
     */
    private var currentCodeInfo: TLRPC.SentCodeResponse? = null

    /**
     * Code response that is valid for the account currently typed; its phone_code_hash goes with
     * the code on submit, and while it is null the Next button stays disabled.
     */
    private var pendingCodeInfo: TLRPC.SentCodeResponse? = null

    /**
     * Bind settings of the account; while it is null, onResume fetches it. openOtherWayPage copies
     * it so the next page skips that fetch.
     */
    var passwordInfo: TLRPC2.PasswordSettings? = null

    private var progressDialog: LoadingDialog? = null

    /**
     * When true, finishBinding reloads bind info after a successful bind and opens
     * SetPasswordActivity if no login password exists; when false, it shows the done layout
     * directly.
     */
    var isPasswordInfoRequired = true

    /**
     * Raised only around formatPhoneNumber so the digit-only filter lets the inserted spaces
     * through and the account watcher ignores its own edit.
     */
    private var skipTextChangeEvent = false

    /**
     * Snapshot of the account as typed when a code was sent, built as "code number" for phone
     * types; updateGetCodeState compares it against the live input.
     */
    private var accountText = ""

    /**
     * The order matters: views must be bound before applyTheme styles them and adds listeners, and
     * updateLayoutForType needs the themed views. Country detection runs last because its
     * UI-thread callback writes into countryCodeInput.
     */
    override fun createView(context: Context): View {
        setupTitle()
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_bind_info_layout, null)
        bindViews()
        applyTheme()
        updateLayoutForType()
        detectCountryAsync()

        return fragmentView
    }

    @JvmOverloads
    constructor(type: Int, accountNumber: Int = UserConfig.selectedAccount): super(accountNumber) {
        this.type = type
        this.accountNumber = accountNumber
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Stops the timer so no later tick posts UI updates to a destroyed fragment.
        verifyTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Fetches bind info only while passwordInfo is null. If a fetch returns no
        // PasswordSettings, the field stays null and the next resume tries again.
        passwordInfo?: let {
            showDialog(progressDialog)
            getMessagesController().getBindInfo(classGuid) { result ->
                onBindInfoLoaded(this, result)
            }
        }
    }

    /**
     * True for the four phone types, both bind and find-password; every other type is treated as
     * email input.
     */
    private fun isPhoneInput(): Boolean {
        return type == TYPE_BIND_PHONE
                || type == TYPE_FIND_PASSWORD_PHONE
                || type == TYPE_BIND_PHONE_ALT
                || type == TYPE_FIND_PASSWORD_PHONE_ALT
    }

    /**
     * Rejects an inserted chunk as a whole: if any character is outside letters, digits, '@', '.'
     * or '_', the full chunk becomes empty, and a null source gives an empty result too.
     */
    @Keep
    inner class EmailFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {
            if (!(source?.matches(Regex("^[A-Za-z0-9@._]*$")) ?: false)) {
                return ""
            } else {
                return source!!
            }
        }
    }

    /**
     * Keeps only all-digit insertions unless skipTextChangeEvent is set. In that case it returns
     * the source unchanged, so formatting spaces can be inserted.
     */
    @Keep
    inner class PhoneFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {
            if (skipTextChangeEvent) {
                return source?: ""
            } else if (source != null && source.matches(Regex("^[0-9]*$"))) {
                return source
            } else {
                return ""
            }
        }
    }

    /**
     * True for the four find-password types; these submit through checkResetPasswordCode instead
     * of bindPhoneOrEmail.
     */
    private fun isFindPasswordFlow(): Boolean {
        return type == TYPE_FIND_PASSWORD_PHONE
                || type == TYPE_FIND_PASSWORD_EMAIL
                || type == TYPE_FIND_PASSWORD_EMAIL_ALT
                || type == TYPE_FIND_PASSWORD_PHONE_ALT
    }
    /**
     * True for all four bind types, both phone and email.
     */
    private fun isBindPhoneType(): Boolean {
        return type == TYPE_BIND_EMAIL
                || type == TYPE_BIND_PHONE
                || type == TYPE_BIND_PHONE_ALT
                || type == TYPE_BIND_EMAIL_ALT
    }

    /**
     * The three title branches cover all eight types. A menu id of -1, used for the back button
     * here, closes the fragment.
     */
    private fun setupTitle() {
        actionBar.showBackButton()
        when (type) {
            TYPE_BIND_PHONE,TYPE_BIND_PHONE_ALT -> {
                actionBar.setTitle(LocaleController.getString("BindPhone", R.string.BindPhone))
            }
            TYPE_BIND_EMAIL,TYPE_BIND_EMAIL_ALT -> {
                actionBar.setTitle(LocaleController.getString("BindEmail", R.string.BindEmail))
            }
            TYPE_FIND_PASSWORD_EMAIL,TYPE_FIND_PASSWORD_PHONE,
            TYPE_FIND_PASSWORD_EMAIL_ALT,TYPE_FIND_PASSWORD_PHONE_ALT -> {
                actionBar.setTitle(LocaleController.getString("FindPassword", R.string.FindPassword))
            }
        }
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onItemClick(i: Int) {
                if (i == -1) {
                    finishFragment()
                }
            }
        })
    }

    private fun applyTheme() {
        fragmentView.setClickable(true)
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        val bgColor = Theme.getColor("windowBackgroundWhite")

        val textColor = Theme.getColor("key_global_general_text_color")
        dividerView?.setBackgroundColor(bgColor)
        // The same rounded background is used for the account box, the country label and the code
        // box.
        accountLayout?.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor("key_ffefeef3_ff1b1d1c")))
        addAccountView?.setTextColor(textColor)
        countryNameView?.setTextColor(textColor)
        countryNameView?.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor("key_ffefeef3_ff1b1d1c")))
        countryNameView?.setOnClickListener { onCountryClicked(it) }
        countryCodeInput?.setTextColor(textColor)
        // Sets the country from the typed code. An overlong code is split, and its tail moves into
        // the number field.
        countryCodeInput?.addTextChangedListener(object : TextWatcher {
            var isChanging = false;

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // setText on countryCodeInput below would re-enter this watcher; isChanging makes
                // that nested call return at once.
                if (isChanging) return
                if (s != null) {
                    var info = AndroidUtilities.getCountryByCode(s.toString())
                    // No country matches: keep the longest known prefix as the code and move the rest to the number
                    if (info == null && s.length >= 4) {
                        isChanging = true;
                        // Shortens the code one digit at a time to find the longest known prefix.
                        // For example, if 1234 and 123 match no country but 12 does, the field
                        // becomes 12 and 34 goes to the number field.
                        var index = s.length - 1;
                        while (index > 0) {
                            info = AndroidUtilities.getCountryByCode(s.subSequence(0, index).toString())
                            if (info != null)
                                break

                            index--
                        }

                        if (info == null) {
                            info = AndroidUtilities.getCountryByCode(s.subSequence(0, index).toString())
                        }

                        countryCodeInput?.setText(s.subSequence(0, index))
                        isChanging = false;

                        val remain = s.subSequence(index, s.length)
                        accountInput?.let {
                            it.setText(remain)
                            it.setSelection(it.text.length)
                            it.requestFocus()
                        }
                    }
                    // Runs for every non-null edit, not only after a split, so the country label
                    // and phone hint follow the code as it is typed.
                    applyCountry(info)
                    updateInputState()
                    updateGetCodeState()
                }
            }

        })
        accountInput?.setTextColor(textColor)
        accountInput?.setHintTextColor(Theme.getColor("key_search_view_hint_text_color"))
        accountInput?.setInputType(if (isPhoneInput()) InputType.TYPE_CLASS_PHONE else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        if (isPhoneInput()) {
            // Same digit rule and flag bypass as PhoneFilter, so spaces added by formatPhoneNumber
            // survive.
            accountInput?.setFilters(arrayOf(object : InputFilter {
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence {
                    if (skipTextChangeEvent) {
                        return source?: ""
                    } else if (source != null && source.matches(Regex("^[0-9]*$"))) {
                        return source
                    } else {
                        return ""
                    }
                }
            }))
        } else {
            // Whole insertions that contain anything outside letters, digits, '@', '.' or '_' are
            // dropped.
            accountInput?.setFilters(arrayOf(object : InputFilter {
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int
                ): CharSequence {
                    if (source != null && source.matches(Regex("^[A-Za-z0-9@._]*$"))) {
                        return source
                    } else {
                        return ""
                    }
                }
            }))
        }


        accountInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // updateGetCodeState runs before updateInputState because it may clear
            // pendingCodeInfo, and that decides whether Next is enabled.
            override fun afterTextChanged(s: Editable?) {
                if (skipTextChangeEvent) {
                    return
                }
                updateGetCodeState()
                updateInputState()

                if (isPhoneInput()) {
                    // An emptied number field moves the cursor to the end of the country code, so
                    // further deletes continue there.
                    if (s?.isEmpty() == true) {
                        countryCodeInput?.requestFocus()
                        countryCodeInput?.setSelection(countryCodeInput?.text?.length?: 0)
                    } else {
                        skipTextChangeEvent = true;
                        formatPhoneNumber()
                        skipTextChangeEvent = false;
                    }
                }
            }

        })

        if (isPhoneInput()) {
            // Delete on an empty number field moves focus back to the code. Returning false lets
            // the key event still reach the field.
            accountInput?.setOnKeyListener { v, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && (accountInput?.text?.length ?: 0) == 0) {
                    countryCodeInput?.requestFocus()
                    countryCodeInput?.let { it.setSelection(it.length()) }
                }
                false
            }
        }

        verifyCodeLayout?.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor("key_ffefeef3_ff1b1d1c")))

        verifyCodeInput?.setTextColor(textColor)
        verifyCodeInput?.setHintTextColor(Theme.getColor("key_search_view_hint_text_color"))
        // Typing a code only changes whether Next is enabled; it never touches the code request
        // state.
        verifyCodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateInputState()
            }

        })
        verifyTimerView?.setTextColor(Theme.getColor("key_global_light_color"))
        verifyTimerView?.setText(LocaleController.getString("GetSMSCode", R.string.GetSMSCode))
        // The same view serves as the get-code button and as the countdown label, which
        // updateGetCodeState rewrites.
        verifyTimerView?.setOnClickListener { onGetCodeClicked(it) }

        emailPromptView?.setTextColor(Theme.getColor(Theme.key_prompt_text))
        emailPromptView?.setText(LocaleController.getString("BindEmailPrompt", R.string.BindEmailPrompt))

        changeWayButton?.setTextColor(Theme.getColor("key_global_theme_color"))
        // Only find-password types get a label here; bind types get an empty string.
        changeWayButton?.setText(if (isFindByPhoneType()) LocaleController.getString("FindByEmail", R.string.FindPasswordByEmail)
            else if (isFindByEmailType()) LocaleController.getString("FindPasswordByPhone", R.string.FindPasswordByPhone) else "")
        changeWayButton?.setOnClickListener { onChangeWayClicked(it) }

        nextButton?.setTextColor(Color.WHITE)
        nextButton?.setText(if (isFindPasswordFlow()) LocaleController.getString("OK", R.string.OK)
        else LocaleController.getString("Next", R.string.Next))
        nextButton?.setBackground(
            Theme.createSelectorDrawable(AndroidUtilities.dpf2(10f),
                Theme.getColor("key_global_theme_color"),
                Theme.getColor(Theme.key_button_pressed)
            )
        )
        nextButton?.setOnClickListener { onNextClicked(it) }

        bindPhoneToAccountButton?.setTextColor(Theme.getColor("key_global_light_color"))
        bindPhoneToAccountButton?.setBackground(
            Theme.createRoundRectWithStroke(AndroidUtilities.dp(10f), 0,
                AndroidUtilities.dp(1f), Theme.getColor(Theme.key_button_stroke))
        )
        // Only the two base bind types get a switch label; the ALT and find types get none.
        val text = if (type == TYPE_BIND_EMAIL) LocaleController.getString("UsePhoneBind", R.string.UsePhoneBind) else
            if (type == TYPE_BIND_PHONE) LocaleController.getString("UseEmailBind", R.string.UseEmailBind) else ""
        bindPhoneToAccountButton?.setText(text)
        bindPhoneToAccountButton?.setOnClickListener { onBindSwitchClicked(it) }

        successPromptView?.setTextColor(textColor)
        successPromptView?.setText(LocaleController.getString("BindSuccessfully", R.string.BindSuccessfully))

        doneButton?.setTextColor(Color.WHITE)
        doneButton?.setBackground(Theme.createButtonDrawable())
        doneButton?.setText(LocaleController.getString("Done", R.string.Done))
        doneButton?.setOnClickListener { onDoneClicked(it) }

        doneLayout?.setBackgroundColor(bgColor)

        // Created here, after the fragment is attached, because onResume and every request path
        // call show or dismiss on it.
        progressDialog = LoadingDialog(parentActivity)
    }

    /**
     * Lets the caller give bind info ahead of time, so onResume skips its fetch.
     */
    fun setBindInfo(info: TLRPC2.PasswordSettings?) {
        passwordInfo = info
    }

    private fun onCountryClicked(view: View?) {
        openCountryPicker()
    }

    private fun onDoneClicked(view: View?) {
        finishFragment()
    }

    /**
     * Opens BIND_EMAIL from BIND_PHONE and the reverse; every other type does nothing here.
     */
    private fun onBindSwitchClicked(view: View?) {
        if (type == TYPE_BIND_EMAIL) {
            presentFragment(AccountInfoActivity(TYPE_BIND_PHONE), true)
        } else if (type == TYPE_BIND_PHONE) {
            presentFragment(AccountInfoActivity(TYPE_BIND_EMAIL), true)
        }
    }

    private fun onNextClicked(view: View?) {
        submitAccount()
    }

    private fun onChangeWayClicked(view: View?) {
        openOtherWayPage()
    }

    /**
     * Phone input is sent as typed. Email input must pass AndroidUtilities.isValidEmail, or only a
     * toast is shown.
     */
    private fun onGetCodeClicked(view: View?) {
        if (isPhoneInput()) {
            sendVerifyCode()
        } else {
            if (isValidAccountInput()) {
                sendVerifyCode()
            } else {
                getNotificationCenter().postNotificationName(
                    NotificationCenter.showToastMessage,
                    -1,
                    LocaleController.getString("EnterValidEmail", R.string.EnterValidEmail)
                )
            }
        }
    }

    /**
     * Gives SetPasswordActivity the checked account, the code and the hash that were sent to
     * checkResetPasswordCode.
     */
    private fun openVerificationPage() {
        val args = Bundle()
        args.putString("account", getFullAccount())
        args.putString("code", getVerifyCode())
        args.putString("codeHash", pendingCodeInfo?.phone_code_hash)
        presentFragment(SetPasswordActivity(currentAccount, 1, args))
    }

    private fun openCountryPicker() {
        val fragment = CountrySelectFragment(true)
        // The chosen country goes through applyCountryToFields, which writes its code and so also
        // fires the code watcher.
        fragment.setSelectionListener(CountrySelectFragment.OnCountrySelectedListener { country ->
            onCountrySelected(this, country); });
        presentFragment(fragment)
    }

    /**
     * Bind types go through the login check; find-password types check the reset code.
     */
    private fun submitAccount() {
        if (isBindPhoneType()) {
            proceedByLoginState()
        } else {
            requestSmsCode()
        }
    }

    private fun openOtherWayPage() {
        val page = AccountInfoActivity(getAlternateType(), accountNumber)
        page.passwordInfo = passwordInfo
        presentFragment(page, true)
    }

    /**
     * Maps TYPE_FIND_PASSWORD_EMAIL to the phone flow and every other type to
     * TYPE_FIND_PASSWORD_EMAIL, the ALT types included.
     */
    private fun getAlternateType(): Int {
        return if (type == TYPE_FIND_PASSWORD_EMAIL) TYPE_FIND_PASSWORD_PHONE
            else TYPE_FIND_PASSWORD_EMAIL
    }

    private fun detectCountryAsync() {
        // Reading the SIM country happens off the main thread; detectSimCountry hops back to the
        // UI thread to write the fields.
        Utilities.globalQueue.postRunnable {
            detectSimCountry(this)
        }
    }

    /**
     * Announces the new bind info first. Guests then get no follow-up; others either reload
     * settings or see the done layout.
     */
    protected fun finishBinding() {
        getNotificationCenter().postNotificationName(
            NotificationCenter.bindInfoUpdated, passwordInfo)
        if (!getUserConfig().isGuest()) {
            if (isPasswordInfoRequired) {
                requestBindInfo()
            } else {
                showDoneLayout()
            }
        }
    }

    private fun onBindInfoLoaded(activity: AccountInfoActivity, result: Array<Any?>?) {
        // The bind-info callback may arrive on another thread, so handling is moved to the UI
        // thread.
        AndroidUtilities.runOnUIThread { handleBindInfo(activity, result) }
    }

    private fun handleBindInfo(thisActivity: AccountInfoActivity, result: Array<Any?>?) {
        thisActivity.progressDialog?.dismiss()
        // Only a non-empty result whose first entry is PasswordSettings is stored and relaid out;
        // any other result just closes the progress dialog.
        result?.takeIf { it.isNotEmpty() }?.let { array ->
            array[0]?.let { entry ->
                if (entry is TLRPC2.PasswordSettings) {
                    thisActivity.passwordInfo = entry
                    thisActivity.updateLayoutForType()
                }
            }
        }
    }

    private fun requestBindInfo() {
        progressDialog?.show()
        getMessagesController().getBindInfo(classGuid) { result ->
            onBindInfoResult(this, result)
        }
    }

    /**
     * After a bind: a login password leads to the done layout, no password leads to
     * SetPasswordActivity, and any non-settings result still shows the done layout.
     */
    private fun onBindInfoResult(thisActivity: AccountInfoActivity, result: Array<Any>) {
        thisActivity.progressDialog?.dismiss()
        if (result[0] is TLRPC2.PasswordSettings) {
            val info = result[0] as TLRPC2.PasswordSettings
            if (info.hasLoginPassword) {
                thisActivity.showDoneLayout()
            } else {
                val activity = thisActivity
                activity.presentFragment(
                    SetPasswordActivity(), true
                )
            }
        } else {
            thisActivity.showDoneLayout()
        }
    }

    private fun showDoneLayout() {
        doneLayout?.setVisibility(View.VISIBLE)
    }

    private fun detectSimCountry(activity: AccountInfoActivity) {
        val telephonyManager =
            activity.parentActivity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // An empty or null SIM country falls back to the locale's country code.
        var countryIso = telephonyManager.simCountryIso
        if (countryIso.isNullOrEmpty()) {
            countryIso = activity.parentActivity.resources.configuration.locale.country
        }
        AndroidUtilities.runOnUIThread {
            applyDetectedCountry(
                activity,
                countryIso
            )
        }
    }

    private fun applyDetectedCountry(thisActivity: AccountInfoActivity, sname: String?) {
        val info = AndroidUtilities.getCountryByShortName(sname)
        thisActivity.applyCountryToFields(info)
    }

    /**
     * Setting the code text fires the code watcher, which applies the country again; the cursor is
     * put at the end of the code.
     */
    private fun applyCountryToFields(info: CountryInfo) {
        countryCodeInput?.setText(info.countryCode)
        countryCodeInput?.let { it.setSelection(it.length()) }
        applyCountry(info)
    }

    /**
     * A null country shows the choose-country label and an empty-phone placeholder. A known one
     * shows its flag emoji, four spaces and its name.
     */
    private fun applyCountry(info: CountryInfo?) {
        if (info == null) {
            countryNameView?.setText(LocaleController.getString("ChooseCountry", R.string.ChooseCountry))
            if (isPhoneInput()) {
                accountInput?.setHintText("")
                accountInput?.setHint(LocaleController.getString("EmptyPhoneNumber", R.string.EmptyPhoneNumber))
            }
        } else {
            val countryName = AndroidUtilities.getCountryFlag(info.shortName)
            val sequence = EmojiUtils.replaceEmoji(
                countryName,
                countryNameView?.paint?.fontMetricsInt,
                AndroidUtilities.dp(20f),
                false
            )
            countryNameView?.let {
                val sb = StringBuilder()
                sb.append(if (sequence != null) "$sequence    " else "")
                sb.append(info.name)
                it.setText(sb.toString())
            }
            if (isPhoneInput()) {
                // The country's phone format becomes the hint text that formatPhoneNumber copies
                // spaces from; without one, a placeholder is shown instead.
                val pattern = info.phoneFormat
                if (pattern.isNullOrEmpty()) {
                    accountInput?.setHintText(LocaleController.getString("EmptyPhoneNumber", R.string.EmptyPhoneNumber))
                } else {
                    accountInput?.setHintText(pattern)
                }

                // Clears the plain hint so that only the format hint is visible.
                accountInput?.setHint("")
            }
        }
    }

    private fun isValidAccountInput(): Boolean {
        return AndroidUtilities.isValidEmail(accountInput?.text?.toString())
    }

    private fun onCountrySelected(thisActivity: AccountInfoActivity, country: CountryInfo) {
        thisActivity.applyCountryToFields(country)
    }

    private fun isFindByPhoneType(): Boolean {
        return type == TYPE_FIND_PASSWORD_PHONE || type == TYPE_FIND_PASSWORD_PHONE_ALT
    }

    private fun isFindByEmailType(): Boolean {
        return type == TYPE_FIND_PASSWORD_EMAIL || type == TYPE_FIND_PASSWORD_EMAIL_ALT
    }

    /**
     * With no callback the call comes from the get-code button and shows the progress dialog. The
     * captcha page passes a callback and gets the raw response instead. Both code infos are
     * cleared first, so a failed request leaves no stale hash for Next.
     */
    private fun sendVerifyCode(token: String = "", answer: String = "", callback: ((Any?) -> Unit)? = null) {
        pendingCodeInfo = null
        currentCodeInfo = null
        if (callback == null) {
            progressDialog?.show()
        }
        verifyCodeInput?.setText("")
        getMessagesController().sendBindVerifyCode(type, getFullAccount(), token, answer) { result ->
            onSendCodeResponse(this, callback, result)
        }
    }

    private fun onSendCodeResponse(
        thisActivity: AccountInfoActivity,
        callback: ((Any?) -> Unit)?,
        result: Array<Any?>
    ) {
        thisActivity.progressDialog?.dismiss()
        // The callback delivers the response at index 0 and the request at index 1; the request is
        // passed to error handling.
        val request = result[1] as TLObject?
        val response = result[0]
        thisActivity.handleSendCodeResult(request, response, callback)
    }

    private fun handleSendCodeResult(request: TLObject?, response: Any?, callback: ((Any?) -> Unit)? = null) {
        // A captcha reply goes to the captcha page's callback if there is one; otherwise that page
        // is opened.
        if (response is TlRpcApi.PT_auth_sentCodeCaptcha) {
            if (callback != null) {
                callback.invoke(response)
                return
            }
            showManMachineVerification(response)
        } else if (response is TLRPC.SentCodeResponse) {
            // Invoked with null first, so the captcha callbacks read a success and close their
            // page.
            callback?.invoke(null)
            pendingCodeInfo = response
            if (isPhoneInput()) {
                // Replaces any server timeout: 60 seconds for phone and 120 for email start the
                // countdown.
                pendingCodeInfo?.timeout = 60
            } else {
                pendingCodeInfo?.timeout = 120
            }
            currentCodeInfo = pendingCodeInfo
            // Same "code number" format that updateGetCodeState builds, so the two can be compared
            // directly.
            accountText = if (isPhoneInput()) "${countryCodeInput?.text} " else ""
            accountText += accountInput?.text
            prepareVerifyCodeField()
            updateInputState()
            startCountdown()
            updateGetCodeState()
            val toastText = LocaleController.getString("SmsSendSuccess", R.string.SmsSendSuccess)
            ToastUtils.showToast(toastText, Gravity.CENTER, Theme.createToastBackground(AndroidUtilities.dpf2(7f)),
                -1, AndroidUtilities.dp(7f), AndroidUtilities.dp(3f))
        } else if (response is TLRPC.RpcError) {
            if (callback != null) {
                callback.invoke(response)
            } else {
                AlertsCreator.processError(currentAccount, response, this, request)
            }
        } else {
            // Any other reply type counts as an error: it goes to the callback and also raises a
            // generic error.
            callback?.invoke(response)
            AlertsCreator.processError(currentAccount, null, this, null)
        }
    }

    private fun showManMachineVerification(captcha: TlRpcApi.PT_auth_sentCodeCaptcha) {
        val manMachineVerification = ManMachineVerification(captcha)
        // Submitting a captcha answer resends the code with the token and answer; refreshing
        // resends with both empty to get a new captcha.
        manMachineVerification.setCallback(object : ManMachineVerification.Callback {
            override fun onSubmit(token: String, answer: String) {
                sendVerifyCode(token, answer) { safeCallback(manMachineVerification, it) }
            }

            override fun onRefresh() {
                sendVerifyCode("", "") { safeGuideCallback(manMachineVerification, it) }
            }
        })
        presentFragment(manMachineVerification)
    }

    /**
     * Result of a submitted captcha. A new captcha replaces the old one, and an error goes to the
     * page, or to a generic alert if the page does not handle it. Anything else, including the
     * null from a sent code, closes the page.
     */
    private fun safeCallback(
        manMachineVerification: ManMachineVerification,
        response: Any?
    ) {
        if (response is TlRpcApi.PT_auth_sentCodeCaptcha) {
            manMachineVerification.setCaptcha(response)
        } else if (response is TLRPC.RpcError) {
            if (!manMachineVerification.handleError(response)) {
                AlertsCreator.processError(currentAccount, response, this, null)
            }
        } else {
            manMachineVerification.finishFragment(false)
        }
    }

    /**
     * Result of a refresh: only a new captcha or an error reaches the page, and the page is never
     * closed from here.
     */
    private fun safeGuideCallback(
        manMachineVerification: ManMachineVerification,
        response: Any?
    ) {
        if (response is TlRpcApi.PT_auth_sentCodeCaptcha) {
            manMachineVerification.setCaptcha(response)
        } else if (response is TLRPC.RpcError) {
            manMachineVerification.handleError(response)
        }
    }

    /**
     * Phone types join code and number with spaces removed; for example, code "1" and number "234
     * 5678" give "12345678". Email types use the text alone.
     */
    private fun getFullAccount(): String {
        return "${if (isPhoneInput()) countryCodeInput?.text?.toString()?.replace(" ", "") else ""}${accountInput?.text?.toString()?.replace(" ", "")}"
    }

    private fun getVerifyCode(): String {
        return "${verifyCodeInput?.text}"
    }

    private fun prepareVerifyCodeField() {
        // Limits the code field to as many characters as the response's type string has, then
        // focuses it and opens the keyboard.
        pendingCodeInfo?.type?.let {
            verifyCodeInput?.setFilters(arrayOf(InputFilter.LengthFilter(it.length)))
        }
        verifyCodeInput?.requestFocus()
        AndroidUtilities.showKeyboard(verifyCodeInput)
    }

    private fun updateInputState() {
        // Overwritten by the check below.
        nextButton?.let {
            it.isEnabled = if (isPhoneInput()) {
                countryCodeInput?.text.isNullOrEmpty()
                        && !accountInput?.text.isNullOrEmpty()
                        && !verifyCodeInput?.text.isNullOrEmpty()
                        && pendingCodeInfo != null
            } else {
                !accountInput?.text.isNullOrEmpty()
                        && !verifyCodeInput?.text.isNullOrEmpty()
                        && pendingCodeInfo != null
            }
        }
        // Next needs, for phone types, a country code, plus an account, a typed code and a
        // pendingCodeInfo that still matches the account.
        nextButton?.let {
            it.isEnabled = (!isPhoneInput() || !countryCodeInput?.text.isNullOrEmpty())
                    && !accountInput?.text.isNullOrEmpty()
                    && !verifyCodeInput?.text.isNullOrEmpty()
                    && pendingCodeInfo != null
        }
    }

    private fun startCountdown() {
        // Cancels any earlier timer first, so two timers never decrement the same timeout.
        verifyTimer?.cancel()
        currentCodeInfo?.let { codeInfo ->
            if (codeInfo.timeout <= 0) {
                return
            }
            verifyTimer = Timer()
            // The first tick comes one second after scheduling and then once a second. The
            // decrement runs on the UI thread so it does not race the view updates.
            verifyTimer?.schedule(object : TimerTask() {
                override fun run() {
                    AndroidUtilities.runOnUIThread {
                        codeInfo.timeout--
                        updateGetCodeState()
                        if (codeInfo.timeout == 0) {
                            verifyTimer?.cancel()
                        }
                    }
                }
            }, 1000L, 1000L)
        }
    }

    /**
     * While the typed account equals accountText, the button shows the remaining seconds or, once
     * the timeout is over, offers a resend.
     */
    private fun updateGetCodeState() {
        val account = (if (isPhoneInput()) "${countryCodeInput?.text} " else "") + "${accountInput?.text}"
        if (account.isNotEmpty() && account == accountText && currentCodeInfo != null) {
            currentCodeInfo?.let { codeInfo ->
                if (codeInfo.timeout > 0) {
                    verifyTimerView?.isEnabled = false
                    verifyTimerView?.text = "${codeInfo.timeout}s"
                    // Restores the pending code if the user edits the account away and then back
                    // before the countdown ends.
                    pendingCodeInfo = currentCodeInfo
                } else {
                    verifyTimerView?.isEnabled = true
                    verifyTimerView?.text = LocaleController.getString("Reacquire", R.string.Reacquire)
                }
            }
        } else {
            // A different account makes the sent code unusable. For example, after sending for "1
            // 234", typing "1 2345" clears it and shows GetSMSCode again.
            pendingCodeInfo = null

            // The button is enabled only when the account field, and for phone types the country
            // code, is non-empty.
            verifyTimerView?.isEnabled = (!isPhoneInput() || !countryCodeInput?.text.isNullOrEmpty()) && !accountInput?.text.isNullOrEmpty()
            verifyTimerView?.text = LocaleController.getString("GetSMSCode", R.string.GetSMSCode)
        }
    }

    private fun requestSmsCode() {
        progressDialog?.show()
        val controller = getMessagesController()
        // Checks the typed code against the pending hash for a password reset; only a
        // LoginSuccessResponse leads on to SetPasswordActivity.
        controller.checkResetPasswordCode(this.getFullAccount(), this.getVerifyCode(), pendingCodeInfo?.phone_code_hash, null, {result ->
            onSmsSendResult(this, result)
        })
    }

    private fun onSmsSendResult(thisActivity: AccountInfoActivity, result: Array<Any?>) {
        thisActivity.progressDialog?.dismiss()
        if (result[0] is TLRPC.LoginSuccessResponse) {
            thisActivity.openVerificationPage()
        } else if (result[0] is TLRPC.RpcError) {
            AlertsCreator.showErrorAlert(this, result[0] as TLRPC.RpcError?)
        } else {
            AlertsCreator.showErrorAlert(this, null)
        }
    }

    private fun proceedByLoginState() {
        // Guests are sent to the login page instead of binding.
        if (getUserConfig().isGuest()) {
            startLoginFlow()
        } else {
            requestBindOrFind()
        }
    }

    private fun startLoginFlow() {
        presentFragment(TatoLoginFragment(currentAccount, true))
    }

    private fun requestBindOrFind() {
        progressDialog?.show()
        val controller = getMessagesController()
        controller.bindPhoneOrEmail(type, getFullAccount(), getVerifyCode(), pendingCodeInfo?.phone_code_hash, null, {result ->
            onBindResult(this, result)
        })
    }

    /**
     * A LoginSuccessResponse or a User means the bind worked; any other result, RpcError included,
     * only shows a toast.
     */
    private fun onBindResult(thisActivity: AccountInfoActivity, result: Array<Any?>) {
        thisActivity.progressDialog?.dismiss()
        result[0].apply {
            if (this is TLRPC.LoginSuccessResponse) {
                if (!thisActivity.isPhoneInput()) {
                    // For email binds, the new email is written into the local bind info before
                    // finishBinding posts it.
                    thisActivity.passwordInfo?.email = thisActivity.getFullAccount()
                }
                thisActivity.finishBinding()
            } else if (this is TLRPC.User) {
                // A returned User becomes the saved current user for non-guests, and both
                // user-change notifications are posted.
                if (!thisActivity.getUserConfig().isGuest()) {
                    thisActivity.getUserConfig().setCurrentUser(this)
                    thisActivity.getUserConfig().saveConfig(true)
                    thisActivity.getMessagesController().putUser(this, false)
                    thisActivity.getGlobalNotificationCenter().postNotificationName(NotificationCenter.mainUserInfoChanged)
                    thisActivity.getGlobalNotificationCenter().postNotificationName(NotificationCenter.currentUserChanged)
                }
                thisActivity.finishBinding()
            } else {
                var message = LocaleController.getString("BindingFailed", R.string.BindingFailed)
                if (this is TLRPC.RpcError) {
                    org.normebex.messenger.FileLog.d(StringBuilder("bindPhoneOrEmail type = ").append(thisActivity.type).append(' ').append(this.text).toString())
                    // Both invalid-code errors give the same message, TRY_LATER gives the flood
                    // message, and every other error keeps the generic failure text.
                    if (this.text == "EMAIL_CODE_INVALID") {
                        message =
                            LocaleController.getString("VerificationCodeError", R.string.VerificationCodeError)
                    } else if (this.text == "PHONE_CODE_INVALID") {
                        message =
                            LocaleController.getString("VerificationCodeError", R.string.VerificationCodeError)
                    } else if (this.text == "TRY_LATER") {
                        message = LocaleController.getString("FloodWait", R.string.FloodWait)
                    }
                }
                thisActivity.getNotificationCenter()
                    .postNotificationName(NotificationCenter.showToastMessage, -1, message)
            }
        }
    }

    // Inserts spaces where the country's phone format hint has them
    private fun formatPhoneNumber() {
        if (!isPhoneInput()) {
            return
        }
        val copy = accountInput?.hintText
        val text = accountInput?.text
        // Needs both a format hint and some text; otherwise nothing is changed.
        if (!copy.isNullOrEmpty() && !text.isNullOrEmpty()) {
            var position = accountInput?.selectionStart ?: 0
            // The index range is fixed when the loop starts. Each insertion happens in the
            // Editable itself and shifts the later characters right.
            for (i in text.indices) {
                val ch = text[i]
                // Wherever the hint has a space and the text has a non-space, a space is inserted.
                // For example, hint "123 4567" and text "1234" give "123 4", and a cursor at 4
                // moves to 5.
                if (ch != ' ' && i < copy.length && copy[i] == ' ') {
                    text.insert(i, " ")
                    if (position > i) {
                        ++position
                    }
                }
            }
            // Setting the text again re-fires the account watcher; the caller's
            // skipTextChangeEvent makes that call return early.
            accountInput?.setText(text)
            accountInput?.setSelection(position)
        }
    }

    private fun bindViews() {
        dividerView = fragmentView.findViewById(R.id.divider)
        accountLayout = fragmentView.findViewById(R.id.clAccount)
        addAccountView = fragmentView.findViewById(R.id.tvAdd)
        countryNameView = fragmentView.findViewById(R.id.tvCountry)
        countryCodeInput = fragmentView.findViewById(R.id.etCountryCode)
        accountInput = fragmentView.findViewById(R.id.etAccount)
        verifyCodeLayout = fragmentView.findViewById(R.id.clVerifyCode)
        verifyCodeInput = fragmentView.findViewById(R.id.etVerifyCode)
        verifyTimerView = fragmentView.findViewById(R.id.tvVerifyTimer)
        emailPromptView = fragmentView.findViewById(R.id.tvBindEmailPrompt)
        changeWayButton = fragmentView.findViewById(R.id.btnChangeWay)
        nextButton = fragmentView.findViewById(R.id.btnNext)
        bindPhoneToAccountButton = fragmentView.findViewById(R.id.btnBindByPhone)
        phoneLayout = fragmentView.findViewById(R.id.layoutPhone)
        bindPhoneLayout = fragmentView.findViewById(R.id.layoutBindPhone)
        emailLayout = fragmentView.findViewById(R.id.layoutEmail)
        successImage = fragmentView.findViewById(R.id.ivSuccess)
        successPromptView = fragmentView.findViewById(R.id.tvSuccessPrompt)
        doneButton = fragmentView.findViewById(R.id.btnDone)
        doneLayout = fragmentView.findViewById(R.id.layoutDone)
    }

    /**
     * Sets which layouts are visible for the type and moves focus to the account field with the
     * keyboard open. It runs in createView and again after bind info loads.
     */
    private fun updateLayoutForType() {
        if (isBindPhoneType()) {
            // ALT types hide the switch. BIND_PHONE shows it while no email is bound, and
            // BIND_EMAIL shows it while no phone is bound; every other case hides it.
            bindPhoneToAccountButton?.setVisibility(if (type == TYPE_BIND_PHONE_ALT) View.GONE else (if (type == TYPE_BIND_PHONE && passwordInfo?.email.isNullOrEmpty()) View.VISIBLE else
                (if (type == TYPE_BIND_EMAIL && !getUserConfig().isPhoneBound()) View.VISIBLE else View.GONE)))
        } else {
            bindPhoneToAccountButton?.setVisibility(View.GONE)
        }
        if (type == TYPE_BIND_PHONE || type == TYPE_BIND_PHONE_ALT) {
            bindPhoneLayout?.setVisibility(View.VISIBLE)
        } else {
            bindPhoneLayout?.setVisibility(View.GONE)
        }

        if (isPhoneInput()) {
            emailLayout?.setVisibility(View.GONE)
            phoneLayout?.setVisibility(View.VISIBLE)
            addAccountView?.setVisibility(View.VISIBLE)
            countryCodeInput?.setVisibility(View.VISIBLE)
            verifyCodeInput?.hint = LocaleController.getString("EnterVertifyCode", R.string.EnterVertifyCode)
            // The change-way button is only made visible here, for the non-ALT find type whose
            // other method, email for phone and phone for email, is already bound.
            if (type == TYPE_FIND_PASSWORD_PHONE) {
                if (!passwordInfo?.email.isNullOrEmpty()) {
                    changeWayButton?.setVisibility(View.VISIBLE)
                }
            }
        } else {
            phoneLayout?.setVisibility(View.GONE)
            addAccountView?.setVisibility(View.GONE)
            countryCodeInput?.setVisibility(View.GONE)
            emailLayout?.setVisibility(View.VISIBLE)
            accountInput?.setHint(LocaleController.getString("PleaseEnterYourEmailAddress", R.string.PleaseEnterYourEmailAddress))
            verifyCodeInput?.hint = LocaleController.getString("EnterVertifyCode", R.string.EnterVertifyCode)
            if (type == TYPE_FIND_PASSWORD_EMAIL) {
                if (getUserConfig().isPhoneBound()) {
                    changeWayButton?.setVisibility(View.VISIBLE)
                }
                emailPromptView?.setText(LocaleController.getString("ResetPasswordByEmailPrompt", R.string.ResetPasswordByEmailPrompt))
            }
        }

        accountInput?.requestFocus()
        AndroidUtilities.showKeyboard(accountInput)
    }
}

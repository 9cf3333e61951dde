/*
 * Builds the email tab of the login screen from an inflated layout: an email field, an agreement
 * checkbox with a clickable link, and a next-step button. Edits to the field or the checkbox
 * report through onFormChanged, except while restoreState is replaying saved values. A button
 * click requires a non-empty trimmed email and a ticked box, and shakes the offending view
 * otherwise. It then asks for confirmation in a dialog before passing the email to onEmailSubmit.
 * formState and restoreState let the host save and refill the form.
 */
package org.normebex.ui.tatologin

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.moment.MomentManager

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * 邮箱登录Tab内容视图
 * 使用布局文件布局，仅处理业务逻辑。
 */
class EmailLoginView(context: Context) : LoginTab {

    /**
     * Receives the trimmed email, only after the user confirms it in the dialog.
     */
    var onEmailSubmit: ((String) -> Unit)? = null
    /**
     * Receives the agreement URL on a link tap; it is never called with a null or empty URL.
     */
    var onUrlClick: ((String) -> Unit)? = null
    /**
     * Fired on every text edit and checkbox toggle, except during restoreState.
     */
    var onFormChanged: (() -> Unit)? = null
    private val emailInput: EditText
    private val agreeCheckBox: CheckBox
    private val agreeText: TextView
    private val sendCodeButton: TextView
    /**
     * True only inside restoreState, so the listeners fired by its setters skip onFormChanged.
     */
    private var restoring = false
    private val rootView: View

    init {
        // Inflated without a parent, so the host attaches it through the view property.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_tato_content_email, null)

        emailInput = rootView.findViewById(R.id.et_email)
        agreeCheckBox = rootView.findViewById(R.id.cb_agree_email)
        agreeText = rootView.findViewById(R.id.tv_agree_email)
        sendCodeButton = rootView.findViewById(R.id.btn_get_email_code)

        emailInput.hint = LocaleController.getString("EmailInputHint", R.string.EmailInputHint)

        val bg = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dp(12f).toFloat()
            setColor(Theme.getColor("mainColor"))
        }
        sendCodeButton.background = bg
        sendCodeButton.text = LocaleController.getString("PhoneNextStep", R.string.PhoneNextStep)
        // Passes false because the field starts empty; the text watcher takes over after the first
        // edit.
        applyEnabledStyle(sendCodeButton, false)

        emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Whitespace-only input counts as empty, so "  " passes false. The checkbox does
                // not affect this style; the click handler checks it separately.
                applyEnabledStyle(sendCodeButton, s.toString().trim().isNotEmpty())
                notifyFormChanged()
            }
        })

        // Toggling only reports the change; the button style depends on the email text alone.
        agreeCheckBox.setOnCheckedChangeListener { _: CompoundButton, _: Boolean ->
            notifyFormChanged()
        }

        setupAgreement(context, agreeText, agreeCheckBox)

        sendCodeButton.setOnClickListener { onSendCodeClicked(context, it) }
    }

    override val title: String
        get() = LocaleController.getString("Email", R.string.Email)

    override val tip: String
        get() = LocaleController.getString("EmailOtpLoginTip", R.string.EmailOtpLoginTip)

    override val iconRes: Int = R.drawable.selector_login_tab_mail

    override val view: View
        get() = rootView

    /**
     * Checks run in order, so an empty email shakes the input even when the box is unticked. Only
     * a non-empty email with an unticked box shakes the agreement text.
     */
    private fun onSendCodeClicked(context: Context, view: View) {
        val email = emailInput.text.toString().trim()
        if (email.isEmpty()) {
            AndroidUtilities.shakeView(emailInput, 2f, 0)
            return
        }
        if (!agreeCheckBox.isChecked) {
            AndroidUtilities.shakeView(agreeText, 2f, 0)
            return
        }
        val message = LocaleController.getString("EmailConfirmHint", R.string.EmailConfirmHint)
        val ok = LocaleController.getString("Next", R.string.Next)
        val cancel = LocaleController.getString("Edit", R.string.Edit)
        // onEmailSubmit is invoked only from the lambda paired with the Next label, and it gets
        // the same trimmed email that passed validation.
        val dlg = TatoAlertDialog(context, email, message, ok, { onEmailSubmit?.invoke(email) }, cancel)
        dlg.show()
    }

    private fun notifyFormChanged() {
        if (!restoring) {
            onFormChanged?.invoke()
        }
    }

    private fun setupAgreement(context: Context, tv: TextView, cb: CheckBox) {
        val left = LocaleController.getString("TatoAgreementLeft", R.string.TatoAgreementLeft)
        val agreementName = LocaleController.getString("TatoAgreementName", R.string.TatoAgreementName)
        val langCode = LocaleController.getInstance().accountInfo?.languageCode
        // Chinese language codes join the two strings directly; others put one space between them.
        val isZh = langCode?.startsWith("zh") == true
        val fullText = buildString {
            append(left)
            if (!isZh) {
                append(' ')
            }
            append(agreementName)
        }
        val spannable = SpannableString(fullText)
        // The span offsets are taken from the built text, so they include any inserted space. A
        // 7-character left part plus a space gives start 8.
        val start = fullText.indexOf(agreementName)
        val end = start + agreementName.length
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The URL is read at tap time rather than at setup, and a null or empty value does
                // nothing.
                val url = MomentManager.getInstance().url
                if (!url.isNullOrEmpty()) {
                    onUrlClick?.invoke(url)
                }
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Theme.getColor("mainColor")
                ds.isUnderlineText = false
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = spannable
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setTextColor(Color.parseColor("#787878"))
    }

    /**
     * Called when the tab is selected, so focus and the keyboard go straight to the email field.
     */
    override fun onShown() {
        emailInput.requestFocus()
        AndroidUtilities.showKeyboard(emailInput)
    }

    /**
     * Holds the raw, untrimmed text, so restoring gives back exactly what was typed.
     */
    data class FormState(val email: String, val agreed: Boolean)

    val formState: FormState
        get() = FormState(emailInput.text.toString(), agreeCheckBox.isChecked)

    /**
     * The restoring flag surrounds the setters, so their listener callbacks skip onFormChanged.
     * The cursor is placed after the restored text.
     */
    fun restoreState(state: FormState) {
        restoring = true
        emailInput.setText(state.email)
        emailInput.setSelection(emailInput.length())
        agreeCheckBox.isChecked = state.agreed
        // Uses the same trimmed-non-empty rule as the text watcher.
        applyEnabledStyle(sendCodeButton, state.email.trim().isNotEmpty())
        restoring = false
    }
}

/*
 * Shows a two-step verification password screen. The first init block inflates the layout, and the
 * second fills in the texts and wires the listeners. The next button is restyled on every text
 * change according to whether the input is empty. A tap submits the text through onPasswordSubmit
 * only when it is non-empty. setPasswordHint and clearPassword let the host update the hint label
 * and reset the field.
 */
package org.normebex.ui.tatologin

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BaseFrameLayout
import x260ky.m720gs.a2m0t.wz00h.R

class PasswordView(context: Context) : BaseFrameLayout(context) {
    var onPasswordSubmit: ((String) -> Unit)? = null
    var onForgotClick: (() -> Unit)? = null
    
    init {
        View.inflate(context, R.layout.view_tato_password, this)
    }
    
    /**
     * Declared after the inflating init block so that findViewById runs against the inflated
     * views.
     */
    private val passwordInput: EditText = findViewById(R.id.et_password)
    private val hintView: TextView = findViewById(R.id.tv_password_hint_label)
    private val forgotView: TextView = findViewById(R.id.tv_forgot_password)
    private val nextButton: TextView = findViewById(R.id.btn_password_next)
    
    init {
        val titleView = findViewById<TextView>(R.id.tv_password_title)
        val subtitleView = findViewById<TextView>(R.id.tv_password_subtitle)
        titleView.text = LocaleController.getString("TwoStepVerificationTitle", R.string.TwoStepVerificationTitle)
        subtitleView.text = LocaleController.getString("TwoStepVerificationSubtitle", R.string.TwoStepVerificationSubtitle)
        passwordInput.hint = LocaleController.getString("TwoStepVerificationInputHint", R.string.TwoStepVerificationInputHint)
        forgotView.text = LocaleController.getString("TwoStepVerificationForgot", R.string.TwoStepVerificationForgot)
        forgotView.setTextColor(Theme.getColor("mainColor"))
        nextButton.background = GradientDrawable().apply {
            // Only rounded corners are set here. The button then starts styled as disabled and is
            // restyled with the current emptiness of the input on each change.
            cornerRadius = AndroidUtilities.dp(12f).toFloat()
        }
        nextButton.text = LocaleController.getString("PhoneNextStep", R.string.PhoneNextStep)
        applyEnabledStyle(nextButton, enabled = false)
        passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                applyEnabledStyle(nextButton, enabled = s.isNotEmpty())
            }
        })
        forgotView.setOnClickListener { onForgotClick?.invoke() }
        nextButton.setOnClickListener {
            val password = passwordInput.text.toString()
            // Empty input is ignored here, whatever the button currently looks like.
            if (password.isNotEmpty()) {
                onPasswordSubmit?.invoke(password)
            }
        }
    }
    
    fun focusPassword() {
        passwordInput.requestFocus()
        AndroidUtilities.showKeyboard(passwordInput)
    }
    
    fun setPasswordHint(hint: String?) {
        // Line breaks are removed and the ends trimmed, so " my pet\r\n " is shown as "my pet". A
        // null hint, a blank hint or one made only of line breaks hides the label.
        val cleaned = hint?.replace("\n", "")?.replace("\r", "")?.trim()
        if (!cleaned.isNullOrEmpty()) {
            hintView.text = LocaleController.formatString("TwoStepVerificationPasswordHint", R.string.TwoStepVerificationPasswordHint, cleaned)
            hintView.visibility = View.VISIBLE
        } else {
            hintView.visibility = View.GONE
        }
    }
    
    fun clearPassword() {
        // Clearing the Editable runs the text watcher, which restyles the next button as disabled.
        passwordInput.text.clear()
    }
}

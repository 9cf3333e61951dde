/*
 * Collects a first and a last name and passes both, trimmed, to submitListener. The next button
 * looks enabled only while the first name holds non-whitespace text. The click handler checks the
 * first name again and shakes that field if it is blank. The last name is optional and may be
 * passed on empty.
 */
package org.normebex.ui.tatologin

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.components.BaseFrameLayout
import x260ky.m720gs.a2m0t.wz00h.R

class TatoProfileView(
    context: Context,
) : BaseFrameLayout(context) {

    private val firstNameInput: EditText
    private val lastNameInput: EditText
    private val nextButton: TextView

    var submitListener: ((String, String) -> Unit)? = null

    init {
        View.inflate(context, R.layout.view_tato_profile, this)

        findViewById<TextView>(R.id.tv_profile_title).text =
            LocaleController.getString("TatoProfileTitle", R.string.TatoProfileTitle)
        firstNameInput = findViewById(R.id.et_first_name)
        lastNameInput = findViewById(R.id.et_last_name)
        nextButton = findViewById(R.id.btn_next)

        firstNameInput.hint = LocaleController.getString("TatoFirstNameHint", R.string.TatoFirstNameHint)
        lastNameInput.hint = LocaleController.getString("TatoLastNameHint", R.string.TatoLastNameHint)
        nextButton.text = LocaleController.getString("PhoneNextStep", R.string.PhoneNextStep)
        // These limits apply to the raw text before trimming, so leading or trailing spaces count
        // toward 16 and 24.
        firstNameInput.filters = arrayOf(InputFilter.LengthFilter(16))
        lastNameInput.filters = arrayOf(InputFilter.LengthFilter(24))

        // The GradientDrawable must be set before applyEnabledStyle, which recolours the
        // background only when it is of that type.
        nextButton.background = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dp(8f).toFloat()
        }
        nextButton.applyEnabledStyle(false)
        firstNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                // Only the first name decides the button state; the last name is never checked.
                nextButton.applyEnabledStyle(s.toString().trim().isNotEmpty())
            }
        })
        nextButton.setOnClickListener {
            val firstName = firstNameInput.text.toString().trim()
            if (firstName.isEmpty()) {
                AndroidUtilities.shakeView(firstNameInput, 2f, 0)
                return@setOnClickListener
            }
            val lastName = lastNameInput.text.toString().trim()
            AndroidUtilities.hideKeyboard(firstNameInput)
            // The keyboard is hidden for both fields because either one may hold focus.
            AndroidUtilities.hideKeyboard(lastNameInput)
            submitListener?.invoke(firstName, lastName)
        }
    }

    fun clearInputs() {
        // Emptying the first name fires its watcher, which turns the next button back to its
        // disabled look.
        firstNameInput.setText("")
        lastNameInput.setText("")
    }

    fun focusFirstName() {
        firstNameInput.requestFocus()
        AndroidUtilities.showKeyboard(firstNameInput)
    }
}

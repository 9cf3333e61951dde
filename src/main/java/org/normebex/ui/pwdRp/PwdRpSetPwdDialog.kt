/*
 * Collects a custom password in a dialog and passes it to callback. Input filters let through only
 * letters, digits and the CJK range U+4E00 to U+9FA5, and cap the text at 8 characters.
 * PasswordWatcher enables the confirm button only when exactly 8 characters are entered. Confirm
 * sends the text to callback and dismisses the dialog, while cancel just dismisses it. show opens
 * the dialog at once and moves focus and the keyboard to the input 200 ms later.
 */
package org.normebex.ui.pwdRp

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import io.dalberia.app.databinding.PwdRpSetPwdBinding
import java.util.regex.Pattern
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

class PwdRpSetPwdDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private val binding = PwdRpSetPwdBinding.inflate(LayoutInflater.from(context),null,false)
    /**
     * Kept as a field; it serves only as the input's rounded background.
     */
    private val background = GradientDrawable()
    /**
     * Optional; if unset, confirming only dismisses the dialog.
     */
    var callback : PwdRpSetPwdCallback? = null

    init {
        val view = binding.root
        val layoutBg = GradientDrawable()
        layoutBg.cornerRadius = AndroidUtilities.dpf(10f)
        layoutBg.setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        view.background = layoutBg

        binding.titleView.setTextColor(Theme.getColor("key_2e3134_ffffff"))
        binding.titleView.text = LocaleController.getString(R.string.PwdRpCustom)
        binding.subtitleView.setTextColor(Theme.getColor("key_2e3134_ffffff"))
        binding.subtitleView.text = LocaleController.getString(R.string.PwdRpSetSubTitle)

        background.cornerRadius = AndroidUtilities.dpf(10f)  // 设置圆角
        background.setColor(Theme.getColor("key_dayF8F8F8_nigh010101"))  // 设置背景颜色
        binding.passwordInput.background = background
        binding.passwordInput.setHintTextColor(Theme.getColor(Theme.key_disabledText))
        binding.passwordInput.setTextColor(Theme.getColor(Theme.key_primaryText))
        binding.passwordInput.hint = LocaleController.getString(R.string.PwdRpSetHint)
        binding.divider.setBackgroundColor(Theme.getColor("key_93979B"))
        binding.cancelButton.setTextColor(Theme.getColor(Theme.key_actionText))
        binding.cancelButton.text = LocaleController.getString(R.string.cancel)
        binding.confirmButton.setTextColor(Theme.getColor(Theme.key_disabledText))
        binding.confirmButton.text = LocaleController.getString(R.string.PwdRpSet)
        // Starts disabled because the input starts empty; PasswordWatcher turns it on later.
        binding.confirmButton.isEnabled = false

        // 设置输入限制
        binding.passwordInput.filters = arrayOf(
            // 特殊字符和空格过滤
            InputFilter { source, _, _, _, _, _ ->
                val pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5]")
                // Each inserted chunk is checked as a whole. If any character in it is disallowed,
                // returning an empty string drops the entire chunk, while null accepts it
                // unchanged. For example, pasting "ab c" inserts nothing because of the space.
                val matcher = pattern.matcher(source)
                if (matcher.find()) "" else null
            },
            // 长度限制
            InputFilter.LengthFilter(8)
        )

        // 监听输入变化，控制确认按钮状态
        binding.passwordInput.addTextChangedListener(PasswordWatcher(binding.passwordInput,binding))

        setupClickListeners()
        setContentView(binding.root)
    }

    private fun setupClickListeners() {
        binding.cancelButton.setOnClickListener { dismiss() }
        binding.confirmButton.setOnClickListener {
            // The text is sent as typed; the filters and the 8-character check have already
            // constrained it.
            callback?.onPasswordSet(binding.passwordInput.text.toString())
            dismiss()
        }
    }

    class PasswordWatcher(private val passwordInput: EditText, private val binding: PwdRpSetPwdBinding) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // LengthFilter(8) stops the text from growing past 8, so this enables confirm only for
            // a full entry. At 7 characters the button stays grey and disabled.
            if (passwordInput.length() == 8){
                binding.confirmButton.setTextColor(Theme.getColor(Theme.key_actionText))
                binding.confirmButton.isEnabled = true
            }else{
                binding.confirmButton.setTextColor(Theme.getColor(Theme.key_disabledText))
                binding.confirmButton.isEnabled = false
            }
        }

    }

    /**
     * super.show runs right away; the posted focus and keyboard request runs 200 ms later, after
     * the dialog has been shown.
     */
    override fun show() {
        // 延迟显示键盘
        binding.passwordInput.postDelayed({
            binding.passwordInput.requestFocus()
            AndroidUtilities.showKeyboard(binding.passwordInput)
        }, 200)
        super.show()
    }

    interface PwdRpSetPwdCallback{
        fun onPasswordSet(password : String)
    }

}

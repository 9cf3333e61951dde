/*
 * A bottom-anchored, screen-wide dialog asks for a numeric password and passes it to a callback
 * once enough characters are entered. onCreate inflates the layout, applies theme colours and the
 * localized title, and wires PasswordInput's listener to notifyPasswordComplete. The keyboard
 * opens 150 ms later. setCallback supplies the callback and the required length; until it is
 * called, the callback does nothing and the length is 6. clearPassword lets the caller reset the
 * input after a rejected attempt.
 */
package org.normebex.ui.wallet.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.myviews.pwlib.PasswordInput

class PasswordDialog(context: Context) : Dialog(context, R.style.loadingDialog) {

    private var passwordInput: PasswordInput? = null
    /**
     * The number of characters that completes entry. The callback fires when the cursor position
     * equals this number.
     */
    private var maxLength: Int = 6
    private var onResult: (String) -> Unit = {}

    private fun showKeyboardDelayed() {
        AndroidUtilities.showKeyboard(passwordInput)
    }

    fun clearPassword() {
        passwordInput?.clear()
    }
    override fun onCreate(savedINstanceState: Bundle?) {
        super.onCreate(savedINstanceState)
        val root = View.inflate(context, R.layout.dialog_wallet_password, null)
        root.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        setContentView(root)
        val window = window!!
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        // The width comes from the display metrics, so the dialog spans the full screen width.
        layoutParams.width = AndroidUtilities.displayMetrics.widthPixels
        window.attributes = layoutParams

        root.findViewById<TextView>(x260ky.m720gs.a2m0t.wz00h.R.id.title).text = LocaleController.getString("PayPassword1", R.string.PayPassword1)
        root.findViewById<TextView>(x260ky.m720gs.a2m0t.wz00h.R.id.title).setTextColor(Theme.getColor("key_walletTransferTextNormal"))
        passwordInput = root.findViewById(R.id.passwordInput)
        passwordInput?.setTextColor(Theme.getColor("key_walletTransferTextNormal"))
        passwordInput?.setBorderColor(Theme.getColor("key_walletTransferTextNormal"))
        passwordInput?.setOnInputListener { text, cursorPosition ->
            notifyPasswordComplete(text, cursorPosition)
        }
        // Focus is requested before the delayed showKeyboard call, so the keyboard attaches to
        // this input.
        passwordInput?.requestFocus()

        AndroidUtilities.runDelayed({showKeyboardDelayed()}, 150)
    }
    private fun notifyPasswordComplete(text: CharSequence, cursorPosition: Int) {
        // Example: with maxLength 6, the callback fires on the sixth character and not before. It
        // can fire again each time the cursor returns to 6.
        if (cursorPosition == maxLength) {
            val password = text.toString()
            onResult(password)
        }
    }
    /**
     * Can be called before or after the dialog is shown. notifyPasswordComplete reads both fields
     * at the time of each input event.
     */
    fun setCallback(maxLength: Int = 6, onResult: (String) -> Unit){
        this.onResult = onResult
        this.maxLength = maxLength
    }
}

package org.normebex.messenger.wallet

import android.text.InputType
import android.widget.EditText

/** How the wallet's input fields take what is typed. */
object WalletInputUtils {
    /** Lets the field take an amount of money: digits with a decimal point. */
    @JvmStatic
    fun applyAmountInput(view: EditText) {
        view.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }
}

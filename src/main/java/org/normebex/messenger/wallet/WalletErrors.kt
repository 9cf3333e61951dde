package org.normebex.messenger.wallet

import org.normebex.messenger.LocaleController
import x260ky.m720gs.a2m0t.wz00h.R

/** Texts for the wallet payment service's error codes. */
object WalletErrors {

    /** The text shown for a reply's errno: no reply at all is a network error. */
    @JvmStatic
    fun getWalletErrorTips(errno: String?): String = if (errno == null || errno == "ERR_NETWORK") {
        LocaleController.getString("InternetError", R.string.InternetError)
    } else {
        LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + " (" + errno + ")"
    }
}

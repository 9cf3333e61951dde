package org.normebex.ui.components

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.BaseFragment
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Tells the user that a request made for an account ended without a result: the error's text, or
 * the generic error when there is none. A toast, so it still shows after the screen has closed.
 */
object ChatErrorHelper {
    @JvmStatic
    fun showError(classGuid: Int, fragment: BaseFragment, account: String?, error: TLRPC.RpcError?) {
        val text = error?.text ?: LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred)
        AndroidUtilities.showToast(if (account.isNullOrEmpty()) text else "$account: $text")
    }
}

package org.normebex.ui.wallet

import android.content.DialogInterface
import android.os.Bundle
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.wallet.model.PayConfigRes
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The wallet screens' common base: the loading spinner shown while a wallet request runs, and the
 * error dialog a failed request shows.
 */
open class WalletBaseFragment(args: Bundle? = null) : BaseFragment(args) {

    private var loadingDialog: LoadingDialog? = null

    /** Shows the spinner; it can't be dismissed with back until hideLoading. */
    fun showLoading() {
        val activity = parentActivity ?: return
        if (loadingDialog?.isShowing == true) {
            return
        }
        val dialog = LoadingDialog(activity)
        dialog.setDismissible(false)
        dialog.setCanceledOnTouchOutside(false)
        loadingDialog = dialog
        dialog.show()
    }

    fun hideLoading() {
        try {
            loadingDialog?.dismiss()
        } catch (ignore: Exception) {
        }
        loadingDialog = null
    }

    /** The spinner for a request the user may cancel with back; onCancel runs then. */
    fun showProgress(onCancel: () -> Unit = {}) {
        showLoading()
        loadingDialog?.setDismissible(true)
        loadingDialog?.setOnCancelListener { onCancel() }
    }

    fun hideProgress() = hideLoading()

    /** A message with one button; onDismiss runs when the dialog closes. */
    fun showErrorDialog(message: String?, onDismiss: (DialogInterface?) -> Unit = {}) {
        val activity = parentActivity ?: return
        val builder = AlertDialog2.AlertDialogBuilder(activity)
        builder.setMessage(message ?: LocaleController.getString("WalletNetError", R.string.WalletNetError))
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        showDialog(builder.create()) { onDismiss(it) }
    }

    /** A failed request's message. */
    fun showError(message: String?) = showErrorDialog(message)

    override fun onFragmentDestroy() {
        hideLoading()
        super.onFragmentDestroy()
    }

    companion object {
        /** The spinner over a wallet screen that a view model drives. */
        @JvmStatic
        fun showLoading(fragment: BaseFragment) {
            (fragment as? WalletBaseFragment)?.showLoading()
        }
    }

    /** An error dialog whose dismissal runs the given action. */
    fun showAlertDialog(message: String?, onDismiss: () -> Unit) = showErrorDialog(message) { onDismiss() }

    private var currentPayType: String = "pwdpay"
    private var payConfig: PayConfigRes? = null

    /** How the screen's payment is made: "pwdpay", "fingerpay", "nosecrectpay" or "qrcode_pay". */
    val payType: String get() = currentPayType

    fun setPayType(type: String) {
        currentPayType = type
    }

    /** The pay ways the server last sent for the screen's payment. */
    fun getPayConfig(): PayConfigRes? = payConfig

    fun setPayConfig(config: PayConfigRes?) {
        payConfig = config
    }
}

package org.normebex.ui.wallet

import android.content.DialogInterface
import android.app.Activity
import android.os.Bundle
import java.security.KeyPair
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.Utilities
import org.normebex.messenger.wallet.WalletRequestManager
import org.normebex.ui.wallet.model.PayConfigRes
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.wallet.utils.WalletActions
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
    @JvmName("showRequestError")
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

    // The pay flow of the wallet's payment screens.

    private var loadedPayConfig: PayConfigRes? = null

    /** The wallet requests of this screen's account. */
    fun walletManager(): WalletRequestManager = WalletRequestManager.getInstance(currentAccount)

    fun dismissProgress() = hideLoading()

    /** The pay way the user chose last ("pwdpay" until one is saved), kept per account. */
    fun payType(): String = payPrefs().getString("pay_type", "pwdpay") ?: "pwdpay"

    fun savePayType(type: String) {
        payPrefs().edit().putString("pay_type", type).apply()
    }

    private fun payPrefs() = org.normebex.messenger.ApplicationLoader.applicationContext
        .getSharedPreferences("wallet_pay$currentAccount", Activity.MODE_PRIVATE)

    /** The pay config that came last, null before one came. */
    fun payConfig(): PayConfigRes? = loadedPayConfig

    fun handlePayConfig(config: PayConfigRes) {
        loadedPayConfig = config
    }

    /** Paying by password is not open to the user (no pay password yet): sets one first. */
    fun fallbackPay() {
        hideLoading()
        showAlertDialog(LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide)) {
            presentFragment(org.normebex.ui.walletactivities.WalletPasswordActivity(Bundle().apply { putInt("type", 0) }))
        }
    }

    /**
     * Trades a fresh EC key for the server's; the callback gets the [ExchangePublicKeyData] the
     * password is then encrypted with, or null when the exchange failed.
     */
    fun requestPayPassword(callback: (Array<Any?>) -> Unit) {
        val keyPair = Utilities.generateKeyPair()
        if (keyPair == null) {
            callback(arrayOf(null))
            return
        }
        val publicKey = Utilities.bytesToHex((keyPair.public as BCECPublicKey).q.getEncoded(true))
        walletManager().requestPublicKey(publicKey) { args ->
            val reply = args.firstOrNull() as? ExchgPubKey
            val data = if (reply?.errno == "ERR_OK") ExchangePublicKeyData(reply.data.publickey, reply.data.pubkeyid, keyPair) else null
            org.normebex.messenger.AndroidUtilities.runOnUIThread {
                if (data == null) {
                    hideLoading()
                    showError(reply?.des)
                }
                callback(arrayOf(data))
            }
        }
    }

    /** The pay password encrypted with the key of the exchange. */
    fun buildOrderParams(password: String, keyData: ExchangePublicKeyData): String =
        Utilities.getAesPwdKey(password, keyData.publicKey, keyData.keyPair)

    /** Closes the screen, handing the code to the screen below it. */
    fun finishWithResult(code: Int) {
        parentLayout?.fragmentsStack?.let { stack ->
            val index = stack.indexOf(this)
            if (index > 0) {
                stack[index - 1].onActivityResultFragment(code, Activity.RESULT_OK, null)
            }
        }
        finishFragment()
    }

    /** The server's key of one key exchange, its id, and the app's key pair of it. */
    class ExchangePublicKeyData(val publicKey: String, private val pubKeyId: Int, val keyPair: KeyPair) {
        fun getKeyId(): Int = pubKeyId

        /** The id of the shared key the password is encrypted with. */
        val symmetricKey: Int get() = pubKeyId
    }

    /** How the screen's payment is made: "pwdpay", "fingerpay", "nosecrectpay" or "qrcode_pay" (the saved choice). */
    val payType: String get() = payType()

    fun setPayType(type: String) = savePayType(type)

    /** The pay ways the server last sent for the screen's payment. */
    fun getPayConfig(): PayConfigRes? = payConfig()

    fun setPayConfig(config: PayConfigRes?) {
        loadedPayConfig = config
    }

    /**
     * The balance is too low for the payment: offers a top-up, whose button runs [onRecharge]
     * (with no values) after the dialog closes.
     */
    fun showRechargeDialog(onRecharge: (Array<Any?>) -> Unit) {
        showConfirmDialog(LocaleController.getString("BalanceNotEnough", R.string.BalanceNotEnough),
            LocaleController.getString("Recharge", R.string.Recharge), { _, _ -> onRecharge(arrayOf()) },
            LocaleController.getString("Cancel", R.string.Cancel), null)
    }

    /** Reloads the account's assets into the stored wallet info (walletAssetsLoaded follows). */
    fun refreshWallet() = WalletActions.fetchAssets(currentAccount, this)
}

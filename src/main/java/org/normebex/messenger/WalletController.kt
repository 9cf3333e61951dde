package org.normebex.messenger

import com.google.gson.Gson
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.wallet.model.MainInfoRequest
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.wallet

/** An account's wallet controller, as the wallet screens get it from getWalletController(). */
class WalletController private constructor(val currentAccount: Int) {

    /**
     * Fetches the wallet's main info (header 6) again and, when it comes, keeps it as the
     * account's wallet info and tells the wallet screens (walletStateChanged): the password and
     * email state may have changed on another screen or device.
     */
    fun refreshState() {
        val req = TLRPC2.ConnectionRequest()
        req.header = 6L
        req.data = MainInfoRequest().toJson()
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            val data = (response as? TLRPC.CaptchaAnswer)?.data ?: return@sendRequest
            val info = Gson().fromJson(data, WalletModel::class.java) ?: return@sendRequest
            if (info.e != 0) {
                return@sendRequest
            }
            AndroidUtilities.runOnUIThread {
                if (UserConfig.selectedAccount == currentAccount) {
                    wallet = info
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletStateChanged)
            }
        }
    }

    companion object {
        private val instances = arrayOfNulls<WalletController>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): WalletController = synchronized(instances) {
            instances[num] ?: WalletController(num).also { instances[num] = it }
        }
    }

    /**
     * Asks the server for the wallet's state and tells, on the main thread, whether the pay
     * password is still to be set (true: none is set yet, so a payment must set one first).
     */
    fun checkPayPassword(callback: (Boolean) -> Unit) {
        val req = TLRPC2.ConnectionRequest()
        req.header = 6L
        req.data = MainInfoRequest().toJson()
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            val data = (response as? TLRPC.CaptchaAnswer)?.data ?: return@sendRequest
            val info = Gson().fromJson(data, WalletModel::class.java) ?: return@sendRequest
            if (info.e != 0) {
                return@sendRequest
            }
            AndroidUtilities.runOnUIThread { callback(info.password_state != 1) }
        }
    }

    /** The page where the pay password is set. */
    fun createPasswordPage(): org.normebex.ui.ActionBar.BaseFragment =
        org.normebex.ui.walletactivities.WalletPasswordActivity(android.os.Bundle().apply { putInt("type", 0) })

    /**
     * The collect code's data (header [QR_INFO_HEADER]): the user's wallet id and name, the coins
     * the code may ask for and the page of what was collected. The callback gets a QrCodeInfoRes,
     * on the connection's thread; a failed request gives one with the error's code and text.
     */
    fun requestData(callback: org.normebex.ui.components.ResultCallback) {
        val req = TLRPC2.ConnectionRequest()
        req.header = QR_INFO_HEADER
        req.data = org.normebex.ui.wallet.model.BaseRequest().toJson()
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            val data = (response as? TLRPC.CaptchaAnswer)?.data
            val info = data?.let { Gson().fromJson(it, org.normebex.ui.wallet.model.QrCodeInfoRes::class.java) }
                ?: org.normebex.ui.wallet.model.QrCodeInfoRes().apply {
                    e = error?.code ?: -1
                    message = error?.text ?: LocaleController.getString("WalletNetError", x260ky.m720gs.a2m0t.wz00h.R.string.WalletNetError)
                }
            callback.onResult(info)
        }
    }
}

/** The header of the collect code's data request. */
const val QR_INFO_HEADER = 0x0BL

package org.normebex.messenger.wallet

import com.google.gson.Gson
import com.google.gson.JsonParser
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.CheckCodeResponse
import org.normebex.messenger.EmailSet
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.NotificationCenter
import org.normebex.tgnet.BankTypes.HeadData
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.wallet.model.BaseResponse
import org.normebex.ui.wallet.model.PayConfigRes
import org.normebex.ui.wallet.model.QrCodeTransferRequest
import org.normebex.ui.wallet.model.TransferConfigRes
import org.normebex.ui.wallet.model.TransferRequest

/**
 * An account's requests to the wallet's payment service. Each rides the messenger connection as a
 * JSON request whose header is the request's head; replies come back to a callback or, for the
 * password operations, as the notifications of their head.
 */
class WalletRequestManager private constructor(val account: Int) {

    companion object {
        /** Trades the app's EC public key for the server's (reply: [ExchgPubKey]). */
        const val HEAD_EXCHANGE_KEY = 0x45L
        const val HEAD_SET_PASSWORD = 3177503579L
        const val HEAD_CHANGE_PASSWORD = 1611069616L
        const val HEAD_BIND_EMAIL = 2204888006L
        const val HEAD_CHECK_PASSWORD = 886373698L
        /** The email code requests (get a code, set or change the pay email), told apart by their action. */
        const val HEAD_EMAIL = 3904923758L

        /**
         * The notifications posted for a head's reply: success, failure, and the class its reply
         * is read into for them (without one, the failure carries the errno).
         */
        private class Results(val success: Int, val failure: Int, val reply: Class<*>? = null)

        private val RESULTS = mapOf(
            HEAD_SET_PASSWORD to Results(NotificationCenter.walletSetPwdSuccess, NotificationCenter.walletSetPwdFailed),
            HEAD_CHANGE_PASSWORD to Results(NotificationCenter.walletChangePwdSuccess, NotificationCenter.walletChangePwdFailed),
            HEAD_BIND_EMAIL to Results(NotificationCenter.walletBindEmailSuccess, NotificationCenter.walletBindEmailFailed),
            HEAD_CHECK_PASSWORD to Results(NotificationCenter.walletCheckPwdSuccess, NotificationCenter.walletCheckPwdFailed, CheckCodeResponse::class.java),
            HEAD_EMAIL to Results(NotificationCenter.EMAIL_VERIFIED, NotificationCenter.EMAIL_VERIFY_RESULT, EmailSet::class.java)
        )

        private val instances = HashMap<Int, WalletRequestManager>()

        @JvmStatic
        fun getInstance(account: Int): WalletRequestManager = synchronized(instances) {
            instances.getOrPut(account) { WalletRequestManager(account) }
        }

        @JvmStatic
        fun getManager(account: Int): WalletRequestManager = getInstance(account)
    }

    private val gson = Gson()

    private fun send(head: Long, json: String, onReply: (String?) -> Unit): Int {
        val req = TLRPC2.ConnectionRequest()
        req.header = head
        req.data = json
        return ConnectionsManager.getInstance(account).sendRequest(req) { response, _ ->
            onReply((response as? TLRPC.CaptchaAnswer)?.data)
        }
    }

    /** Sends the public key (hex of the compressed point); the callback gets the [ExchgPubKey] reply. */
    fun requestPublicKey(publicKey: String, callback: ResultCallback) {
        send(HEAD_EXCHANGE_KEY, gson.toJson(mapOf("publickey" to publicKey))) { data ->
            val reply = data?.let { gson.fromJson(it, ExchgPubKey::class.java) }
                ?: ExchgPubKey().apply { errno = "ERR_NETWORK" }
            callback.onResult(reply)
        }
    }

    /**
     * Sends a password or email operation; its reply's errno "ERR_OK" posts the head's success
     * notification, any other errno its failure notification.
     */
    fun sendRequest(head: HeadData, json: String): Int {
        val results = RESULTS[head.head]
        return send(head.head, json) { data ->
            val errno = data?.let { JsonParser.parseString(it).asJsonObject.get("errno")?.asString } ?: "ERR_NETWORK"
            if (results != null) {
                val reply: Any = results.reply?.let { type -> data?.let { gson.fromJson(it, type) } ?: type.newInstance() } ?: errno
                AndroidUtilities.runOnUIThread {
                    val center = NotificationCenter.getInstance(account)
                    if (errno == "ERR_OK") {
                        center.postNotificationName(results.success, reply)
                    } else {
                        center.postNotificationName(results.failure, reply)
                    }
                }
            }
        }
    }

    /** Cancels the requests still waiting for their replies. */
    fun clearRequestIds(ids: List<Int>) {
        for (id in ids) {
            ConnectionsManager.getInstance(account).cancelRequest(id, true)
        }
    }

    /** An email code request; the callback gets the [EmailSet] reply, null when none came. */
    fun requestPayment(type: Int, json: String, callback: ResultCallback) {
        send(HEAD_EMAIL, json) { data ->
            callback.onResult(data?.let { gson.fromJson(it, EmailSet::class.java) })
        }
    }

    /** The coins the user may transfer to a chat user, posted as transferConfigLoaded. */
    fun requestCoinList() {
        send(HEAD_TRANSFER_CONFIG, "{}") { data ->
            val config = data?.let { gson.fromJson(it, TransferConfigRes::class.java) }
            AndroidUtilities.runOnUIThread {
                val center = NotificationCenter.getInstance(account)
                if (config != null && config.e == 0) {
                    center.postNotificationName(NotificationCenter.transferConfigLoaded, config)
                } else {
                    center.postNotificationName(NotificationCenter.transferError, config?.message ?: "")
                }
            }
        }
    }

    /** The ways the user can pay the amount of the coin, posted as payConfigLoaded. */
    fun requestBalance(refresh: Boolean, coinType: String?, amount: String) {
        send(WalletApi.HEAD_PAY_CONFIG, gson.toJson(mapOf("symbol" to coinType, "amount" to amount))) { data ->
            val config = data?.let { gson.fromJson(it, PayConfigRes::class.java) }
            AndroidUtilities.runOnUIThread {
                val center = NotificationCenter.getInstance(account)
                if (config != null && config.e == 0) {
                    center.postNotificationName(NotificationCenter.payConfigLoaded, config)
                } else {
                    center.postNotificationName(NotificationCenter.transferError, config?.message ?: "")
                }
            }
        }
    }

    /** A transfer to a chat user paid with the pay password (encrypted with the exchanged key pubkeyid). */
    fun requestPayment(coinType: String, token: String, amount: String, to: Int, pwd: String, pubkeyid: Int) {
        val request = TransferRequest()
        request.coin_type = coinType
        request.transfertoken = token
        request.amount = amount
        request.to = to
        request.pwd = pwd
        request.pubkeyid = pubkeyid
        request.payType = "pwdpay"
        sendWithdrawRequest(request)
    }

    /** Sends a transfer to a chat user; see [postPaymentResult]. */
    fun sendWithdrawRequest(request: TransferRequest) {
        send(HEAD_TRANSFER, request.toJson()) { data -> postPaymentResult(data) }
    }

    /** Sends a transfer to the payee of a scanned collect code; see [postPaymentResult]. */
    fun sendQrCodeTransfer(request: QrCodeTransferRequest) {
        send(HEAD_QR_TRANSFER, request.toJson()) { data -> postPaymentResult(data) }
    }

    /** A paid transfer posts paymentSuccess; a refused one errorCodeReceived with its message and code. */
    private fun postPaymentResult(data: String?) {
        val reply = data?.let { gson.fromJson(it, BaseResponse::class.java) }
        AndroidUtilities.runOnUIThread {
            val center = NotificationCenter.getInstance(account)
            if (reply != null && reply.e == 0) {
                center.postNotificationName(NotificationCenter.paymentSuccess)
            } else {
                center.postNotificationName(NotificationCenter.errorCodeReceived, reply?.message ?: "", reply?.e ?: -1)
            }
        }
    }

    /** Checks the pay password with the pay way's token (reply: walletCheckPwdSuccess or Failed). */
    fun verifyPassword(pwd: String, token: String) {
        val head = HeadData()
        head.head = HEAD_CHECK_PASSWORD
        sendRequest(head, gson.toJson(mapOf("pwd" to pwd, "token" to token)))
    }
}

/** Heads of the transfers to a chat user: the coins and limits, a transfer, one to a scanned collect code. */
const val HEAD_TRANSFER_CONFIG = 0x0DL
const val HEAD_TRANSFER = 0x0EL
const val HEAD_QR_TRANSFER = 0x0FL

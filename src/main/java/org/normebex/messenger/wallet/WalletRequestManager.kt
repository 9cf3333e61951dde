package org.normebex.messenger.wallet

import com.google.gson.Gson
import com.google.gson.JsonParser
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.EmailResponse
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.NotificationCenter
import org.normebex.tgnet.BankTypes.HeadData
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.components.ResultCallback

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

        /** The notifications posted for a password operation's head: success, then failure. */
        private val RESULTS = mapOf(
            HEAD_SET_PASSWORD to (NotificationCenter.walletSetPwdSuccess to NotificationCenter.walletSetPwdFailed),
            HEAD_CHANGE_PASSWORD to (NotificationCenter.walletChangePwdSuccess to NotificationCenter.walletChangePwdFailed),
            HEAD_BIND_EMAIL to (NotificationCenter.walletBindEmailSuccess to NotificationCenter.walletBindEmailFailed),
            HEAD_CHECK_PASSWORD to (NotificationCenter.walletCheckPwdSuccess to NotificationCenter.walletCheckPwdFailed)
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
     * Sends a password operation; its reply's errno "ERR_OK" posts the head's success
     * notification, any other errno its failure notification with the errno.
     */
    fun sendRequest(head: HeadData, json: String): Int {
        val results = RESULTS[head.head]
        return send(head.head, json) { data ->
            val errno = data?.let { JsonParser.parseString(it).asJsonObject.get("errno")?.asString } ?: "ERR_NETWORK"
            if (results != null) {
                AndroidUtilities.runOnUIThread {
                    if (errno == "ERR_OK") {
                        NotificationCenter.getInstance(account).postNotificationName(results.first)
                    } else {
                        NotificationCenter.getInstance(account).postNotificationName(results.second, errno)
                    }
                }
            }
        }
    }

    /** An email code request; the callback gets the [EmailResponse], null when none came. */
    fun requestPayment(type: Int, json: String, callback: ResultCallback) {
        send(HEAD_EMAIL, json) { data ->
            callback.onResult(data?.let { gson.fromJson(it, EmailResponse::class.java) })
        }
    }
}

package org.normebex.messenger.wallet

import com.google.gson.Gson
import java.math.BigDecimal
import java.math.RoundingMode
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.messenger.pwdRp.PwdRpController
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.redpacket.jsondata.ExchangeKeyRequest
import org.normebex.ui.redpacket.jsondata.ExchangePublicKeyResult
import org.normebex.ui.wallet.model.PayConfigRes

/** An account's wallet calls as the password red packet's send screen makes them (getWalletApi()). */
class WalletApi private constructor(private val account: Int) {

    companion object {
        /** The pay config of a payment: the pay ways the account has. */
        const val HEAD_PAY_CONFIG = 0x0CL

        private val instances = arrayOfNulls<WalletApi>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(account: Int): WalletApi = synchronized(instances) {
            instances[account] ?: WalletApi(account).also { instances[account] = it }
        }
    }

    /**
     * An amount of the coin as entered, cut to the coin's precision (that of its smallest amount in
     * the red packet config); text that is no number throws NumberFormatException.
     */
    fun convert(symbol: String, amount: String): String {
        val value = BigDecimal(amount)
        val limit = PwdRpController.get(account).currencies.find { it.symbol == symbol }?.limit
        val scale = limit?.let { BigDecimal(it).scale() } ?: return value.toPlainString()
        return value.setScale(scale, RoundingMode.DOWN).toPlainString()
    }

    /** Asks for the pay config of paying amount of the coin; it comes as walletUpdate with the [PayConfigRes]. */
    fun requestPayConfig(symbol: String, amount: String) {
        val req = TLRPC2.ConnectionRequest()
        req.header = HEAD_PAY_CONFIG
        req.data = Gson().toJson(mapOf("symbol" to symbol, "amount" to amount))
        ConnectionsManager.getInstance(account).sendRequest(req) { response, _ ->
            val config = (response as? TLRPC.CaptchaAnswer)?.data?.let { Gson().fromJson(it, PayConfigRes::class.java) }
                ?: return@sendRequest
            AndroidUtilities.runOnUIThread {
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.walletUpdate, config)
            }
        }
    }

    /**
     * Exchanges public keys; the callback gets the server's key as an [ExchangePublicKeyResult], or
     * the server's error text.
     */
    fun exchangePublicKey(request: ExchangeKeyRequest, callback: (Array<Any?>?) -> Unit) {
        WalletRequestManager.getInstance(account).requestPublicKey(request.publicKey) { args ->
            val reply = args.firstOrNull() as? ExchgPubKey
            callback(
                when {
                    reply == null -> null
                    reply.errno == "ERR_OK" -> arrayOf(ExchangePublicKeyResult(reply.data.publickey, reply.data.pubkeyid))
                    else -> arrayOf(reply.des.ifEmpty { reply.errno })
                }
            )
        }
    }
}

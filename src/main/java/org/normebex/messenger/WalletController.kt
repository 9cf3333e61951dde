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
        /** A guaranteed trade's requests: what a trade may be, a trade's order, calling a trade off. */
        const val HEAD_TRADE_CONFIG = 0x38L
        const val HEAD_TRADE_CHECK = 0x39L
        const val HEAD_TRADE_CANCEL = 0x3AL
        /** A trade's fee, starting a trade, paying one. */
        const val HEAD_TRADE_FEE = 0x3BL
        const val HEAD_TRADE_START = 0x5AL
        const val HEAD_TRADE_PAY = 0x5BL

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

    // ---- guaranteed trades ----

    /**
     * Sends a trade request; a reply with e 0 posts [success] with the reply read as [type], any
     * other its message as [failure] (the wallet's network error when no reply came).
     */
    private fun <T : org.normebex.ui.wallet.model.BaseResponse> sendTradeRequest(head: Long, json: String, type: Class<T>, success: Int, failure: Int) {
        val req = TLRPC2.ConnectionRequest()
        req.header = head
        req.data = json
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            val reply = (response as? TLRPC.CaptchaAnswer)?.data?.let { Gson().fromJson(it, type) }
            AndroidUtilities.runOnUIThread {
                val center = NotificationCenter.getInstance(currentAccount)
                if (reply != null && reply.e == 0) {
                    center.postNotificationName(success, reply)
                } else {
                    center.postNotificationName(failure, reply?.message?.takeIf { it.isNotEmpty() }
                        ?: LocaleController.getString("WalletNetError", x260ky.m720gs.a2m0t.wz00h.R.string.WalletNetError), reply?.e ?: -1)
                }
            }
        }
    }

    /** What a guaranteed trade may be: transactionConfigLoaded with the TransactionConfigRes, else transactionConfigLoadFailed. */
    fun requestTransactionConfig() = sendTradeRequest(HEAD_TRADE_CONFIG, org.normebex.ui.wallet.model.BaseRequest().toJson(),
        org.normebex.ui.wallet.model.TransactionConfigRes::class.java, NotificationCenter.transactionConfigLoaded, NotificationCenter.transactionConfigLoadFailed)

    /** A trade's order: transactionStatusLoaded with the CheckTransactionRespData, else transactionStatusLoadFailed. */
    fun checkTransaction(request: org.normebex.ui.wallet.model.OrderInfoRequest) = sendTradeRequest(HEAD_TRADE_CHECK, request.toJson(),
        org.normebex.ui.wallet.model.CheckTransactionRespData::class.java, NotificationCenter.transactionStatusLoaded, NotificationCenter.transactionStatusLoadFailed)

    /** The pay ways for paying [amount] of [symbol] in a [scene] ("deal"): payConfigLoaded with the PayConfigRes, else payConfigFailed. */
    fun requestPayConfig(scene: String, symbol: String, amount: String) = sendTradeRequest(org.normebex.messenger.wallet.WalletApi.HEAD_PAY_CONFIG,
        Gson().toJson(mapOf("scene" to scene, "symbol" to symbol, "amount" to amount)),
        org.normebex.ui.wallet.model.PayConfigRes::class.java, NotificationCenter.payConfigLoaded, NotificationCenter.payConfigFailed)

    /** A trade's handling fee: transactionHandlingLoaded with the TransactionHandlingResData, else transactionHandlingFailed. */
    fun requestTransactionHandling(request: org.normebex.ui.wallet.model.TransactionPreviewData) = sendTradeRequest(HEAD_TRADE_FEE, request.toJson(),
        org.normebex.ui.wallet.model.TransactionHandlingResData::class.java, NotificationCenter.transactionHandlingLoaded, NotificationCenter.transactionHandlingFailed)

    /** Starts a trade with the pay password: transactionCompleted with the TransactionResData, else transactionFailed (message, code). */
    fun submitTransaction(request: org.normebex.ui.wallet.model.ExchangeData) = sendTradeRequest(HEAD_TRADE_START, request.toJson(),
        org.normebex.ui.wallet.model.TransactionResData::class.java, NotificationCenter.transactionCompleted, NotificationCenter.transactionFailed)

    /** The other side pays a trade with the pay password: payOrderSuccess with the TransactionResData, else payOrderFailed (message, code). */
    fun payOrder(request: org.normebex.ui.wallet.model.TransactionPayReq) = sendTradeRequest(HEAD_TRADE_PAY, request.toJson(),
        org.normebex.ui.wallet.model.TransactionResData::class.java, NotificationCenter.payOrderSuccess, NotificationCenter.payOrderFailed)

    /** Calls off the user's trade: guaranteedTradeCanceled, else guaranteedTradeCancelFailed. */
    fun cancelGuaranteedTrade(request: org.normebex.ui.wallet.model.CancelTradeRequest) = sendTradeRequest(HEAD_TRADE_CANCEL, request.toJson(),
        org.normebex.ui.wallet.model.BaseResponse::class.java, NotificationCenter.guaranteedTradeCanceled, NotificationCenter.guaranteedTradeCancelFailed)

    /**
     * Checks whether the wallet can be used now (its main info comes and it is not locked) and
     * tells the asking page (walletStateChecked, with that answer and false): it then loads its
     * data, or says why the wallet can't be used.
     */
    fun checkState() {
        val req = TLRPC2.ConnectionRequest()
        req.header = 6L
        req.data = MainInfoRequest().toJson()
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            val data = (response as? TLRPC.CaptchaAnswer)?.data
            val info = data?.let { Gson().fromJson(it, WalletModel::class.java) }
            val usable = info != null && info.e == 0 && info.locked == 0
            AndroidUtilities.runOnUIThread {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletStateChecked, usable, false)
            }
        }
    }

    /** The themes a red packet may wear, built by prepareRpmTheme; the sender's pick is kept by its code. */
    val rpmThemes = ArrayList<org.normebex.ui.redpacket.RedpacketPromptData>()
    private var rpmTheme: org.normebex.ui.redpacket.RedpacketPromptData? = null

    fun prepareRpmTheme() {
        if (rpmThemes.isNotEmpty()) return
        val themes = arrayOf(
            arrayOf("default", LocaleController.getString(x260ky.m720gs.a2m0t.wz00h.R.string.RpmThemeDefault), LocaleController.getString(x260ky.m720gs.a2m0t.wz00h.R.string.RpmThemeDefaultText)),
            arrayOf("lucky", LocaleController.getString(x260ky.m720gs.a2m0t.wz00h.R.string.RpmThemeLucky), LocaleController.getString(x260ky.m720gs.a2m0t.wz00h.R.string.RpmThemeLuckyText)),
            arrayOf("blessing", LocaleController.getString(x260ky.m720gs.a2m0t.wz00h.R.string.RpmThemeBlessing), LocaleController.getString(x260ky.m720gs.a2m0t.wz00h.R.string.RpmThemeBlessingText)))
        val icons = intArrayOf(x260ky.m720gs.a2m0t.wz00h.R.drawable.icon_default_redpacket,
            x260ky.m720gs.a2m0t.wz00h.R.drawable.icon_redpacket_sign_lucky, x260ky.m720gs.a2m0t.wz00h.R.drawable.icon_redpacket_blessing)
        for (i in themes.indices) {
            val theme = org.normebex.ui.redpacket.RedpacketPromptData()
            theme.code = themes[i][0]
            theme.name = themes[i][1]
            theme.defaultMessage = themes[i][2]
            theme.icon = icons[i]
            rpmThemes.add(theme)
        }
    }

    /** The theme picked last (saved by its code), or the first theme. */
    fun getRpmTheme(): org.normebex.ui.redpacket.RedpacketPromptData {
        rpmTheme?.let { return it }
        prepareRpmTheme()
        val code = MessagesController.getInstance(currentAccount).getMainSettings().getString("rpmTheme", null)
        return rpmThemes.firstOrNull { it.code == code } ?: rpmThemes[0]
    }

    fun setRpmTheme(theme: org.normebex.ui.redpacket.RedpacketPromptData) {
        rpmTheme = theme
        MessagesController.getInstance(currentAccount).getMainSettings().edit().putString("rpmTheme", theme.code).apply()
    }

    // ---- the coin red packet's send screen ----

    /** The coin red packet config last loaded: the coins with the user's balances, the limits. */
    private var rpmConfig: org.normebex.ui.redpacket.jsondata.ConfigHolder? = null

    private fun rpmCoin(symbol: String?) = rpmConfig?.coinInfos?.firstOrNull { it.symbol == symbol }

    /**
     * Loads the coin red packet config (header [org.normebex.messenger.RedpacketController.HEAD_CONFIG],
     * version 1); the callback gets the [org.normebex.ui.redpacket.jsondata.ConfigHolder], the
     * server's error text, or nothing when no answer came.
     */
    fun loadRpmConfig(callback: org.normebex.ui.components.ResultCallback) {
        val req = TLRPC2.ConnectionRequest()
        req.header = RedpacketController.HEAD_CONFIG
        req.data = "{\"version\":1}"
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            val data = (response as? TLRPC.CaptchaAnswer)?.data
            val reply = data?.let { com.google.gson.JsonParser.parseString(it).asJsonObject }
            when {
                reply == null -> callback.onResult(error?.text)
                reply.has("e") && reply.get("e").asInt != 0 -> callback.onResult(reply.get("message")?.asString)
                else -> {
                    val config = Gson().fromJson(reply, org.normebex.ui.redpacket.jsondata.ConfigHolder::class.java)
                    rpmConfig = config
                    val coins = RedpacketController.getInstance(currentAccount).coinInfoMap
                    config?.coinInfos?.forEach { coins[it.symbol] = it }
                    callback.onResult(config)
                }
            }
        }
    }

    /** The coin the user sent a packet in last, null before the first. */
    fun getDefaultCoinType(): String? = MessagesController.getInstance(currentAccount).getMainSettings().getString("rpmCoinType", null)

    fun saveCoinType(type: String) {
        MessagesController.getInstance(currentAccount).getMainSettings().edit().putString("rpmCoinType", type).apply()
    }

    fun getCoinIcon(symbol: String): String? = rpmCoin(symbol)?.iconurl

    fun getCoinBalance(symbol: String): String = rpmCoin(symbol)?.balance ?: "0"

    /** The smallest amount of the coin a share may be. */
    fun getMinAmount(symbol: String): String = rpmCoin(symbol)?.limit ?: "0"

    /** The coin's decimals: those of its smallest amount. */
    fun getDecimalPlaces(symbol: String): Int = rpmCoin(symbol)?.limit?.let { java.math.BigDecimal(it).scale() } ?: 2

    /** One coin's price in the fiat currency (only USD is known), "0" while unknown. */
    fun getExchangeRate(symbol: String, fiat: String): String =
        rpmCoin(symbol)?.usdRate?.takeIf { fiat == "USD" }?.toPlainString() ?: "0"

    /** The amount cut to the coin's decimals; text that is no number throws NumberFormatException. */
    fun formatAmount(symbol: String, amount: String): String =
        java.math.BigDecimal(amount).setScale(getDecimalPlaces(symbol), java.math.RoundingMode.DOWN).toPlainString()

    /** The coin amount's worth in the fiat currency, two decimals. */
    fun convertAmount(fiat: String, symbol: String, amount: String): String = try {
        java.math.BigDecimal(amount).multiply(java.math.BigDecimal(getExchangeRate(symbol, fiat))).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()
    } catch (e: NumberFormatException) {
        "0.00"
    }

    /** Asks for the pay ways of paying the amount of the coin; EVENT_PAY_CONFIG_LOADED brings the PayConfigRes. */
    fun requestPayment(symbol: String, amount: String) {
        val req = TLRPC2.ConnectionRequest()
        req.header = org.normebex.messenger.wallet.WalletApi.HEAD_PAY_CONFIG
        req.data = Gson().toJson(mapOf("symbol" to symbol, "amount" to amount))
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            val config = (response as? TLRPC.CaptchaAnswer)?.data?.let { Gson().fromJson(it, org.normebex.ui.wallet.model.PayConfigRes::class.java) }
                ?: return@sendRequest
            AndroidUtilities.runOnUIThread {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.EVENT_PAY_CONFIG_LOADED, config)
            }
        }
    }

    /** Exchanges public keys; the callback gets the server's ExchangePublicKeyResult, its error text, or nothing. */
    fun requestPubKey(request: org.normebex.ui.redpacket.jsondata.ExchangeKeyRequest, callback: org.normebex.ui.components.ResultCallback) {
        org.normebex.messenger.wallet.WalletApi.getInstance(currentAccount).exchangePublicKey(request) { args ->
            if (args == null) callback.onResult() else callback.onResult(*args)
        }
    }

    /** Forgets the red packet config: the send screen closed or the connection was lost. */
    fun release() {
        rpmConfig = null
    }
}

/** The header of the collect code's data request. */
const val QR_INFO_HEADER = 0x0BL

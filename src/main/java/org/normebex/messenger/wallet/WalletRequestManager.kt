package org.normebex.messenger.wallet

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BankListData
import org.normebex.messenger.BindCount
import org.normebex.messenger.CheckCodeResponse
import org.normebex.messenger.EmailSet
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.KeyId
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MonthSum
import org.normebex.messenger.MonthSumData
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.OrderHistory
import org.normebex.messenger.PayFailureInfo
import org.normebex.messenger.QueryBindInfoData
import org.normebex.messenger.TransactionRecord
import org.normebex.messenger.WalletBalanceInfo
import org.normebex.messenger.WalletLimit
import org.normebex.messenger.WithdrawLimit
import org.normebex.messenger.WithdrawLimitData
import org.normebex.messenger.WithdrawResult
import org.normebex.tgnet.BankTypes.HeadData
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.wallet.model.CurrencyIconRes
import org.normebex.ui.wallet.model.PayConfigRes
import org.normebex.ui.wallet.model.TransferInfoRes
import org.normebex.ui.wallet.model.PayOrder
import org.normebex.ui.wallet.model.PayResponse
import org.normebex.ui.wallet.model.BaseResponse
import org.normebex.ui.wallet.model.QrCodeTransferRequest
import org.normebex.ui.wallet.model.TransferConfigRes
import org.normebex.ui.wallet.model.TransferRequest
import org.normebex.ui.wallet.model.NosecretpaySetReq
import org.normebex.ui.wallet.model.WalletPaySetRes
import org.normebex.ui.wallet.model.setPaySettings
import org.normebex.ui.wallet.model.ModifyNosecretTokenReq
import org.normebex.ui.wallet.model.ModifyNosecretTokenRes
import org.normebex.ui.wallet.model.OrderDetailRes
import org.normebex.ui.wallet.model.PayRes
import org.normebex.ui.wallet.model.PaymentData
import x260ky.m720gs.a2m0t.wz00h.R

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
        /** Pays a premium tier from the wallet (reply: [PayResponse]). */
        const val HEAD_PREMIUM_PAY = 0x70L
        /** A coin's icon and whether it can be bought with money (reply: [CurrencyIconRes]). */
        const val HEAD_COIN_INFO = 0x71L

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

        /** The fiat wallet's requests: its balance, its bound accounts, a month's records and the top-up channels. */
        const val HEAD_FIAT_INFO = 2855361163L
        const val HEAD_BIND_INFO = 3116000524L
        const val HEAD_FIAT_RECORDS = 1248181452L
        const val HEAD_RECHARGE_CHANNELS = 2582187914L

        /** A withdrawal to a bound account, and the limits of withdrawals and of top-ups. */
        const val HEAD_WITHDRAW = 1731575203L
        /** A payment from the fiat wallet to a user (PayConfirmInfo). */
        const val HEAD_PAY = 359555602L
        const val HEAD_WITHDRAW_LIMIT = 2990118374L
        const val HEAD_RECHARGE_LIMIT = 3527740951L

        /** A page of the money details' records. */
        const val HEAD_ORDER_PAGE = 3401796361L

        /** The banks a card can be bound from, an account binding, and the session key's check. */
        const val HEAD_BANK_LIST = 950719628L
        const val HEAD_BIND_ACCOUNT = 974328517L
        const val HEAD_AUTH_KEY = 14902525L

        /** The details of one record of the money details (reply: [TransactionRecord]). */
        const val HEAD_ORDER_DETAIL = 1660474302L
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
        if (head.head == HEAD_BANK_LIST || head.head == HEAD_BIND_ACCOUNT) {
            return send(head.head, json) { data ->
                val reply = data?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
                AndroidUtilities.runOnUIThread { onBindReply(head.head, reply) }
            }
        }
        if (head.head == HEAD_FIAT_INFO || head.head == HEAD_PAY) {
            return sendInputPayment(head, json)
        }
        val results = RESULTS[head.head]
        return send(head.head, json) { data ->
            val errno = data?.let { runCatching { JsonParser.parseString(it).asJsonObject.get("errno")?.asString }.getOrNull() } ?: "ERR_NETWORK"
            if (results != null) {
                val reply: Any = results.reply?.let { type -> data?.let { runCatching { gson.fromJson(it, type) }.getOrNull() } ?: type.newInstance() } ?: errno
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
            callback.onResult(data?.let { runCatching { gson.fromJson(it, EmailSet::class.java) }.getOrNull() })
        }
    }

    /**
     * Asks for the pay ways open to paying amount of the coin; payConfigDidLoad brings the
     * [PayConfigRes] (with no argument when no answer came).
     */
    fun requestPayConfig(fingerprint: Boolean, symbol: String, amount: String) {
        send(WalletApi.HEAD_PAY_CONFIG, gson.toJson(mapOf("symbol" to symbol, "amount" to amount, "fingerprint" to fingerprint))) { data ->
            val config = data?.let { gson.fromJson(it, PayConfigRes::class.java) }
            AndroidUtilities.runOnUIThread {
                val center = NotificationCenter.getInstance(account)
                if (config != null) center.postNotificationName(NotificationCenter.payConfigDidLoad, config)
                else center.postNotificationName(NotificationCenter.payConfigDidLoad)
            }
        }
    }

    /**
     * Sends a premium order paid with the pay password; payResultDidLoad brings the [PayResponse],
     * or a TLRPC.RpcError when the request failed.
     */
    fun sendFansSettingData(order: PayOrder) {
        val json = gson.toJson(mapOf("password" to order.orderParam, "salt" to order.orderKey, "amount" to order.orderAmount, "order_id" to order.orderId))
        val req = TLRPC2.ConnectionRequest()
        req.header = HEAD_PREMIUM_PAY
        req.data = json
        ConnectionsManager.getInstance(account).sendRequest(req) { response, error ->
            val result: Any = (response as? TLRPC.CaptchaAnswer)?.data?.let { gson.fromJson(it, PayResponse::class.java) }
                ?: error ?: TLRPC.RpcError()
            AndroidUtilities.runOnUIThread {
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.payResultDidLoad, result)
            }
        }
    }

    /** Asks for the coin's icon and whether it can be bought; currencyIconLoaded brings the [CurrencyIconRes]. */
    fun requestCoinInfo(symbol: String) {
        send(HEAD_COIN_INFO, gson.toJson(mapOf("coin_type" to symbol))) { data ->
            val icons = data?.let { gson.fromJson(it, CurrencyIconRes::class.java) } ?: CurrencyIconRes()
            AndroidUtilities.runOnUIThread {
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.currencyIconLoaded, icons)
            }
        }
    }

    // ---- the fiat wallet ----

    /** The fiat wallet's balance last loaded, null until one comes (and after [clearWalletInfo]). */
    var balanceInfo: WalletBalanceInfo? = null
        private set

    /** The fiat wallet's top-up channels last loaded, null until [requestExchangeRate] is answered. */
    var walletAccount: WalletAccount? = null
        private set

    /**
     * Sends a request of the fiat wallet. The reply's fields are posted as the notifications of its
     * head; a refusal posts walletRequestError (message, the sender's tag [type], code, head), a
     * request that got no reply walletRequestFailed (the same), and other replies walletResultReceived
     * (the reply, tag).
     */
    fun sendInputPayment(head: HeadData, json: String, type: Int = 0): Int = send(head.head, json) { data ->
        val reply = data?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
        AndroidUtilities.runOnUIThread { onFiatReply(head.head, type, reply) }
    }

    fun sendWalletRequest(head: HeadData, json: String): Int = sendInputPayment(head, json)

    /** Asks for the top-up channels of the fiat wallet (kept in [walletAccount]). */
    fun requestExchangeRate(): Int = sendInputPayment(
        RequestKeys.newHead(HEAD_RECHARGE_CHANNELS),
        gson.toJson(KeyId(ConnectionsManager.getInstance(account).authKeyId)), 1
    )

    private fun onFiatReply(head: Long, type: Int, reply: JsonObject?) {
        if (onLimitReply(head, reply)) return
        val center = NotificationCenter.getInstance(account)
        if (reply == null) {
            val message = WalletErrors.getErrorCodeTips(-100)
            when (head) {
                HEAD_FIAT_INFO -> center.postNotificationName(NotificationCenter.walletBalanceLoadFailed, message)
                HEAD_BIND_INFO -> center.postNotificationName(NotificationCenter.bindInfoLoadFailed, message)
                HEAD_ORDER_DETAIL -> center.postNotificationName(NotificationCenter.LOAD_MORE_FAILED, message, type)
            }
            center.postNotificationName(NotificationCenter.walletRequestFailed, message, type, -100, head)
            return
        }
        val code = reply.get("e")?.asInt ?: 0
        if (code != 0) {
            val message = reply.get("message")?.asString?.takeIf { it.isNotEmpty() } ?: WalletErrors.getErrorCodeTips(code)
            when (head) {
                HEAD_FIAT_INFO -> center.postNotificationName(NotificationCenter.walletBalanceLoadFailed, message)
                HEAD_BIND_INFO -> center.postNotificationName(NotificationCenter.bindInfoLoadFailed, message)
                HEAD_ORDER_DETAIL -> center.postNotificationName(NotificationCenter.LOAD_MORE_FAILED, message, type)
            }
            center.postNotificationName(NotificationCenter.walletRequestError, message, type, code, head)
            return
        }
        when (head) {
            HEAD_FIAT_INFO -> {
                val info = gson.fromJson(reply, WalletBalanceInfo::class.java)
                balanceInfo = info
                center.postNotificationName(NotificationCenter.walletBalanceLoaded, info)
            }
            HEAD_BIND_INFO -> {
                val list = ArrayList<QueryBindInfoData>()
                reply.getAsJsonArray("list")?.forEach { list.add(gson.fromJson(it, QueryBindInfoData::class.java)) }
                center.postNotificationName(NotificationCenter.bindInfoLoaded, list)
            }
            HEAD_RECHARGE_CHANNELS -> walletAccount = gson.fromJson(reply, WalletAccount::class.java)
            HEAD_AUTH_KEY -> center.postNotificationName(NotificationCenter.bindVerified)
            HEAD_ORDER_PAGE -> onOrderPage(type, reply)
            HEAD_ORDER_DETAIL -> center.postNotificationName(NotificationCenter.ORDER_DETAIL_LOADED,
                gson.fromJson(reply, TransactionRecord::class.java), type)
            else -> {
                if (head == HEAD_FIAT_RECORDS) onMonthSum(type, reply)
                center.postNotificationName(NotificationCenter.walletResultReceived, reply.toString(), type)
            }
        }
    }

    /** Cancels the requests of a screen that goes away, and forgets them. */
    fun enableTokens(ids: MutableList<Int>) {
        clearRequestIds(ArrayList(ids))
        ids.clear()
    }

    /** Forgets the balance, so that a screen shown again loads it anew. */
    fun clearWalletInfo() {
        balanceInfo = null
    }

    /** Whether the payment service has locked the fiat wallet: its actions are refused then. */
    fun hasBalance(): Boolean = balanceInfo?.locked == 1

    /** What a locked wallet tells the user, with the time it is unlocked when one is given. */
    fun getBlockedHint(): String {
        val unbanTime = balanceInfo?.unban_time ?: 0L
        val text = if (unbanTime == 0L) LocaleController.getString("WalletBlockedHint", R.string.WalletBlockedHint)
        else String.format(LocaleController.getString("WalletBlockedHintWithTime", R.string.WalletBlockedHintWithTime),
            AndroidUtilities.formatDuration(unbanTime.toString(), LocaleController.getString("TimeFormat", R.string.TimeFormat)))
        return text.replace("un1", LocaleController.getString("", R.string.supportBotText))
    }

    // ---- the fiat wallet's limits and withdrawals ----

    /** The top-up limits last loaded ([requestWalletLimit]), null until they come. */
    var walletLimit: WalletLimit? = null
        private set

    /** Asks for what a withdrawal may be (withdrawLimitLoaded with [WithdrawLimitData], else withdrawLimitLoadFailed). */
    fun requestLimitRecord(): Int = sendInputPayment(
        RequestKeys.requestType(HEAD_WITHDRAW_LIMIT),
        gson.toJson(KeyId(ConnectionsManager.getInstance(account).authKeyId))
    )

    /** Asks for the top-up limits (kept in [walletLimit]; rechargeLimitLoaded, else rechargeLimitLoadFailed). */
    fun requestWalletLimit(): Int = sendInputPayment(
        RequestKeys.requestType(HEAD_RECHARGE_LIMIT),
        gson.toJson(KeyId(ConnectionsManager.getInstance(account).authKeyId))
    )

    /**
     * Posts the replies of the limits and of a withdrawal; false for other heads and for a
     * withdrawal that got no reply (walletRequestFailed tells of it).
     */
    private fun onLimitReply(head: Long, reply: JsonObject?): Boolean {
        val center = NotificationCenter.getInstance(account)
        val code = reply?.get("e")?.asInt ?: -100
        when (head) {
            HEAD_WITHDRAW_LIMIT -> if (code == 0) {
                center.postNotificationName(NotificationCenter.withdrawLimitLoaded, gson.fromJson(reply, WithdrawLimit::class.java).data)
            } else {
                center.postNotificationName(NotificationCenter.withdrawLimitLoadFailed, code)
            }
            HEAD_RECHARGE_LIMIT -> if (code == 0) {
                walletLimit = gson.fromJson(reply, WalletLimit::class.java)
                center.postNotificationName(NotificationCenter.rechargeLimitLoaded, walletLimit)
            } else {
                center.postNotificationName(NotificationCenter.rechargeLimitLoadFailed, code)
            }
            HEAD_PAY -> when {
                reply == null -> center.postNotificationName(NotificationCenter.walletPayFailed, -100, null)
                code == 0 -> center.postNotificationName(NotificationCenter.walletPaySucceeded)
                else -> {
                    // A refused password carries its tries and freeze time; other refusals only their code.
                    val data = reply.getAsJsonObject("data")
                    val failure = data?.let {
                        PayFailureInfo(code, code, it.get("errortimes")?.asInt ?: 0, it.get("freezeTime")?.asInt ?: 0)
                    }
                    center.postNotificationName(NotificationCenter.walletPayFailed, code, failure)
                }
            }
            HEAD_WITHDRAW -> when {
                reply == null -> return false
                code == 0 -> center.postNotificationName(NotificationCenter.withdrawSuccess)
                else -> center.postNotificationName(NotificationCenter.withdrawFailed, gson.fromJson(reply, WithdrawResult::class.java))
            }
            else -> return false
        }
        return true
    }

    // ---- the money details ----

    /**
     * A page of records: a page with records posts walletOrdersLoaded (the records, the sender's
     * tag), an empty one walletOrdersFinished (the tag): there are no more.
     */
    private fun onOrderPage(type: Int, reply: JsonObject) {
        val list = ArrayList<OrderHistory>()
        reply.getAsJsonArray("list")?.forEach { list.add(gson.fromJson(it, OrderHistory::class.java)) }
        val center = NotificationCenter.getInstance(account)
        if (list.isEmpty()) {
            center.postNotificationName(NotificationCenter.walletOrdersFinished, type)
        } else {
            center.postNotificationName(NotificationCenter.walletOrdersLoaded, list, type)
        }
    }

    /** A month's records also tell its sums: posted as walletMonthSumLoaded (the [MonthSum], the tag). */
    private fun onMonthSum(type: Int, reply: JsonObject) {
        val sum = MonthSum(gson.fromJson(reply, MonthSumData::class.java))
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.walletMonthSumLoaded, sum, type)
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

    /** A chat transfer's order, posted as transferInfoReceived (refused: transferActionError with the message). */
    fun requestSystemArgs(msgId: String, transId: String) = transferAction(HEAD_TRANSFER_INFO, msgId, transId)

    /** The receiver accepts the transfer: its new order, then transferActionDone. */
    fun requestTransferDetail(msgId: String?, transId: String) = transferAction(HEAD_TRANSFER_RECEIVE, msgId, transId)

    /** The receiver sends the transfer back to its sender. */
    fun requestOrderConfirm(msgId: String?, transId: String) = transferAction(HEAD_TRANSFER_REFUSE, msgId, transId)

    /** The sender takes back a transfer its receiver has not accepted in time. */
    fun requestTransferStatus(msgId: String?, transId: String) = transferAction(HEAD_TRANSFER_REFUND, msgId, transId)

    private fun transferAction(head: Long, msgId: String?, transId: String) {
        send(head, gson.toJson(mapOf("msgId" to msgId, "transId" to transId))) { data ->
            val reply = data?.let { gson.fromJson(it, TransferInfoRes::class.java) }
            AndroidUtilities.runOnUIThread {
                val center = NotificationCenter.getInstance(account)
                if (reply == null || reply.e != 0) {
                    center.postNotificationName(NotificationCenter.transferActionError, reply?.message ?: "")
                } else {
                    center.postNotificationName(NotificationCenter.transferInfoReceived, reply)
                    if (head != HEAD_TRANSFER_INFO) {
                        center.postNotificationName(NotificationCenter.transferActionDone)
                    }
                }
            }
        }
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

    // ---- the accounts withdrawals go to ----

    /**
     * Checks the session's key with the payment service once an account is bound: bindVerified
     * tells the screens that the bound accounts they know are out of date.
     */
    fun requestAuthKey(): Int = sendInputPayment(
        RequestKeys.requestType(HEAD_AUTH_KEY),
        gson.toJson(KeyId(ConnectionsManager.getInstance(account).authKeyId))
    )

    /**
     * The bank list comes as bankListLoaded (the banks by their letter, the first of each letter
     * heading its group; the tag 0; the letters), a refused one as walletRequestError (message, tag,
     * code, head), none as bankListLoadFailed. A binding posts bindSucceeded (head, tag 0), a
     * refusal bindResponse ([BindCount], tag 0), no reply bindError (message, tag 0, code -100).
     */
    private fun onBindReply(head: Long, reply: JsonObject?) {
        val center = NotificationCenter.getInstance(account)
        val code = reply?.get("e")?.asInt ?: -100
        if (head == HEAD_BANK_LIST) {
            if (reply == null) {
                center.postNotificationName(NotificationCenter.bankListLoadFailed, WalletErrors.getErrorCodeTips(code), 0)
            } else if (code != 0) {
                val message = reply.get("message")?.asString?.takeIf { it.isNotEmpty() } ?: WalletErrors.getErrorCodeTips(code)
                center.postNotificationName(NotificationCenter.walletRequestError, message, 0, code, head)
            } else {
                val banks = ArrayList<BankListData>()
                reply.getAsJsonArray("list")?.forEach { banks.add(gson.fromJson(it, BankListData::class.java)) }
                banks.sortWith(compareBy({ it.flag.uppercase() }, { it.shortName.uppercase() }))
                val letters = ArrayList<String>()
                for (bank in banks) {
                    val letter = bank.flag.uppercase()
                    bank.isGroup = letters.lastOrNull() != letter
                    if (bank.isGroup) letters.add(letter)
                }
                center.postNotificationName(NotificationCenter.bankListLoaded, banks, 0, letters)
            }
        } else when {
            reply == null -> center.postNotificationName(NotificationCenter.bindError, WalletErrors.getErrorCodeTips(code), 0, code)
            code == 0 -> center.postNotificationName(NotificationCenter.bindSucceeded, head, 0)
            else -> center.postNotificationName(NotificationCenter.bindResponse, gson.fromJson(reply, BindCount::class.java), 0)
        }
    }

    // ---- the pay settings: pay without password ----

    /**
     * Asks for the account's pay settings (header 23, action "get"); see [sendPaySetting] for what
     * the reply posts.
     */
    fun requestBindInfo() {
        sendPaySetting(gson.toJson(mapOf("action" to "get", "payType" to "nosecrectpay")))
    }

    /** Turns pay without password on with the pay password, encrypted with the exchanged key pubkeyId. */
    fun sendPasswordSetting(pubkeyId: Int, pwd: String, pubkey: String) {
        sendPaySetting(NosecretpaySetReq(pubkeyId, pwd, pubkey).toJson())
    }

    // ---- a mini program's order paid from the wallet (OrderPayActivity) ----

    /** The order's detail: orderDetailLoaded with the [OrderDetailRes], else orderPayError with the message. */
    fun requestOrderQuery(orderId: String) {
        send(HEAD_ORDER_QUERY, gson.toJson(mapOf("orderId" to orderId))) { data ->
            val reply = data?.let { runCatching { gson.fromJson(it, OrderDetailRes::class.java) }.getOrNull() }
            AndroidUtilities.runOnUIThread {
                val center = NotificationCenter.getInstance(account)
                if (reply?.data != null && reply.e == 0) {
                    center.postNotificationName(NotificationCenter.orderDetailLoaded, reply)
                } else {
                    center.postNotificationName(NotificationCenter.orderPayError,
                        reply?.message?.takeIf { it.isNotEmpty() } ?: WalletErrors.getErrorCodeTips(reply?.e ?: -100))
                }
            }
        }
    }

    /** Pays the order with the pay password (or the no-password token) encrypted with the exchanged key pubKeyId. */
    fun requestPayOrder(orderId: String, payType: String, nonce: Long, pubKeyId: Int, password: String) = sendOrderPay(
        gson.toJson(mapOf("orderId" to orderId, "payType" to payType, "nonce" to nonce, "salt" to pubKeyId, "password" to password)))

    /** Pays the order with the fingerprint: the data signed by the device's key. */
    fun sendPaymentData(data: PaymentData) = sendOrderPay(data.toJson())

    /** orderPayResult brings the reply's code (-100 when none came), its message and the [PayRes]. */
    private fun sendOrderPay(json: String) {
        send(HEAD_ORDER_PAY, json) { data ->
            val reply = data?.let { runCatching { gson.fromJson(it, PayRes::class.java) }.getOrNull() }
            AndroidUtilities.runOnUIThread {
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.orderPayResult,
                    reply?.e ?: -100, reply?.message ?: "", reply)
            }
        }
    }

    /** The no-password token was refused as stale: asks for a new one (nosecretTokenModified, empty when refused). */
    fun modifyNoSecretToken(pubKeyId: Int, token: String?) {
        send(HEAD_PAY_SETTING, ModifyNosecretTokenReq(pubKeyId, token ?: "").toJson()) { data ->
            val reply = data?.let { runCatching { gson.fromJson(it, ModifyNosecretTokenRes::class.java) }.getOrNull() }
            AndroidUtilities.runOnUIThread {
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.nosecretTokenModified,
                    reply ?: ModifyNosecretTokenRes())
            }
        }
    }

    /**
     * After a payment with the pay password that the user asked to remember: the fingerprint pay's
     * token renewed with that password (header 23, "modify"; replies as [sendPaySetting] posts them).
     */
    fun sendPasswordUpdate(pwd: String, token: String) {
        sendPaySetting(gson.toJson(mapOf("action" to "modify", "payType" to "fingerpay", "pwd" to pwd, "token" to token)))
    }

    /** The order pay page closes with the order unpaid: the order is called off. */
    fun cancelWalletSetting(orderId: String) {
        send(HEAD_ORDER_CANCEL, gson.toJson(mapOf("orderId" to orderId))) {}
    }

    /** Turns pay without password off. */
    fun cancelWalletSetting() {
        sendPaySetting(gson.toJson(mapOf("action" to "cancel", "payType" to "nosecrectpay", "deviceId" to AndroidUtilities.getDeviceId())))
    }

    /**
     * Sends a pay settings request. A reply with e and operResult 0 is kept as the account's pay
     * settings and posted as walletPaySetUpdated and walletPaySettingsDidLoad (a set that took also
     * walletPaySetSucceeded); a refusal posts walletPaySetFailed with the reply, and no reply
     * walletPayRequestFinished.
     */
    private fun sendPaySetting(json: String) {
        send(HEAD_PAY_SETTING, json) { data ->
            val reply = data?.let { runCatching { gson.fromJson(it, WalletPaySetRes::class.java) }.getOrNull() }
            AndroidUtilities.runOnUIThread {
                val center = NotificationCenter.getInstance(account)
                when {
                    reply == null -> center.postNotificationName(NotificationCenter.walletPayRequestFinished)
                    reply.e == 0 && reply.result.operResult == 0 -> {
                        setPaySettings(account, reply)
                        center.postNotificationName(NotificationCenter.walletPaySetUpdated, reply)
                        center.postNotificationName(NotificationCenter.walletPaySettingsDidLoad, reply)
                        if (reply.action == "set") {
                            center.postNotificationName(NotificationCenter.walletPaySetSucceeded, reply)
                        }
                    }
                    else -> center.postNotificationName(NotificationCenter.walletPaySetFailed, reply)
                }
            }
        }
    }
}


/** Heads of the transfers to a chat user: the coins and limits, a transfer, one to a scanned collect code. */
const val HEAD_TRANSFER_CONFIG = 0x0DL
const val HEAD_TRANSFER = 0x0EL
const val HEAD_QR_TRANSFER = 0x0FL

/** Heads of a chat transfer's order: its detail, and the receiver's accept and refusal, the sender's refund. */
const val HEAD_TRANSFER_INFO = 0x10L
const val HEAD_TRANSFER_RECEIVE = 0x11L
const val HEAD_TRANSFER_REFUSE = 0x13L
const val HEAD_TRANSFER_REFUND = 0x14L

/** The pay settings: fingerprint pay and pay without password, on and off (reply: WalletPaySetRes). */
const val HEAD_PAY_SETTING = 23L

/** Heads of a mini program's order paid from the wallet: its detail, its payment, calling it off. */
const val HEAD_ORDER_QUERY = 0x72L
const val HEAD_ORDER_PAY = 0x73L
const val HEAD_ORDER_CANCEL = 0x74L

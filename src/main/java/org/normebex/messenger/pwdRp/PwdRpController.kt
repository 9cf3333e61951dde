/*
 * Per-account controller that wraps JSON request bodies in TLRPC2.ConnectionRequest objects, tags
 * each with a numeric header, and sends them through connectionsManager. A reply arrives as a
 * TLRPC.CaptchaAnswer whose data string Gson parses into an RpResponse. That result goes to the
 * caller's callbacks on the UI thread, with e == 0 meaning success. A loaded config is stored and
 * used to rebuild the currency list, selected currency, allowed type lists and password flag, and
 * then pwdRpConfigLoaded is posted. Sending or receiving a packet reloads the config after the
 * caller's success callback runs.
 */
package org.normebex.messenger.pwdRp

import android.os.Build
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.normebex.ui.TextAppender
import org.normebex.messenger.AccountAccessor
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.SendMessagesHelper
import org.normebex.messenger.NotificationCenter
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.redpacket.jsondata.CoinInfo

/**
 * The constructor is private, so instances come only from get, one per account slot.
 */
class PwdRpController private constructor(currentAccount: Int = 0) : AccountAccessor(currentAccount) {

    companion object {
        const val TYPE_0 = 0
        const val TYPE_1 = 1
        const val TYPE_2 = 2
        const val TYPE_3 = 3

        const val TAG = "PwdRp"
        const val LIMIT = 8
        private val controllers = arrayOfNulls<PwdRpController>(5)

        /**
         * num must be 0 to 4, or the array access throws. The lazy delegate is read at once by the
         * assignment, so the instance is built here and cached for later calls with the same num.
         */
        fun get(num: Int): PwdRpController {
            controllers[num]?.let { return it }
            val controller by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PwdRpController(num) }
            controllers[num] = controller
            return controller
        }

        /**
         * An RPC error goes straight to onError with its code and text, without moving to the UI
         * thread. A response of any type other than CaptchaAnswer reaches neither callback.
         */
        private fun <T> handleResponse(
            tRef: Type,
            onError: (Int, String) -> Unit,
            onSuccess: (T) -> Unit,
            response: TLObject?,
            error: TLRPC.RpcError?
        ) {
            if (error != null) {
                onError(error.code, error.text)
                return
            }
            if (response is TLRPC.CaptchaAnswer) {
                // Type.getTypeName exists only from API 28, so older devices skip this log line.
                if (Build.VERSION.SDK_INT >= 28) {
                    org.normebex.messenger.FileLog.d(StringBuilder("$TAG res ").append(tRef.typeName).append(" -> ").append(response.data).toString())
                }
                // tRef must describe RpResponse<T>. The assignment is unchecked, so a mismatched T
                // shows up only when a callback uses the value.
                val result: RpResponse<T> = Gson().fromJson(response.data, tRef)
                AndroidUtilities.runOnUIThread { dispatchResult(result, onSuccess, onError) }
            }
        }

        private fun <T> dispatchResult(
            result: RpResponse<T>,
            onSuccess: (T) -> Unit,
            onError: (Int, String) -> Unit
        ) {
            // For example, e = 3 calls onError(3, message), while e = 0 passes detail to
            // onSuccess.
            if (result.e == 0) {
                onSuccess(result.detail)
            } else {
                onError(result.e, result.message)
            }
        }
    }

    var config: RedPacketConfig? = null
    var isConfigLoaded: Boolean = false
    private var _selectedCurrency: CoinInfo? = null
    val selectedCurrency: CoinInfo?
        get() = _selectedCurrency
    var recvTypes = arrayListOf<Int>()
    var grpmTypes = arrayListOf<Int>()
    var isPwdRequired: Boolean = false
    var token: String = ""

    val currencies: ArrayList<CoinInfo>
        get() = config?.currencys ?: arrayListOf()

    val address: String
        get() = config?.address ?: ""

    /**
     * A null config still sets isConfigLoaded and posts the notification, leaving token empty,
     * both type lists empty and isPwdRequired false.
     */
    private fun applyConfigInternal(config: RedPacketConfig?) {
        this@PwdRpController.config = config
        isConfigLoaded = true
        token = config?.token ?: ""

        val currencies = currencies
        coinStore.setCurrencies(currencies)

        // Restore saved currency
        val savedCurrency = appConfigs.getCurrentRpCurrency()
        // With no saved symbol, any earlier selection is kept for the matching step below.
        if (savedCurrency.isNotEmpty()) {
            _selectedCurrency = coinStore.findCoin(savedCurrency)
        }

        // The selection is matched by symbol against the fresh list, so it points at the new
        // config's object. Example: saved "X" with currencies [A, B] finds no match and selects A.
        // With an empty list, the selection is left as it is.
        var matched: CoinInfo? = null
        if (_selectedCurrency != null) {
            matched =
                currencies.find { it.symbol == _selectedCurrency?.symbol }
            if (matched != null) _selectedCurrency = matched
        }
        if (matched == null && currencies.isNotEmpty()) {
            _selectedCurrency = currencies[0]
        }

        // A missing config.grpm_type adds nothing. Only types 2 and 3 are kept, and duplicates
        // are kept as given.
        grpmTypes.clear()
        for (ct in config?.grpm_type.orEmpty()) {
            when (ct.type) {
                TYPE_2 -> grpmTypes.add(TYPE_2)
                TYPE_3 -> grpmTypes.add(TYPE_3)
            }
        }

        recvTypes.clear()
        // A missing config.recv_type adds nothing. Only types 0 and 1 are kept.
        for (ct in config?.recv_type.orEmpty()) {
            when (ct.type) {
                TYPE_0 -> recvTypes.add(TYPE_0)
                TYPE_1 -> recvTypes.add(TYPE_1)
            }
        }
        // A missing pw counts as false.
        isPwdRequired = config?.pw ?: false

        // This is posted after every field is set, so observers read the finished state.
        notificationCenter.postNotification(NotificationCenter.pwdRpConfigLoaded)
    }

    fun checkPassword(pwd: String, onSuccess: (PwdCheckResult) -> Unit, onError: (Int, String) -> Unit) {
        val req = TLRPC2.ConnectionRequest()
        // The header selects the operation: 50 config, 51 history, 52 receive info, 53 send, 54
        // password check, 55 receive.
        req.header = 54L
        req.data = PwdCheckRequest(pwd).toJson()
        sendRequest(req, object: TypeToken<RpResponse<PwdCheckResult?>?>() {}.type, onSuccess, onError)
    }

    fun loadHistory(type: String, year: String, amt: Int,onSuccess: (RedPacketHistory) -> Unit, onError: (Int, String) -> Unit) {
        val req = TLRPC2.ConnectionRequest()
        req.header = 51L
        req.data= PwdRpHistoryRequest(type, year, amt, 20).toJson()
        sendRequest(req, object: TypeToken<RpResponse<RedPacketHistory?>?>() {}.type, onSuccess, onError)
    }

    fun loadConfigRequest(onSuccess: (RedPacketConfig?) -> Unit, onError: (Int, String) -> Unit) {
        val req = TLRPC2.ConnectionRequest()
        req.header = 50L
        req.data = PwdRpConfigRequest(10).toJson()
        // The config is applied before the caller's onSuccess, so the caller already sees the
        // updated fields.
        sendRequest(req, object : TypeToken<RpResponse<RedPacketConfig?>?>() {}.type, { result: RedPacketConfig? ->
            applyConfigInternal(result)
            onSuccess(result)
        }, onError)
    }

    fun loadReceive(id: String, onSuccess: (PwdRpInfo) -> Unit, onError: (Int, String) -> Unit) {
        val req = TLRPC2.ConnectionRequest()
        req.header = 52L
        req.data= ReceiveInfoRequest(id).toJson()
        sendRequest(req, object: TypeToken<RpResponse<PwdRpInfo?>?>() {}.type, onSuccess, onError)
    }

    fun receiveRedPacket(id: String, onSuccess: (PwdRpInfo?) -> Unit, onError: (Int, String) -> Unit) {
        val req = TLRPC2.ConnectionRequest()
        req.header = 55L
        req.data = ReceiveRedPacketRequest(id).toJson()
        sendRequest(req, object: TypeToken<RpResponse<PwdRpInfo?>?>() {}.type, { result: PwdRpInfo? ->
            onSuccess(result)
            // The reload runs after the caller's callback, and its outcome is ignored because
            // loadConfig passes empty callbacks.
            loadConfig()
        }, onError)
    }

    fun sendRedPacket(reqData: PendingRedPacket, onSuccess: (PwdTokenResult?) -> Unit, onError: (Int, String) -> Unit) {
        val req = TLRPC2.ConnectionRequest()
        req.header = 53L
        req.data=reqData.toJson()
        sendRequest(req, object: TypeToken<RpResponse<PwdTokenResult?>?>() {}.type, { result: PwdTokenResult? ->
            onSuccess(result)
            loadConfig()
        }, onError)
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    fun <T> sendRequest(
        req: TLRPC2.ConnectionRequest,
        typeToken: Type,
        onSuccess: (T) -> Unit,
        onError: (Int, String) -> Unit
    ) {
        // typeToken is carried through to handleResponse, which uses it for the Gson parse.
        connectionsManager.sendRequest(req) { response: TLObject?, error: TLRPC.RpcError? ->
            handleResponse(typeToken, onError, onSuccess, response, error)
        }
    }

    fun setSelectedCurrency(currency: CoinInfo) {
        _selectedCurrency = currency
        // The symbol is persisted so that applyConfigInternal can restore this choice after the
        // next config load.
        appConfigs.setCurrentRpCurrency(currency.symbol)
    }

    /**
     * One PwdRedPacketMessage with a fixed web page URL is sent per dialog id. An empty list sends
     * nothing.
     */
    fun markDidsRead(dids: ArrayList<Long>) {
        for(did in dids) {
            val outMsg = SendMessagesHelper.PwdRedPacketMessage().apply {
                dialogId = did
                media = TLRPC2.WebPageMedia().apply { url = "tt://view/passwordRedPacket" }
            }
            messagesController.sendMessage(outMsg)
        }
    }

    /**
     * This fires a config reload and ignores both the result and any error.
     */
    private fun loadConfig() {
        loadConfigRequest({ }, { _, _ -> })
    }
}

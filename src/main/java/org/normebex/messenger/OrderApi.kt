/*
 * Each public call pairs a header constant with a body and a typed adapter, and the private
 * request method does the rest. It serializes the body with Gson, sends it through the
 * ConnectionsManager of the instance's account, and sorts the reply into one of three slots: a
 * transport RpcError, a refused ApiError, or the raw JSON text. The adapter decodes that text into
 * the caller's type on the thread that delivered the reply, then posts all three values to the UI
 * thread. Instances are cached per account in the companion, and each object holds only its
 * account number.
 */
package org.normebex.messenger

import com.jalvivo.mh.webapp_extensions.fragments.JsonUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import android.content.Context
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2

/**
 * The coin-order and live-room requests. Each request rides the messenger connection as a JSON
 * request (TLRPC2.ConnectionRequest with the request's header); its reply is a JSON string that
 * the private response adapters below turn into a typed value before the caller sees it. A reply
 * whose code e is not a success is handed on as an ApiError with no data.
 */
class OrderApi(val currentAccount: Int) {

    /**
     * The context is not read. The object is bound to whichever account is selected when it is
     * built, and it is a new instance, separate from the one getInstance caches for that account.
     */
    constructor(context: Context?) : this(UserConfig.selectedAccount)

    /** Code and message of a reply that the server refused. */
    open class ApiError(var e: Int = 0, var message: String = "") {
        override fun toString(): String = "ApiError(e=$e, message=$message)"
    }

    class OrderState

    /**
     * One selectable channel inside a PayTypeGroup; price is text defaulting to "0", while
     * fixed_list holds numbers as Float.
     */
    class PayChannel(
        var paytype: String = "", var subpaytype: String = "", var channelid: Int = 0,
        var name: String = "", var alias: String = "", var icon_url: String = "", var bg: Int = 0,
        var price: String = "0", var symbol: String? = null, var symMark: String = "",
        var paytype_des: String? = null, var fixed_list: ArrayList<Float> = arrayListOf(), var balance: String? = null
    )

    class PayTypeGroup(
        var paytype: String = "", var name: String = "", var url: String = "", var bg: Int = 0,
        var data: ArrayList<PayChannel> = arrayListOf()
    )

    class PayTypeConfig(var support_paytype: ArrayList<PayTypeGroup>? = null, var recharge_help: String? = null)

    /**
     * Root of the pay-type reply. A channel is reached as result.support_paytype[i].data[j], and
     * either level can be null or empty when the reply omits it.
     */
    class PayTypeResponse(var result: PayTypeConfig? = null)

    class WalletUrl(var entranceurl: String? = null)

    /**
     * Sent as the request body through Gson, which writes each property under its own name, so a
     * rename changes the key the server receives; money 10f is written as "money":10.0.
     */
    class CreateOrderRequest(
        var paytype: String = "", var subpaytype: String = "", var channelid: Int = 0,
        var money: Float = 0f, var received: String = "", var price: Float = 0f,
        var coin: String = "", var symbol: String = ""
    )

    class CreatedOrder(var orderno: String = "", var url: String? = null, var paychannel: String? = null, var type: String? = null)

    class CreateOrderResponse(var result: CreatedOrder? = null)

    class QueryOrderRequest(var orderNo: String)

    class QueryOrderResponse(var orderNo: String = "", var orderStatus: String = "")

    /**
     * Every field is a String, amounts, counts and times included, so numeric values arrive as
     * text; a default-built instance has all of them empty.
     */
    class OrderInfo(
        var orderNo: String = "", var orderStatus: String = "", var payType: String = "",
        var payerName: String = "", var payIconUrl: String = "", var amount: String = "",
        var price: String = "", var currName: String = "", var coinType: String = "",
        var coinCount: String = "", var createTime: String = "", var orderExpire: String = "",
        var sellerName: String = "", var sellerBank: String = "", var sellerAccount: String = ""
    )

    /**
     * Built with defaults, checkRes is 0 and orderData is an OrderInfo whose fields are all empty
     * strings.
     */
    class UnpaidOrderResponse(var checkRes: Int = 0, var orderData: OrderInfo = OrderInfo())

    /**
     * Has no defaults, so it is only built by callers and serialized field by field as the
     * placeOrder body.
     */
    class OrderRequest(
        var coinName: String, var buyAmount: Float, var buyNumber: Int, var chain: String,
        var payerName: String, var payMethod: String, var payNumber: Int
    )

    class OrderDetailRequest(var orderNo: String)

    class ConfirmPaymentRequest(var payerName: String, var payAccount: String, var orderNo: String)

    class ConfirmPaymentResponse(var orderNo: String = "", var orderStatus: String = "")

    class CancelOrderRequest(var orderNo: String)

    class CancelOrderResponse(var orderNo: String = "", var orderStatus: String = "")

    /**
     * Serialized as the buyMoney body; lang travels with every call, like in
     * PaymentConfirmRequest.
     */
    class BuyMoneyRequest(var appId: String, var money: Float, var payNumber: Int, var lang: String)

    class BuyMoneyResponse(var orderNo: String = "", var url: String? = null)

    class PaymentConfirmRequest(var payerName: String, var payAccount: String, var orderNo: String, var lang: String)

    class PaymentConfirmResponse(var orderNo: String = "", var orderStatus: String = "")

    class QueryListResponse

    /** The live-room app the Discover tab and the game-live page open: its entry token and page. */
    class AppData(private var token: String? = null, private var entryUid: Long = 0,
                  private var appid: String? = null, private var url: String? = null) {
        /**
         * The fields are private and have no setters, so after construction these getters are the
         * only way to read them.
         */
        fun getToken() = token
        fun getEntryUid() = entryUid
        fun getAppid() = appid
        fun getUrl() = url
    }

    class LiveRoom(
        var id: Long = 0, var title: String? = null, var nickName: String? = null,
        var coverUrl: String? = null, var currentHot: Int = 0, var feeType: Int = 0,
        var gameIcon: String? = null
    )

    /**
     * Inner part of the live-data reply: smallapp carries the app entry, and roomlist carries the
     * rooms; either may be null.
     */
    class AdCallback(var smallapp: AppData? = null, var roomlist: ArrayList<LiveRoom>? = null)

    class LiveDataResponse(var livedata: AdCallback? = null)

    /**
     * Sends one JSON request and hands its reply to the adapter; failures reach it without a body.
     * Returns the request's id, by which it can be cancelled.
     */
    private fun request(header: Long, body: Any?, adapter: Function3<TLRPC.RpcError?, ApiError?, String?, Unit>): Int {
        /**
         * A fresh request object per call, so concurrent calls never share header or data.
         */
        val req = TLRPC2.ConnectionRequest()
        req.header = header
        /**
         * A null body still sends JSON, because Gson writes a bare Any as {}; requestLiveData
         * relies on this.
         */
        req.data = Gson().toJson(body ?: Any())
        /**
         * Returns the id from sendRequest at once. The lambda runs later, when a reply or an error
         * arrives, and passes each outcome to the adapter with a single call.
         */
        return ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            when {
                // Transport failure: the error is passed on as is, with no ApiError and no body.
                error != null -> adapter(error, null, null)
                // Only a TLRPC.CaptchaAnswer carries the JSON text in data. Any other reply type
                // becomes a synthetic RpcError with code 400 and text RESPONSE_INVALID.
                response !is TLRPC.CaptchaAnswer -> adapter(TLRPC.RpcError(400, "RESPONSE_INVALID"), null, null)
                else -> {
                    // The text is read once as an ApiError only to check its status. If it is not
                    // a JSON object, Gson throws, runCatching yields null, and the text is treated
                    // as data. A reply with no e field keeps the default e of 0.
                    val status = runCatching { Gson().fromJson(response.data, ApiError::class.java) }.getOrNull()
                    // Values other than 0 and 100010 count as refusals. For example, e=0 or
                    // e=100010 passes the whole text on as data, while e=5 sends the parsed
                    // ApiError and no body.
                    if (status != null && status.e != 0 && status.e != 100010) {
                        adapter(null, status, null)
                    } else {
                        // On success the text goes to the adapter undecoded, so the same JSON is
                        // parsed a second time, into the typed response.
                        adapter(null, null, response.data)
                    }
                }
            }
        }
    }

    /**
     * Each public method returns the request id and only picks a header, a body and the adapter
     * that fixes the callback's data type. Map keys such as coin are the JSON names sent.
     */
    fun fetchOrderPayType(coinType: String, callback: (TLRPC.RpcError?, ApiError?, PayTypeResponse?) -> Unit) =
        request(HEADER_PAY_TYPE, mapOf("coin" to coinType), StringArgCallbackA(callback))

    /**
     * Uses WalletUrlCallback, which also logs when the reply has no body.
     */
    fun fetchEntrance(payType: String, callback: (TLRPC.RpcError?, ApiError?, WalletUrl?) -> Unit) =
        request(HEADER_ENTRANCE, mapOf("paytype" to payType), WalletUrlCallback(callback))

    /**
     * The CreateOrderRequest itself is the body, so its property names are the JSON keys.
     */
    fun createOrder(order: CreateOrderRequest, callback: (TLRPC.RpcError?, ApiError?, CreateOrderResponse?) -> Unit) =
        request(HEADER_CREATE_ORDER, order, StringArgCallbackB(callback))

    fun queryOrder(order: QueryOrderRequest, callback: (TLRPC.RpcError?, ApiError?, QueryOrderResponse?) -> Unit) =
        request(HEADER_QUERY_ORDER, order, StringArgCallbackC(callback))

    /**
     * The key here is coinType, while fetchOrderPayType sends the same kind of value under coin.
     */
    fun queryUnpaidOrder(coinType: String, callback: (TLRPC.RpcError?, ApiError?, UnpaidOrderResponse?) -> Unit) =
        request(HEADER_UNPAID_ORDER, mapOf("coinType" to coinType), StringArgCallbackD(callback))

    /**
     * placeOrder and getOrderDetail share StringArgCallbackH, so both callbacks receive an
     * OrderInfo decoded from the reply text.
     */
    fun placeOrder(order: OrderRequest, callback: (TLRPC.RpcError?, ApiError?, OrderInfo?) -> Unit) =
        request(HEADER_PLACE_ORDER, order, StringArgCallbackH(callback))

    fun getOrderDetail(order: OrderDetailRequest, callback: (TLRPC.RpcError?, ApiError?, OrderInfo?) -> Unit) =
        request(HEADER_ORDER_DETAIL, order, StringArgCallbackH(callback))

    fun confirmPayment(payment: ConfirmPaymentRequest, callback: (TLRPC.RpcError?, ApiError?, ConfirmPaymentResponse?) -> Unit) =
        request(HEADER_CONFIRM_PAYMENT, payment, StringArgCallbackE(callback))

    fun cancelOrder(order: CancelOrderRequest, callback: (TLRPC.RpcError?, ApiError?, CancelOrderResponse?) -> Unit) =
        request(HEADER_CANCEL_ORDER, order, StringArgCallbackF(callback))

    fun buyMoney(order: BuyMoneyRequest, callback: (TLRPC.RpcError?, ApiError?, BuyMoneyResponse?) -> Unit) =
        request(HEADER_BUY_MONEY, order, StringArgCallbackG(callback))

    fun paymentConfirm(payment: PaymentConfirmRequest, callback: (TLRPC.RpcError?, ApiError?, PaymentConfirmResponse?) -> Unit) =
        request(HEADER_PAYMENT_CONFIRM, payment, StringArgCallbackI(callback))

    /**
     * No body is given, so the request carries {}.
     */
    fun requestLiveData(callback: (TLRPC.RpcError?, ApiError?, LiveDataResponse?) -> Unit) =
        request(HEADER_LIVE_DATA, null, StringArgCallbackJ(callback))

    companion object {

        // Each public method sends exactly one of these headers, and no two methods share one.
        // placeOrder (65) and getOrderDetail (66), for example, differ only by header and body
        // type.
        const val HEADER_PAY_TYPE = 60L
        const val HEADER_ENTRANCE = 61L
        const val HEADER_CREATE_ORDER = 62L
        const val HEADER_QUERY_ORDER = 63L
        const val HEADER_UNPAID_ORDER = 64L
        const val HEADER_PLACE_ORDER = 65L
        const val HEADER_ORDER_DETAIL = 66L
        const val HEADER_CONFIRM_PAYMENT = 67L
        const val HEADER_CANCEL_ORDER = 68L
        const val HEADER_BUY_MONEY = 69L
        const val HEADER_PAYMENT_CONFIRM = 70L
        const val HEADER_LIVE_DATA = 71L

        // One slot per account, filled on first use. An account outside 0 until MAX_ACCOUNT_COUNT
        // makes getInstance throw ArrayIndexOutOfBoundsException.
        private val instances = arrayOfNulls<OrderApi>(UserConfig.MAX_ACCOUNT_COUNT)

        // The lock on the array makes the check and the store one step, so two threads asking for
        // the same account get the same object.
        @JvmStatic
        fun getInstance(account: Int): OrderApi =
            synchronized(instances) { instances[account] ?: OrderApi(account).also { instances[account] = it } }

        // Each callback parses the raw JSON response (if any) and hands the result to the caller on the UI thread.

        private class StringArgCallbackA(private val callback: (TLRPC.RpcError?, ApiError?, PayTypeResponse?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            /**
             * Called only from the posted lambda below, so the caller's callback runs on the UI
             * thread.
             */
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, PayTypeResponse?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                data: PayTypeResponse?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {
                // An empty or null text gives null without calling JsonUtils. request passes text
                // only when both error slots are null, so a failed or refused call always ends
                // with null data.
                val data: PayTypeResponse? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, PayTypeResponse::class.java) else null

                // Decoding has already run on the reply's thread; only the callback call is queued
                // on the UI thread.
                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into CreateOrderResponse.
         */
        private class StringArgCallbackB(private val callback: (TLRPC.RpcError?, ApiError?, CreateOrderResponse?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, CreateOrderResponse?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                data: CreateOrderResponse?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {
                // CreatedOrder sits under result, so callers read the order number as
                // response.result?.orderno.
                val data: CreateOrderResponse? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, CreateOrderResponse::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into QueryOrderResponse.
         */
        private class StringArgCallbackC(private val callback: (TLRPC.RpcError?, ApiError?, QueryOrderResponse?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, QueryOrderResponse?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                data: QueryOrderResponse?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {
                // Decodes the reply text as a QueryOrderResponse whose orderNo and orderStatus
                // default to empty strings.
                val data: QueryOrderResponse? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, QueryOrderResponse::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into UnpaidOrderResponse.
         */
        private class StringArgCallbackD(private val callback: (TLRPC.RpcError?, ApiError?, UnpaidOrderResponse?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, UnpaidOrderResponse?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                data: UnpaidOrderResponse?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {
                // The caller gets the UnpaidOrderResponse as a whole and must look at checkRes and
                // orderData itself.
                val data: UnpaidOrderResponse? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, UnpaidOrderResponse::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into ConfirmPaymentResponse.
         */
        private class StringArgCallbackE(private val callback: (TLRPC.RpcError?, ApiError?, ConfirmPaymentResponse?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, ConfirmPaymentResponse?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                data: ConfirmPaymentResponse?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {
                // Decodes into ConfirmPaymentResponse, which has the same two fields as the cancel
                // and payment-confirm replies but is a separate type.
                val data: ConfirmPaymentResponse? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, ConfirmPaymentResponse::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        // Has the same decode-and-post contract as the other adapters. In addition, a missing or
        // empty body is logged with both error values before null is delivered.
        private class WalletUrlCallback(private val callback: (TLRPC.RpcError?, ApiError?, WalletUrl?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, WalletUrl?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                response: WalletUrl?
            ) {
                callback(rpcError, context, response)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {

                // isNullOrEmpty smart-casts res to String inside this branch, so fromJson gets a
                // non-null value.
                val response: WalletUrl? = if (!res.isNullOrEmpty()) {
                    JsonUtils.fromJson(res, WalletUrl::class.java)
                } else {
                    // Also runs on a success whose body is empty; both logged errors are null
                    // then.
                    FileLog.p("getThirdPartWalletUrl： $rpcError $context")
                    null
                }

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, response) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into CancelOrderResponse.
         */
        private class StringArgCallbackF(private val callback: (TLRPC.RpcError?, ApiError?, CancelOrderResponse?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, CancelOrderResponse?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                data: CancelOrderResponse?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {
                // Decodes into CancelOrderResponse; on a refusal the caller has only the ApiError
                // to learn why.
                val data: CancelOrderResponse? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, CancelOrderResponse::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into BuyMoneyResponse.
         */
        private class StringArgCallbackG(private val callback: (TLRPC.RpcError?, ApiError?, BuyMoneyResponse?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, BuyMoneyResponse?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                data: BuyMoneyResponse?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {
                // BuyMoneyResponse.url is nullable, so a reply without url still decodes, with url
                // null.
                val data: BuyMoneyResponse? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, BuyMoneyResponse::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        // Shared by placeOrder and getOrderDetail. The reply is decoded straight into OrderInfo,
        // with no result wrapper, unlike CreateOrderResponse.
        private class StringArgCallbackH(private val callback: (TLRPC.RpcError?, ApiError?, OrderInfo?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, OrderInfo?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                data: OrderInfo?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {
                val data: OrderInfo? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, OrderInfo::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into PaymentConfirmResponse.
         */
        private class StringArgCallbackI(private val callback: (TLRPC.RpcError?, ApiError?, PaymentConfirmResponse?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, PaymentConfirmResponse?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                data: PaymentConfirmResponse?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {
                // Decodes into PaymentConfirmResponse, the reply type of paymentConfirm.
                val data: PaymentConfirmResponse? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, PaymentConfirmResponse::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        /**
         * Same contract as StringArgCallbackA, decoding into LiveDataResponse.
         */
        private class StringArgCallbackJ(private val callback: (TLRPC.RpcError?, ApiError?, LiveDataResponse?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, LiveDataResponse?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                data: LiveDataResponse?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {
                // The app entry and room list sit under livedata, so an empty body or a refusal
                // leaves the caller with null rather than an empty room list.
                val data: LiveDataResponse? =
                    if (res != null && res.isNotEmpty()) JsonUtils.fromJson(res, LiveDataResponse::class.java) else null

                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

        // Decodes a top-level JSON array element by element with Gson instead of JsonUtils.
        private class QueryListCallback(private val callback: (TLRPC.RpcError?, ApiError?, List<QueryListResponse>?) -> Unit) :
            Function3<TLRPC.RpcError?, ApiError?, String?, Unit> {
            private fun dispatchCallback(
                callback: (TLRPC.RpcError?, ApiError?, List<QueryListResponse>?) -> Unit,
                rpcError: TLRPC.RpcError?,
                context: ApiError?,
                data: List<QueryListResponse>?
            ) {
                callback(rpcError, context, data)
            }

            override fun invoke(rpcError: TLRPC.RpcError?, context: ApiError?, res: String?) {
                var data: MutableList<QueryListResponse>? = null
                // A missing or empty body gives a null list, while the text [] gives an empty
                // list.
                if (res != null && res.isNotEmpty()) {
                    data = mutableListOf()
                    val gson = Gson()
                    val parser = JsonParser()
                    // Any top-level value other than an array makes asJsonArray throw, and then
                    // nothing is posted to the UI thread.
                    val array: JsonArray = parser.parse(res).asJsonArray
                    for (item in array) {
                        data.add(gson.fromJson(item, QueryListResponse::class.java))
                    }
                }

                // Posts the finished list, or null, together with both error slots.
                AndroidUtilities.runOnUiThread { dispatchCallback(callback, rpcError, context, data) }
            }
        }

    }

}

package org.normebex.ui.wallet.model

/**
 * What a guaranteed trade may be: the coins it can trade ([data]), the hours an unpaid trade waits
 * ([trans_expire]), the pay [token], how far the rate may be over the market's ([max_prop],
 * [over_prop], percentages), whether it has a fee ([have_fee] 1) and whether the pay password is
 * set ([pwdSetState] 0 not yet).
 */
class TransactionConfigRes : BaseResponse() {
    var data: List<TransactionConfigItem>? = null
    var trans_expire: Int = 0
    var token: String = ""
    var max_prop: String? = null
    var over_prop: String? = null
    var have_fee: Int = 0
    var pwdSetState: Int = 0

    /** A coin of the trade: the user's balance of it, its decimals, the least and most of a trade, its rate and icon. */
    class TransactionConfigItem(
        var COIN_TYPE: String = "",
        var BALANCE: String = "",
        var PRECISION: String? = null,
        var DEAL_MIN: String? = null,
        var DEAL_MAX: String? = null,
        var DEAL_RATE: String? = null,
        var PIC_URL: String = ""
    )
}

/** Asks for a guaranteed trade's order, by its message and trade ids. */
class OrderInfoRequest(val msgId: String, val transId: String) : BaseRequest()

/** Cancels the user's guaranteed trade that the other side has not paid. */
class CancelTradeRequest(val msgId: String, val transId: String) : BaseRequest()

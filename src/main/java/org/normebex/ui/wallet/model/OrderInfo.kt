package org.normebex.ui.wallet.model

/**
 * A guaranteed-trade or transfer order as the wallet server describes it: what the payer paid
 * (from_*) and what the receiver gets (to_*), the state (status) and its times in epoch ms.
 */
class OrderInfo {
    var status: Int = 0
    var uid_from: Long = 0
    var uid_to: Long = 0
    var from_amount: String? = null
    var from_symbol: String? = null
    var to_amount: String? = null
    var to_symbol: String? = null
    var to_symbol_icon: String? = null
    var over_prop: String? = null
    var rate: String? = null
    var create_time: Long = 0
    var oper_time: Long = 0
    /** Seconds the receiver has to accept, counted from oper_time. */
    var tip_time: Int = 0
}

/** The reply to a guaranteed trade's check: its order. */
class CheckTransactionRespData : BaseResponse() {
    var order_info: OrderInfo? = null
}

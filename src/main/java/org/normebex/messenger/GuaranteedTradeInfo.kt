package org.normebex.messenger

/**
 * A guaranteed trade as its chat message carries it (the message's data): the message and trade
 * ids, what the starter pays ([from_amount] of [from_symbol]) and gets ([to_amount] of
 * [to_symbol]), the coins' icons and the trade's state (as [org.normebex.ui.wallet.model.OrderInfo.status]).
 */
class GuaranteedTradeInfo {
    var msgId: Long = 0L
    var transId: String = ""
    var from_symbol: String = ""
    var from_amount: String = ""
    var from_symbol_icon: String = ""
    var to_symbol: String = ""
    var to_amount: String = ""
    var to_symbol_icon: String = ""
    var status: Int = 0
}

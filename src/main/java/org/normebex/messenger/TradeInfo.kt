package org.normebex.messenger

/** The details of a trade's record in the money details (its data): the action that started the trade. */
class TradeInfo {
    var fromTradeAction: Long = 0L
}

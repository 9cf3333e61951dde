package org.normebex.ui.wallet.model

/** One market quote of a coin: price and volume as the server's decimal strings, gain in percent. */
class Quote {
    var symbol: String = ""
    var curprice: String = "0"
    var gain: Double = 0.0
    var vol: String = "0"
    var amount: String = "0"
    var focus: Int = 0
}

/** Reply to the quotes request (header 0x21). */
class QuotesResponse : BaseResponse() {
    var quotes: ArrayList<Quote>? = null
}

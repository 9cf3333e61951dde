package org.normebex.ui.wallet.model

/** The fiat currencies the balances can be shown in (reply to header 1); state 1 marks the chosen one. */
class CurrencyListResponse : BaseResponse() {
    var currency_list: ArrayList<CurrencyInfo> = ArrayList()

    class CurrencyInfo {
        var currency: String = ""
        var state: Int = 0
    }
}

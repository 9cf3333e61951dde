package org.normebex.ui.wallet.model

/** The reply to a currency change (header 1): whether it was taken, and the coins' prices in it. */
class ChangeCurrencyResponse : BaseResponse() {
    var result: Boolean = false
    var coin_detail: ArrayList<WalletModel.ChartModel> = ArrayList()
}

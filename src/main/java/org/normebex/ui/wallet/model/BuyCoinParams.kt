package org.normebex.ui.wallet.model

import java.io.Serializable

/** The coin purchase an order screen shows, handed on as the "buyInfo" argument. */
class BuyCoinParams : Serializable {
    var orderNo: String = ""
    var payChannel: String = ""
    var payType: String = ""
    var isOtc: Boolean = false
    var fromWallet: Boolean = false
}

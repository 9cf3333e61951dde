package org.normebex.ui.wallet.model

/**
 * An order paid from the wallet with the pay password: the password encrypted with the key of one
 * key exchange (orderParam), that key's id (orderKey), the amount and the order's own id.
 */
class PayOrder(
    val orderParam: String,
    val orderKey: Int,
    val orderAmount: String,
    val orderId: String
)

/** The server's answer to a paid order: e 0 when the request went through, with its result. */
class PayResponse : BaseResponse() {
    var result: PayResult = PayResult()
}

/** What a paid order did: its type ("viptransfer" for premium) and status (1 paid). */
class PayResult {
    var type: String = ""
    var status: Int = 0
}

package org.normebex.ui.wallet.model

/**
 * What a fingerprint payment of an order signs: the order, the pay way with its token and nonce,
 * the amount and the coin.
 */
open class PaymentSignData : BaseRequest() {
    var orderId: String = ""
    var payType: String = ""
    var nonce: Long = 0L
    var token: String = ""
    var amount: String = ""
    var coinType: String = ""
}

/** A fingerprint payment of an order: the signed fields and their signature by the device's key. */
class PaymentData : PaymentSignData() {
    var sign: String? = null
}

/** The reply to an order's payment; a refused password tells the tries left and the lock's time. */
class PayRes : BaseResponse() {
    var data: Data? = null

    class Data {
        var remain: Int = 0
        var freezetime: Int = 0
    }
}

/** The reply to a changed pay-without-password token (header 23, "modify"): the new token. */
class ModifyNosecretTokenRes : BaseResponse() {
    var result: Result = Result()

    class Result {
        var token: String = ""
    }
}

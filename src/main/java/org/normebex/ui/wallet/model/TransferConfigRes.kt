package org.normebex.ui.wallet.model

/**
 * The coins a user may transfer to a chat user: each with the user's balance and the amount range
 * one transfer may carry; token goes back with the transfer, pwdSetState 0 means no pay password.
 */
class TransferConfigRes : BaseResponse() {
    var data: List<Data>? = null
    var token: String = ""
    var pwdSetState: Int = 0

    class Data {
        var COIN_TYPE: String? = null
        var BALANCE: String = "0"
        var TRANSFER_MIN: String = "0"
        var TRANSFER_MAX: String = "0"
        var BUY_COINS: WalletModel.CoinInfo.BuyInfo? = null
    }
}

/** A transfer of a coin to a chat user, paid with the pay password, fingerprint or no password. */
class TransferRequest : BaseRequest() {
    var coin_type: String = ""
    var transfertoken: String = ""
    var amount: String = ""
    var to: Int = 0
    var pubkeyid: Int = 0
    var payType: String = ""
    var pwd: String = ""
    var token: String = ""
    var nonce: Long = 0L
    var sign: String? = null
}

/** A transfer to the payee of a scanned collect code (its guid and name). */
class QrCodeTransferRequest : BaseRequest() {
    var amount: String = ""
    var coin_type: String = ""
    var dedup: Long = 0L
    var guid: String = ""
    var payType: String = ""
    var origin: String = ""
    var pubkeyid: Int = 0
    var pwd: String = ""
    var username: String = ""
}

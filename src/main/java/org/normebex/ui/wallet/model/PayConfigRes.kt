package org.normebex.ui.wallet.model

/**
 * The pay config the wallet server sends before a payment: the ways the account can pay (password,
 * fingerprint, no-password, QR code), each with whether it is supported and the token and nonce
 * the payment must carry.
 */
class PayConfigRes : BaseResponse() {
    var payway_get: List<PayWay>? = null

    class PayWay(
        var type: String = "",
        var support: Int = 0,
        var token: String = "",
        var nonce: Long = 0L
    )
}

/** The coins' icons and whether each can be bought with money. */
class CurrencyIconRes : BaseResponse() {
    var icon_info: List<IconInfo>? = null

    class IconInfo(var coin_type: String = "", var pic_url: String = "", var buy_coins_support: Int = 0)
}

/**
 * An order as the pay sheet shows it: one to buy a coin with money, or a mini program's order paid
 * from the wallet, which also names what is bought, the app that sells it and the page to go back to.
 */
class CurrencyOrder : BaseResponse() {
    var data: Data? = null

    class Data(var order_id: String = "", var currency: String = "", var amount: String = "", var coin_type: String = "") {
        var title: String = ""
        var appName: String = ""
        var redirectUrl: String = ""
    }
}

/** The order pay page's order (OrderPayActivity). */
typealias OrderDetailRes = CurrencyOrder

/** What a withdrawal takes: the coin, its fee and the chain it leaves on. */
class WithdrawInfo : BaseResponse() {
    var coin: Coin? = null

    class Coin(var coin_type: String = "", var fee: String = "", var chain: String = "")
}

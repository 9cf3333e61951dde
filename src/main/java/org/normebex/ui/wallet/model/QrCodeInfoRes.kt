package org.normebex.ui.wallet.model

/**
 * The collect code's data: the user's wallet id (guid) and name that the code carries, the coins
 * it may ask for and the page of what was collected.
 */
class QrCodeInfoRes : BaseResponse() {
    var guid: String = ""
    var username: String = ""
    var symbols: ArrayList<CoinInfo> = ArrayList()
    var qr_record_url: String = ""
}

package org.normebex.ui.wallet.model

/** Asks for the deposit addresses of the given coins (header 4). */
class CoinListRequest(val coin_type: List<String>) : BaseRequest()

/** The deposit addresses of the asked coins (reply to header 4). */
class AddressResponse : BaseResponse() {
    var address: ArrayList<Address> = ArrayList()

    class Address {
        var coin_type: String = ""
        var address: String = ""
        var memo: String = ""
    }
}

/** The coins of the wallet info that may be deposited (depositFlag 1), in the server's order. */
val coinsByFlagX: List<WalletModel.CoinInfo>
    get() = wallet.coin_conf.filter { it.depositFlag == 1 }

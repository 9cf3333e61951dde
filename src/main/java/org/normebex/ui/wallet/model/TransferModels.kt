package org.normebex.ui.wallet.model

/** Coins that can move between the user's wallet assets (the transfer's asset tab). */
fun getAssetCoins(): List<WalletModel.CoinInfo> = wallet.coin_conf.filter { it.transferFlag == 1 }

/** Coins that can go to the user's outside wallet account (the transfer's account tab). */
fun getAccountCoins(): List<WalletModel.CoinInfo> = wallet.coin_conf.filter { it.flag == 1 }

/** Coins that can be withdrawn to an address on a chain. */
fun getWithdrawCoins(): List<WalletModel.CoinInfo> = wallet.coin_conf.filter { it.withdrawFlag == 1 }

/**
 * Header 8 (withdraw to an address on a chain) and 0x0A (transfer between the user's assets): the
 * coin, the amount, the pay password encrypted with the exchanged key and that key's id (salt).
 */
class WithdrawRequest(
    val symbol: String,
    val number: String,
    val address: String,
    val timestamp: Long,
    val password: String,
    val code: String,
    val salt: Int,
    val memo: String,
    val fee: String,
    val tag: String,
    val chain: String
) : BaseRequest() {
    constructor(symbol: String, number: String, timestamp: Long, password: String, salt: Int) :
        this(symbol, number, "", timestamp, password, "", salt, "", "", "", "")
}

/** Header 0x08: a transfer to the user's outside wallet account at a saved address. */
class PotatoWithdrawRequest(
    val symbol: String,
    val number: String,
    val address: String,
    val timestamp: Long,
    val password: String,
    val code: String,
    val salt: Int,
    val memo: String,
    val fee: String,
    val tag: String,
    val addressId: String
) : BaseRequest()

/** The reply to a withdraw or transfer: "ok", "pending" or a refusal, and the wallet after it. */
class WithdrawResult : BaseResponse() {
    var result: String = ""
    var coin_detail: WalletModel = WalletModel()
    var orderdetail_url: String = ""
}

/** A coin transfer to a chat user as its message carries it (the detail's "jsonData"): ids, amount and coin. */
class TransferData {
    var msgId: String? = null
    var transId: String = ""
    var amount: String = ""
    var coin_type: String = ""
}

/** The reply about a chat transfer: its order (who sent it to whom, its state and times). */
class TransferInfoRes : BaseResponse() {
    var order_info: OrderInfo? = null
}

package org.normebex.ui.wallet.model

/** A guaranteed trade's amounts, asked about for its handling fee: the receiving side first, then the outgoing one. */
class TransactionPreviewData(val to_amount: String, val to_symbol: String, val from_amount: String, val from_symbol: String) : BaseRequest()

/** The handling fee of a trade, in the receiving coin. */
class TransactionHandlingResData : BaseResponse() {
    var fee: String? = null
}

/**
 * Starts a guaranteed trade with [uid]: [from_amount] of [from_symbol] held from the starter for
 * [to_amount] of [to_symbol], paid with the pay password ([pwd], encrypted with the key [pubkeyid])
 * and the config's [token].
 */
class ExchangeData(
    val from_symbol: String,
    val to_symbol: String,
    val from_amount: String,
    val to_amount: String,
    val uid: Int,
    val time: Int,
    val pwd: String,
    val sign: String,
    val pubkeyid: Int,
    val token: String,
    val fee: String,
    val main_symbol: String,
    val rate: String
) : BaseRequest()

/** The other side of trade [transId] (its message [msgId]) pays it with the pay password ([pwd], encrypted with the key [pubkeyid]). */
class TransactionPayReq(val uid: Int, val transId: String, val msgId: String, val pwd: String, val pubkeyid: Int) : BaseRequest()

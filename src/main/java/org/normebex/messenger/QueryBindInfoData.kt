package org.normebex.messenger

/** An account bound to the fiat wallet for withdrawals: type 1 Alipay, type 2 a bank card. */
class QueryBindInfoData(
    var bindType: Int = 0,
    var accountNumber: String = "",
    var bankName: String = ""
)

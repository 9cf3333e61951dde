package org.normebex.messenger

/** An account the fiat wallet withdraws to: type 1 Alipay, type 2 a bank card. */
class WithdrawAccount(
    var accountId: Long = 0,
    var accountType: Int = 0
)

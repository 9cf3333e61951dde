package org.normebex.messenger

/**
 * What a withdrawal may be: the fee rate, the least and most money of one (cents), the accounts
 * withdrawn to, the balance (cents), the withdrawals made today and allowed a day, and the user's
 * type (0 ordinary, 1 VIP).
 */
class WithdrawLimitData(
    var withdrawSingleFee: Float = 0f,
    var withdrawSingleMin: Long = 0,
    var withdrawSingleMax: Long = 0,
    var withdrawList: ArrayList<WithdrawAccount>? = null,
    var money: Long = 0,
    var withdrawDailyCount: Int = 0,
    var withdrawDailyCountMax: Int = 0,
    var userType: Int = 0
)

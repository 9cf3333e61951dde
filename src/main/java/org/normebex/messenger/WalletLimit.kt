package org.normebex.messenger

/**
 * The top-up limits of the fiat wallet: the fee rate, the least and most money of one top-up by
 * bank card and by UnionPay quick pay (cents), and the top-ups made today and allowed a day.
 */
class WalletLimit(
    var rechargeSingleFee: Double = 0.0,
    var rechargeSingleMin: Long = 0,
    var rechargeSingleMax: Long = 0,
    var ysfRechargeSingleMin: Long = 0,
    var ysfRechargeSingleMax: Long = 0,
    var rechargeDailyCount: Int = 0,
    var rechargeDailyCountMax: Int = 0
) : WalletResult()

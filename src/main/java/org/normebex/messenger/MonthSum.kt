package org.normebex.messenger

/**
 * A WalletResult variant that wraps a single MonthSumData payload.
 */
data class MonthSum(
    val data: MonthSumData
) : WalletResult()

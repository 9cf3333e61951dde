package org.normebex.messenger

/**
 * A WalletResult variant that wraps a single MonthSumData payload.
 */
data class MonthSum(
    val data: MonthSumData
) : WalletResult() {
    constructor(`in`: Double, out: Double) : this(MonthSumData(`in`, out))

    /** What came in during the month, in yuan. */
    val `in`: Double get() = data.`in`

    /** What went out during the month, in yuan. */
    val out: Double get() = data.out
}

package org.normebex.messenger

/** A month's sums of the fiat wallet's records, in yuan: what came in and what went out. */
data class MonthSumData(
    val `in`: Double = 0.0,
    val out: Double = 0.0
)

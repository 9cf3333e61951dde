package org.normebex.messenger

/**
 * A withdrawal from the fiat wallet to a bound account: the pay password encrypted with the key
 * exchange's secret (pubkeyid), the amount in cents and the device it is asked from.
 */
data class ReqWithdraw(
    val uid: Int,
    val pubkeyid: Int,
    val time: Long,
    val password: String,
    val accountId: Long,
    val amount: Long,
    val device: String
)

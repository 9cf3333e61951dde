package org.normebex.ui.walletactivities.model

/**
 * A payment from the fiat wallet to the user [userId]: [amount] in cents, the pay password
 * encrypted with the exchanged key [pubkeyid], the session's key id, the remark and the time in ms.
 */
data class PayConfirmInfo(
    val userId: Int,
    val amount: Int,
    val password: String,
    val pubkeyid: Int,
    val keyid: Long,
    val remark: String,
    val time: Long
)

package org.normebex.messenger

/**
 * Binds an account for withdrawals from the fiat wallet: bindType 1 an Alipay account (no bank),
 * 2 a bank card with its bank's code and name; the holder's name, the account or card number and
 * phone, and the pay password encrypted with the key exchange's secret (pubkeyid).
 */
data class BindAccountRequest(
    val uid: Int,
    val time: Long,
    val password: String,
    val bindType: Int,
    val accountName: String,
    val accountNumber: String,
    val phone: String,
    val bankCode: String,
    val bankName: String,
    val pubkeyid: Int
)

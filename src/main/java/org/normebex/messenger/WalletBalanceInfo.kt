package org.normebex.messenger

/**
 * The fiat wallet's balance as the payment service reports it: the money in cents, whether a pay
 * password is set ("1"), and whether the wallet is locked (1) with the time it is unlocked (0: none
 * given).
 */
class WalletBalanceInfo(
    var money: Long = 0,
    var payPassword: String? = "0",
    var locked: Int = 0,
    var unban_time: Long = 0
) {
    /** The balance after a payment the app worked out itself, in cents rounded to the nearest. */
    fun setMoney(money: Double) {
        this.money = Math.round(money)
    }
}

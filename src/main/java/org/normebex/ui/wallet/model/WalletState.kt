@file:JvmName("WalletState")

package org.normebex.ui.wallet.model

import org.normebex.messenger.UserConfig

private val wallets = Array(5) { WalletModel() }

/**
 * The selected account's wallet info (header 6): the one store that WalletModelKt's walletInfo
 * reads and writes, and the pay-password screens and the wallet controller use while the wallet
 * pages are out of the build.
 */
var wallet: WalletModel
    get() = wallets[UserConfig.selectedAccount]
    set(value) {
        wallets[UserConfig.selectedAccount] = value
    }

/** The callers' getter and setter names for the wallet info (WalletModelKt's walletInfo). */
fun getWalletInfo(): WalletModel = wallet

fun setWalletInfo(info: WalletModel) {
    wallet = info
}

/** A reply that carries only the coins' price rows (a follow change) updates those of the info. */
fun setWalletInfo(coinDetail: ArrayList<WalletModel.ChartModel>) {
    wallet.coin_detail = coinDetail
}

private val paySettings = Array(5) {
    WalletPaySetRes()
}

/** Each account's pay settings (header 23) as the last reply told them. */
fun getPaySettings(account: Int) = paySettings[account]

fun setPaySettings(account: Int, info: WalletPaySetRes) {
    paySettings[account] = info
}

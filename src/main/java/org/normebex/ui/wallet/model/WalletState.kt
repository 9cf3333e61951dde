@file:JvmName("WalletState")

package org.normebex.ui.wallet.model

import org.normebex.messenger.UserConfig

private val wallets = Array(5) { WalletModel() }

/** The selected account's wallet info, whose password and email state the pay-password screens set. */
val wallet: WalletModel
    get() = wallets[UserConfig.selectedAccount]

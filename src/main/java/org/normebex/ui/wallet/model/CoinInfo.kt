package org.normebex.ui.wallet.model

/** A coin as the pay, trade and collect screens list it: its type, icon and the user's balance of it. */
data class CoinInfo(var coin_type: String = "", var pic_url: String = "", var balance: String = "")

package org.normebex.ui.wallet.model

/** A row of a coin or pay-way picker: its name, its icon (a URL or a drawable name) and an optional amount. */
class CoinData(var coin_name: String = "", var pic_url: String = "", var value: String? = null)

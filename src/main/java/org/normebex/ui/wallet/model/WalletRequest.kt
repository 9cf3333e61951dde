package org.normebex.ui.wallet.model

/** Gets the coins that may be followed, or follows ("add") or unfollows ("delete") one (header 2). */
class WalletRequest(val action: String, val coin_type: String = "") : BaseRequest()

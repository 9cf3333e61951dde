package org.normebex.ui.wallet.model

/** Asks for the fiat currency list (header 1): no parameters besides the common ones. */
class WalletStateRequest : BaseRequest()

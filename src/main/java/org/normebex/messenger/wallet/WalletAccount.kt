package org.normebex.messenger.wallet

import org.normebex.messenger.OrderApi.PayChannel

/** The ways the fiat wallet can be topped up, and the service's notice when there are none. */
class WalletAccount(
    var channels: ArrayList<PayChannel>? = null,
    var notice: String? = null
)

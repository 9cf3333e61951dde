package org.normebex.ui.wallet.model

/** Chooses the fiat currency the balances are shown in (header 1). */
class CurrencyRequest(val currency: String = "") : BaseRequest()

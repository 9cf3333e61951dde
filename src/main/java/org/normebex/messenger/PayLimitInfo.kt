package org.normebex.messenger

/** The range a payment to a user may be in, in hundredths of the currency (walletBalanceUpdated brings it). */
class PayLimitInfo(val minAmount: Float, val maxAmount: Float)

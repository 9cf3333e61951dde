package org.normebex.ui.premium

import org.normebex.messenger.LocaleController
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * One premium subscription offer: its length in months, what it saves against paying month by
 * month (percent), its price in the premium coin, the price per month and the price before the
 * saving.
 */
class PremiumTier(
    val id: Int,
    val months: Int,
    val saving: Int,
    val subscribePrice: String,
    val pricePerMonth: String,
    val originalPrice: String,
    val coinType: String = COIN_TYPE
) {
    /** What the order is for, as the order screens show it. */
    val description: String
        get() = LocaleController.formatString(R.string.PremiumTierDescription, months)

    fun getButtonText(): String = LocaleController.formatString(R.string.PremiumTierButton, subscribePrice, coinType)

    companion object {
        /** The coin premium is paid in. */
        const val COIN_TYPE = "USDT"
    }
}

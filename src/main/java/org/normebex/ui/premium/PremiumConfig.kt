package org.normebex.ui.premium

import org.normebex.messenger.UserConfig

/**
 * An account's premium offer as the server gives it: what premium raises the limits to, the two
 * tiers' prices in the premium coin and when the account's premium ends (seconds, 0 when none).
 */
class PremiumConfig {
    var premiumExpireDate: Long = 0
    var archiveLimit: Int = 0
    var friendLimit: Int = 0
    var createGroupLimit: Int = 0
    var joinGroupLimit: Int = 0
    /** What the yearly tier saves against twelve monthly ones, in percent. */
    var yearSaving: Int = 0
    var yearPrice: String = ""
    var yearPriceMonthly: String = ""
    var yearPriceOriginal: String = ""
    var monthPrice: String = ""

    companion object {
        /** The JSON request that loads the offer (MessagesController.loadPremiumInfo). */
        const val PREMIUM_INFO_HEADER = 0x31L

        private val instances = arrayOfNulls<PremiumConfig>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(account: Int): PremiumConfig = synchronized(instances) {
            instances[account] ?: PremiumConfig().also { instances[account] = it }
        }

        /** Keeps the offer the server sent as the account's. */
        @JvmStatic
        fun update(account: Int, config: PremiumConfig) = synchronized(instances) {
            instances[account] = config
        }
    }
}

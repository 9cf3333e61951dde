package org.normebex.messenger.ad

/** Stand-in for the ad service: an account's ad image holder, as AccountAccessor hands it out. Ad services are not rebuilt. */
class AdImageLoaderHolder private constructor(val account: Int) {

    enum class AdPlacement { DISCOVERY_AD, WALLET_AD }

    companion object {
        private val instances = HashMap<Int, AdImageLoaderHolder>()

        @JvmStatic
        fun getInstance(account: Int): AdImageLoaderHolder = synchronized(instances) {
            instances.getOrPut(account) { AdImageLoaderHolder(account) }
        }
    }
}

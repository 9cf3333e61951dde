package org.normebex.messenger.config

/** An account's configuration as AccountAccessor hands it out: its preference files. */
class ConfigStore private constructor(val account: Int) {

    companion object {
        private val instances = HashMap<Int, ConfigStore>()

        @JvmStatic
        fun getInstance(account: Int): ConfigStore = synchronized(instances) {
            instances.getOrPut(account) { ConfigStore(account) }
        }
    }
}

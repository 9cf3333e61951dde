package org.normebex.messenger.voip.db

/** An account's call database, as AccountAccessor hands it out. */
class VoipDatabase private constructor(val account: Int) {

    companion object {
        private val instances = HashMap<Int, VoipDatabase>()

        @JvmStatic
        fun getInstance(account: Int): VoipDatabase = synchronized(instances) {
            instances.getOrPut(account) { VoipDatabase(account) }
        }
    }
}

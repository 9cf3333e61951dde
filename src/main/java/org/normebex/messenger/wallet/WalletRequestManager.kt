package org.normebex.messenger.wallet

/** An account's wallet request manager, as AccountAccessor hands it out. */
class WalletRequestManager private constructor(val account: Int) {

    companion object {
        private val instances = HashMap<Int, WalletRequestManager>()

        @JvmStatic
        fun getInstance(account: Int): WalletRequestManager = synchronized(instances) {
            instances.getOrPut(account) { WalletRequestManager(account) }
        }
    }
}

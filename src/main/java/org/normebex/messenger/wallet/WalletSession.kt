package org.normebex.messenger.wallet

/**
 * The app's session with the fiat wallet's payment service. A request the service refused for the
 * session puts it back to the default state, so the next payment starts a new one.
 */
class WalletSession private constructor() {

    /** The key exchange a session rides on; the default has none. */
    class State(val keyId: Int = 0)

    private var state = defaultState()

    fun setState(state: State) {
        this.state = state
    }

    companion object {
        private val instance = WalletSession()

        @JvmStatic
        fun getInstance(): WalletSession = instance

        @JvmStatic
        fun defaultState(): State = State()
    }
}

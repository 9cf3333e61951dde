package org.normebex.messenger

/** The reply to a withdrawal; a wrong pay password says how often it was wrong and how long the wallet is frozen. */
class WithdrawResult : WalletResult() {
    var data: Data = Data()

    class Data(var errortimes: Int = 0, var freezeTime: Int = 0)
}

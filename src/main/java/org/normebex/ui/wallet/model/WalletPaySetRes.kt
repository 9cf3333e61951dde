package org.normebex.ui.wallet.model

/** The account's payment settings: which ways to pay are switched on, with their tokens. */
class WalletPaySetRes : BaseResponse() {
    var result: Result = Result()

    class Result {
        var operResult: Int = 0
        var status: Status = Status()
        var tokens: Tokens = Tokens()
    }

    class Status {
        var fingerpay: Int = 0
    }

    class Tokens {
        var fingerpay: String = ""
    }
}

package org.normebex.ui.wallet.model

/**
 * The account's payment settings: which ways to pay are switched on, with their tokens (reply to
 * header 23). action is the operation the reply answers ("set", "cancel", "modify" or "get").
 */
class WalletPaySetRes : BaseResponse() {
    var action: String = ""
    var result: Result = Result()

    class Result {
        var operResult: Int = 0
        var status: Status = Status()
        var tokens: Tokens = Tokens()
        var extention: Extention = Extention()
    }

    /** 1 where the pay way is on. */
    class Status {
        var fingerpay: Int = 0
        var nosecrectpay: Int = 0
    }

    class Tokens {
        var fingerpay: String = ""
    }

    /** What pay without password allows: the text of its limit on one payment. */
    class Extention {
        var nopwd_single_limit_tips: String = ""
    }
}

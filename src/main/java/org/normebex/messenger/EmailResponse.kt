package org.normebex.messenger

/** Reply to a pay-email request: attempts left and the freeze time once they run out, and the bound pay email. */
open class EmailResponse {
    var errno: String = ""
    var email: String = ""
    var remain: Int = 0
    var freezetime: Int = 0
}

/** Reply to a pay-email request that also names the account's pay email. */
class EmailSet : EmailResponse()

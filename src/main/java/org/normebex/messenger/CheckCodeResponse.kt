package org.normebex.messenger

/** Reply to a pay-password check: a token for the next step, or the attempts left. */
class CheckCodeResponse {
    var errno: String = ""
    var token: String = ""
    var remain: Int = 0
    var freezetime: Int = 0
}

package org.normebex.messenger

/** Reply to a pay-email request: attempts left and the freeze time once they run out. */
class EmailResponse {
    var errno: String = ""
    var remain: Int = 0
    var freezetime: Int = 0
}

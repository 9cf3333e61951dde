package org.normebex.messenger

/**
 * The outcome of an OAuth request as the consent screen and the silent flow report it to the
 * page: code 0 is success (data holds the token), other codes say which step failed or that the
 * user cancelled.
 */
class OauthResult {
    var code: Int = 0
    var message: String = ""
    var data: Any? = null
}

/** The parameters a page passes to requestOAuth: the OAuth client id of the app. */
class OauthParams(val appid: String)

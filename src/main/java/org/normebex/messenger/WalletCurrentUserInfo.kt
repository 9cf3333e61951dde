package org.normebex.messenger

/** Reply to the push token request (header 21): the token the wallet push socket opens with. */
class WalletCurrentUserInfo {
    var token: String = ""
}

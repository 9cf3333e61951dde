package org.normebex.messenger

/** The wallet server's answer to a key exchange: its key id and public key (hex of the compressed point). */
class ExchgPubKey {
    var errno: String = ""
    var des: String = ""
    var data: Data = Data()

    class Data {
        var pubkeyid: Int = 0
        var publickey: String = ""
    }
}

package org.normebex.messenger

import com.google.gson.annotations.SerializedName

/** A reply of the fiat wallet's payment service: its code (0 when done) and message. */
open class WalletResult {
    @SerializedName("e")
    var code: Int = 0
    var message: String = ""
}

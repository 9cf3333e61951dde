package org.normebex.ui.wallet.model

/** Common part of the wallet server's replies: an error code (0 is success) and its message. */
open class BaseResponse {
    var e: Int = 0
    var message: String = ""
}

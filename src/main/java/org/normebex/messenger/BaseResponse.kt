package org.normebex.messenger

/** Common part of the SDK server's JSON replies: code 0 is success. */
open class BaseResponse {
    var code: Int = 0
}

package org.normebex.messenger

import org.appspot.apprtc.TextAppender

/**
 * Every entry is checked paired with the same fixed value 2812.
 */
internal fun configTcpAddress(
    item: String,
    currentAccount: Int,
    cause: ObtainAddress.Cause
): ObtainAddress.ConfigInfo? {
    TextAppender.append(StringBuilder("config tcp ip:"), item)
    return ObtainAddress.checkAddress(currentAccount, ObtainAddress.AddressInfo(item, 2812), cause)
}

/*
 * Logs a configured TCP host and checks it on fixed port 2812, returning whatever checkAddress
 * yields, possibly null.
 */
package org.normebex.messenger

import org.normebex.ui.TextAppender

internal fun configTcpAddress(
    item: String,
    currentAccount: Int,
    cause: ObtainAddress.Cause
): ObtainAddress.ConfigInfo? {
    org.normebex.messenger.FileLog.d(StringBuilder("config tcp ip:").append(item).toString())
    return ObtainAddress.checkAddress(currentAccount, ObtainAddress.AddressInfo(item, 2812), cause)
}

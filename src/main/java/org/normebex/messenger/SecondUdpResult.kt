package org.normebex.messenger

import org.normebex.ui.moment.MomentManager

/**
 * Reported either way; a non-null result ends networkCheckAddressScope before any DoH lookup starts.
 */
internal fun secondUdpResult(): ObtainAddress.ConfigInfo? {
    return ObtainAddress.udpCheck(ObtainAddress.AddressInfo(MomentManager.getInstance().getUrl("596F77AF5AA1536047A754107E16DA4B"), 9999))
}

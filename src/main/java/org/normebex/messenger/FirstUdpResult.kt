/*
 * UDP-checks port 9999 on a host that MomentManager resolves from a fixed key.
 */
package org.normebex.messenger

import org.normebex.ui.moment.MomentManager

internal fun firstUdpResult(): ObtainAddress.ConfigInfo? {
    return ObtainAddress.udpCheck(ObtainAddress.AddressInfo(MomentManager.getInstance().getUrl("AEF90B0F502B92D066DA466BE389FE12"), 9999))
}

package org.normebex.messenger

import org.appspot.apprtc.h0_2

@Suppress("PrivatePropertyName")
private object AddressFromConfigCoroutine {

    suspend operator fun invoke(item: String, currentAccount: Int, cause: ObtainAddress.Cause?): ObtainAddress.ConfigInfo? {

        h0_2.a(StringBuilder("config udp ip:"), item)

        // The item is used as the host, always with port 2811.
        return ObtainAddress.requestConfigInfo(currentAccount, ObtainAddress.AddressInfo(item, 2811), cause)
    }
}

/*
 * Logs the given host and asks ObtainAddress for config info from that host on port 2811, passing
 * along the account and cause.
 */
package org.normebex.messenger

@Suppress("PrivatePropertyName")
internal object AddressFromConfigCoroutine {

    suspend operator fun invoke(item: String, currentAccount: Int, cause: ObtainAddress.Cause?): ObtainAddress.ConfigInfo? {

        org.normebex.messenger.FileLog.d(StringBuilder("config udp ip:").append(item).toString())

        return ObtainAddress.requestConfigInfo(currentAccount, ObtainAddress.AddressInfo(item, 2811), cause)
    }
}

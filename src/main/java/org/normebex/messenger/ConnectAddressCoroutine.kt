/*
 * Turns fetched config info into a data center, hands it to ObtainAddress for the account and
 * reports whether anything was applied.
 */
package org.normebex.messenger

import java.util.ArrayList
import org.normebex.tgnet.ConnectionsManager

@Suppress("PrivatePropertyName")
internal object ConnectAddressCoroutine {

    suspend operator fun invoke(
        configInfo: ObtainAddress.ConfigInfo?, currentAccount: Int
    ): Boolean {
        // Null means nothing was fetched, so no data center is built.
        if (configInfo == null) {
            return false
        }

        FileLog.debug("generate DataCenter for backup ip.$configInfo")

        val addressInfoArrayList = ArrayList<ObtainAddress.AddressInfo>()

        if (configInfo.addresses.isNotEmpty()) {
            addressInfoArrayList.addAll(configInfo.addresses)
        }
        // Secondary addresses go after the primaries, and only when the connections manager allows
        // them.
        if (ConnectionsManager.useSecondaryAddresses() && configInfo.secondaryAddresses.isNotEmpty()) {
            addressInfoArrayList.addAll(configInfo.secondaryAddresses)
        }

        val isTls = "tls" == configInfo.protocol
        val dataCenter = DataCenter(2, addressInfoArrayList, isTls, configInfo.secret, configInfo.tag)
        ObtainAddress.applyDatacenterAddress(currentAccount, dataCenter)
        return true
    }
}

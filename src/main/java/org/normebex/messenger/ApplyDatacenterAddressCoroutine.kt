/*
 * Points an account's connections at a given data center unless ObtainAddress reports a connect
 * already pending.
 */
package org.normebex.messenger

import org.normebex.tgnet.ConnectionsManager

@Suppress("PrivatePropertyName")
internal object ApplyDatacenterAddressCoroutine {

    suspend operator fun invoke(dataCenter: DataCenter, currentAccount: Int) {
        if (ObtainAddress.isWaitingConnect()) {
            FileLog.debug("waiting connect backup")
            return
        }
        // Connect time and current data center are recorded before the switch is applied.
        ObtainAddress.setLastConnectTime(System.currentTimeMillis())
        FileLog.debug("connect backup ip $dataCenter")
        ObtainAddress.setCurrentDataCenter(dataCenter)
        ConnectionsManager.getInstance(currentAccount).applyDataCenter(dataCenter)
    }
}

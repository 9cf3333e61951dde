/*
 * Runs one backup-address connection attempt on the IO dispatcher, guarded by a flag in
 * ObtainAddress so overlapping calls return early. For a cause whose use is "dhc", stored backup
 * IPs whose address matches the host part of the cause's server host are dropped first. Then the
 * attempt either delegates to connectByCause, reapplies the stored backup data center when it
 * still has IPs, or fetches fresh config info and connects with it. The flag is cleared at the end
 * even when an exception was caught and logged.
 */
package org.normebex.messenger

import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

@Suppress("PrivatePropertyName")
private object ConnectBackupAddressDispatchCoroutine {

    suspend operator fun invoke(
        cause: ObtainAddress.Cause?, obtainConnectAddress: Boolean, currentAccount: Int
    ) {
        withContext(Dispatchers.IO) {
            try {
                // The check and the set share one lock on this object, so two callers cannot both
                // see the flag as false and both start.
                synchronized(ConnectBackupAddressDispatchCoroutine) {
                    if (ObtainAddress.isBackupConnecting()) {
                        FileLog.debug("connect backup address already working")
                        // This early exit skips the flag reset at the end, which is correct
                        // because the attempt already running owns the flag.
                        return@withContext
                    }
                    ObtainAddress.setBackupConnecting(true)
                }

                FileLog.debug("start connect backup address")

                // Remove backup addresses that match the host of the cause's server
                if (cause != null && ObtainAddress.getBackupDataCenter() != null && TextUtils.equals(
                        cause.use, "dhc"
                    )
                ) {
                    val dataCenter = ObtainAddress.getBackupDataCenter()
                    if (dataCenter != null) {
                        dataCenter.ips?.let {
                            // Walking indices from the end keeps the unvisited indices valid when
                            // a matched entry is removed from the same list.
                            for (index in it.indices.reversed()) {
                                val addressInfo = it[index]
                                if (!TextUtils.isEmpty(cause.srvHost)) {
                                    val colonIndex = cause.srvHost.indexOf(":")
                                    if (colonIndex >= 0 && addressInfo.address == cause.srvHost.substring(
                                            0, colonIndex
                                        )
                                    ) {
                                        val latestDataCenter = ObtainAddress.getBackupDataCenter()
                                        if (latestDataCenter != null && latestDataCenter.ips != null) {
                                            latestDataCenter.ips.remove(addressInfo)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (!obtainConnectAddress) {
                    ObtainAddress.connectByCause(currentAccount, cause)
                } else {
                    val backupDataCenter = ObtainAddress.getBackupDataCenter()
                    // A missing or empty IP list triggers a fresh fetch; otherwise the stored data
                    // center is reused.
                    if (backupDataCenter?.ips == null || backupDataCenter.ips.isEmpty()) {

                        FileLog.debug("async getBackupAddressInfo")

                        // Awaiting right after async makes the fetch run in sequence before the
                        // connect.
                        val configInfo = async {
                            ObtainAddress.getBackupAddressInfo(currentAccount, cause)
                        }.await()

                        FileLog.debug("async getBackupAddressInfo end configInfo=$configInfo")

                        ObtainAddress.connectAddress(currentAccount, configInfo)
                    } else {
                        val availableDataCenter = ObtainAddress.getBackupDataCenter()
                        if (availableDataCenter != null && availableDataCenter.ips.isNotEmpty()) {
                            ObtainAddress.applyDatacenterAddress(currentAccount, availableDataCenter)
                        }
                    }
                }
            } catch (e: Exception) {
                FileLog.error("connectBackupAddress", e)
            }
            ObtainAddress.setBackupConnecting(false)
            FileLog.debug("end connect backup address")
        }
    }
}

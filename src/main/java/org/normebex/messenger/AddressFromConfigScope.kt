/*
 * Checks every configured address and every configured TCP address concurrently in the receiving
 * scope. It returns the first result, in list order, that has primary or backup addresses, or null
 * if none does.
 */
package org.normebex.messenger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.addressFromConfigScope(
    currentAccount: Int,
    cause: ObtainAddress.Cause
): ObtainAddress.ConfigInfo? {
    val innerDefers = mutableListOf<Deferred<ObtainAddress.ConfigInfo?>>()
    val tcpInnerDefers = mutableListOf<Deferred<ObtainAddress.ConfigInfo?>>()
    val configAddresses = ObtainAddress.configAddresses()
    val configTcpAddresses = ObtainAddress.configTcpAddresses()
    for (item in configAddresses) {
        // Every check starts before any is awaited, so all candidates run in parallel.
        val deferred = async {
            AddressFromConfigCoroutine(item, currentAccount, cause)
        }
        innerDefers.add(deferred)
    }
    for (item in configTcpAddresses) {
        val deferred = async {
            configTcpAddress(item, currentAccount, cause)
        }
        tcpInnerDefers.add(deferred)
    }
    // Results are taken in order; TCP candidates are only used when no regular one has addresses.
    for (deferredItem in innerDefers) {
        val innerResult = deferredItem.await()
        if (innerResult?.addresses?.isNotEmpty() == true) {
            // Returning here does not cancel the pending deferreds, which keep running as children
            // of the receiver scope.
            return innerResult
        }
        // A result with no primary addresses still wins on backups alone.
        if (innerResult?.backupAddresses?.isNotEmpty() == true) {
            return innerResult
        }
    }
    for (deferredItem in tcpInnerDefers) {
        val innerResult = deferredItem.await()
        if (innerResult?.addresses?.isNotEmpty() == true) {
            return innerResult
        }
        if (innerResult?.backupAddresses?.isNotEmpty() == true) {
            return innerResult
        }
    }
    return null
}

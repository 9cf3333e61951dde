package org.normebex.messenger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.networkCheckAddressScope(
    currentAccount: Int
) {
    // Both UDP checks start at once; returning after the first leaves the second unawaited.
    val defer1 = async {
        firstUdpResult()
    }
    val defer2 = async {
        secondUdpResult()
    }
    val first = defer1.await()
    ObtainAddress.reportResult(currentAccount, 2, first)
    if (null != first) {
        return
    }
    // Like the first result, a successful second result skips the DoH step.
    val second = defer2.await()
    ObtainAddress.reportResult(currentAccount, 4, second)
    if (null != second) {
        return
    }

    // DoH lookups: Google first, Cloudflare as fallback
    val defer3 = async {
        dohGoogleResult()
    }
    val defer4 = async {
        dohFlareResult()
    }
    val third = defer3.await() ?: defer4.await()
    ObtainAddress.reportResult(currentAccount, 8, third)
}

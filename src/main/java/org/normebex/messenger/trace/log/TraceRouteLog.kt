/*
 * Runs a trace route to the given address on a background coroutine, so the caller returns at once
 * without waiting for it.
 */
package org.normebex.messenger.trace.log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.TraceRouteService

class TraceRouteLog(val address: String?) {
    fun startTraceRoute() {
        // A null or empty address launches nothing.
        if (address?.isNotEmpty() == true) {
            ApplicationLoader.getApplicationScope().launch {
                // The trace runs on the IO dispatcher, off the caller's thread.
                withContext(Dispatchers.IO) {
                    TraceRouteService().trace(address)
                }
            }
        }
    }
}

package org.normebex.messenger

/** Traces the route to an address with the system's traceroute and logs each hop it prints. */
class TraceRouteService {

    fun trace(address: String) {
        try {
            val process = ProcessBuilder("traceroute", address).redirectErrorStream(true).start()
            process.inputStream.bufferedReader().forEachLine { FileLog.p("traceroute $address: $it") }
            process.waitFor()
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }
}

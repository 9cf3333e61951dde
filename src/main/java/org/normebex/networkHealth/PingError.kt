package org.normebex.networkHealth

/** Why a ping check found no answer (Ping's PingResult.error). */
enum class PingError {
    TIMEOUT,
    UNREACHABLE
}

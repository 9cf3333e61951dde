/*
 * Retry predicate: only errors whose message contains "Token" are retried, and only while times is
 * below 2, so times 0 and 1 retry and 2 stops.
 */
package org.normebex.messenger

internal class RetryPolicy(
    private val controller: MomentsProtoController,
) : Function2<Int, Throwable, Boolean> {
    override fun invoke(times: Int, throwable: Throwable): Boolean {
        val isInvalidToken = throwable.message?.contains("Token") == true
        if (isInvalidToken) {
            // The token is cleared even when no retry follows.
            controller.token = ""
        }
        return isInvalidToken && times < 2
    }
}

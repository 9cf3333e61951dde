/*
 * Exception handler with an empty body, so every exception passed in is dropped.
 */
package org.normebex.messenger

internal object IgnoreExceptionConsumer2 : (Exception) -> Unit {
    override fun invoke(t: Exception) {
    }
}

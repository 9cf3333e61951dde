/*
 * Swallows any error it receives, without logging or forwarding it.
 */
package org.normebex.messenger

internal object IgnoreThrowable : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
    }
}

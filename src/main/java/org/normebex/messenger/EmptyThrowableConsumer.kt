/*
 * A throwable callback that discards any error passed to it.
 */
package org.normebex.messenger

internal object EmptyThrowableConsumer : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {}
}

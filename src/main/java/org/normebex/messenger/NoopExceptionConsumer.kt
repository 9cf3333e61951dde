/*
 * Discards each Exception it receives; fills a required error callback.
 */
package org.normebex.messenger

internal object NoopExceptionConsumer : Function1<Exception, Unit> {
    override fun invoke(e: Exception) {
        /* no op */
    }
}

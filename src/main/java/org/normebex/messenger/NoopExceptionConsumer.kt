package org.normebex.messenger

/**
 * Discards the exception; the failure needs no further handling.
 */
internal object NoopExceptionConsumer : Function1<Exception, Unit> {
    override fun invoke(p1: Exception) {
        /* no op */
    }
}

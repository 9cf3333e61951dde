package org.normebex.messenger

/**
 * Discards the throwable; the failure needs no further handling.
 */
internal object NoopThrowableConsumer : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        /* no-op */
    }
}

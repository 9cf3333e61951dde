/*
 * Discards each Throwable passed in; an empty error callback.
 */
package org.normebex.messenger

internal object NoopThrowableConsumer : Function1<Throwable, Unit> {
    override fun invoke(t: Throwable) {
        /* no-op */
    }
}

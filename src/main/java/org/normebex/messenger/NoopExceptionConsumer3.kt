/*
 * Swallows each Exception passed in; serves as an empty error callback.
 */
package org.normebex.messenger

internal object NoopExceptionConsumer3 : Function1<Exception, Unit> {
    override fun invoke(exception: Exception) {
        /* no op */
    }
}

/*
 * Ignores each progress value; fills a required progress callback.
 */
package org.normebex.messenger

internal object ProgressConsumer : Function1<Float, Unit> {
    override fun invoke(progress: Float) {
        // no-op
    }
}

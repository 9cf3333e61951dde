package org.normebex.messenger

/**
 * Discards the float it receives; it is passed when downloading a cached cover.
 */
internal object NoOpFloatConsumer : (Float) -> Unit {

    override fun invoke(f: Float) {
    }
}

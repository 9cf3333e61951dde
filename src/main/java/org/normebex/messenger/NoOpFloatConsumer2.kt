/*
 * Float handler with an empty body; each value passed in is ignored.
 */
package org.normebex.messenger

internal object NoOpFloatConsumer2 : (Float) -> Unit {
    override fun invoke(value: Float) {
    }
}

/*
 * Discards the float it receives; it is passed when re-downloading a changed cover.
 */
package org.normebex.messenger

internal object CoverChangedNoOp : (Float) -> Unit {

    override fun invoke(f: Float) {
    }
}

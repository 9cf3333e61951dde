package org.normebex.messenger

/**
 * Discards the float it receives; it is passed when no cover was cached yet.
 */
internal object CoverMissingNoOp : (Float) -> Unit {

    override fun invoke(f: Float) {
    }
}

/*
 * Forwards an error to a string emitter, but only while that emitter is not disposed; otherwise
 * the error is dropped.
 */
package org.normebex.messenger

import io.reactivex.ObservableEmitter

internal class StringEmitterError(private val emitter: ObservableEmitter<String>) :
    (Throwable) -> Unit {
    override fun invoke(ex: Throwable) {
        if (!this@StringEmitterError.emitter.isDisposed()) {
            this@StringEmitterError.emitter.onError(ex)
        }
    }
}

/*
 * Emits one string and immediately completes, so the stream yields a single value. Once the
 * emitter is disposed, nothing is sent.
 */
package org.normebex.messenger

import io.reactivex.ObservableEmitter

internal class StringEmitterNext(private val emitter: ObservableEmitter<String>) :
    (String) -> Unit {
    override fun invoke(name: String) {
        if (!this@StringEmitterNext.emitter.isDisposed()) {
            this@StringEmitterNext.emitter.onNext(name)
            this@StringEmitterNext.emitter.onComplete()
        }
    }
}

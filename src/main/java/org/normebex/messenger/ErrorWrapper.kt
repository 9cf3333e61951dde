/*
 * Wraps any throwable in a new Exception before handing it on.
 */
package org.normebex.messenger

internal class ErrorWrapper(
    private val onError: Function1<Throwable, Unit>
) : Function1<Throwable, Unit> {

    override fun invoke(e: Throwable) {
        onError(Exception(e))
    }
}

/*
 * Adapts a throwable callback to the controller's ErrorCallback by forwarding each error.
 */
package org.normebex.messenger

internal class ErrorForwarder4(private val onError: MomentsProtoController.ErrorCallback) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        onError.onError(it)
    }
}

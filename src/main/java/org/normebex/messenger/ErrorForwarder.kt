/*
 * Logs a failure under the controller's account, then hands it to the ErrorCallback interface.
 */
package org.normebex.messenger

internal class ErrorForwarder(
    private val controller: MomentsProtoController,
    private val onError: MomentsProtoController.ErrorCallback
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        FileLog.logException(controller.accountId, it)
        onError.onError(it)
    }
}

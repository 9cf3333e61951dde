/*
 * Logs a throwable under the controller's account id, then passes it to the given error callback.
 */
package org.normebex.messenger

internal class ErrorForwarder2(
    private val controller: MomentsProtoController,
    private val onError: MomentsProtoController.ErrorCallback
) : Function1<Throwable, Unit> {

    override fun invoke(e: Throwable) {
        FileLog.v(controller.accountId, e)
        onError.onError(e)
    }
}

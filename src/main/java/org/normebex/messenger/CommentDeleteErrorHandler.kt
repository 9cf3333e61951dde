/*
 * Logs a failed comment delete under the controller's account and forwards the same error to the
 * callback.
 */
package org.normebex.messenger

private class CommentDeleteErrorHandler(
    val controller: MomentsProtoController,
    val onError: MomentsProtoController.ErrorCallback
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        FileLog.v(controller.accountId, error)
        onError.onError(error)
    }

}

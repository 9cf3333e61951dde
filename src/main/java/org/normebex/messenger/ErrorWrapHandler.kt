/*
 * Logs a throwable under the controller's account, then passes it on wrapped in a new Exception.
 */
package org.normebex.messenger

private class ErrorWrapHandler (
    val controller: MomentsProtoController,
    val onError: (Exception) -> Unit
):(Throwable) ->Unit{
    override fun invoke(e: Throwable) {
        FileLog.u(controller.accountId,e.message,e)
        onError(Exception(e))
    }

}

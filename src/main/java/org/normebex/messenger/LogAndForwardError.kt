/*
 * Logs an error under the controller's account, then passes it on to a plain function callback.
 */
package org.normebex.messenger

internal class LogAndForwardError(
    private val controller: MomentsProtoController,
    private val onError: (Throwable) -> Unit
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        FileLog.logException(controller.accountId, it)
        onError.invoke(it)
    }
}

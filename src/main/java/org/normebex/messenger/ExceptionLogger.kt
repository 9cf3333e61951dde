/*
 * Logs an exception with its message under the controller's account and nothing else.
 */
package org.normebex.messenger

private class ExceptionLogger(
    val controller: MomentsProtoController
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        FileLog.u(controller.accountId, e.message, e)
    }

}

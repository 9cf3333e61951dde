/*
 * Only logs the exception and its message for the controller's account; no callback is invoked.
 */
package org.normebex.messenger

private class ExceptionLogger2(
    val controller: MomentsProtoController
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        FileLog.u(controller.accountId,e.message,e)
    }

}

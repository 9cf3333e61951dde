/*
 * Writes each exception, together with its message, to the file log under the controller's
 * account.
 */
package org.normebex.messenger

internal class LogExceptionConsumer(private val controller: MomentsProtoController) :
    (Exception) -> Unit {

    override fun invoke(ex: Exception) {
        FileLog.logException(this@LogExceptionConsumer.controller.accountId, ex.message, ex)
    }
}

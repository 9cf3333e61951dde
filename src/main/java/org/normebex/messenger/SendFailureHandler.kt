/*
 * Cleans up after a failed moment send: it clears the sending flag, releases the controller's
 * latch and pending entry, then reports and logs the error.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal class SendFailureHandler(
    private val localMoment: MomentDM,
    private val controller: MomentsProtoController,
    private val onError: (Exception) -> Unit
) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        localMoment.sending = false
        localMoment.save()
        // Counting down lets anything waiting on controller.latch proceed, as the final info log
        // records.
        controller.latch.countDown()
        controller.pendingNames.remove(localMoment.taskId)
        onError.invoke(Exception(e))
        FileLog.logException(controller.accountId, e)
        FileLog.logInfo(controller.accountId, "send moment, thread lock has been release")
    }
}

/*
 * Undoes an audio send after an upload failure. It drops the pending task, counts down the
 * controller's latch, clears and saves the sending flag, logs the error, and forgets the
 * subscription.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

// Audio Upload Error Handler with Latch Countdown
internal class AudioUploadErrorHandler(
    private val controller: MomentsProtoController,
    private val localMoment: MomentDM,
    private val label: String
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        controller.pendingNames.remove(localMoment.taskId)
        controller.latch.countDown()
        localMoment.sending = false
        localMoment.save()
        FileLog.error(controller.accountId, e.message)
        e.printStackTrace()
        controller.disposables.remove(label)
    }
}

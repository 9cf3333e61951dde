/*
 * Cleans up after a failed video upload chain. It clears the moment's pending task id, releases
 * one count of the controller's latch, and saves the moment as not sending. It then logs the error
 * message and forgets the label's subscription.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal class VideoErrorConsumer(
    private val controller: MomentsProtoController,
    private val localMoment: MomentDM,
    private val label: String
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        MomentsProtoController.getPendingNames(this@VideoErrorConsumer.controller)
            .remove(this@VideoErrorConsumer.localMoment.getTaskId())
        // Counting down on failure too means a thread waiting on this latch is released whether or
        // not the upload succeeded.
        MomentsProtoController.getLatch(this@VideoErrorConsumer.controller).countDown()
        this@VideoErrorConsumer.localMoment.setSending(false)
        this@VideoErrorConsumer.localMoment.save()
        FileLog.error(this@VideoErrorConsumer.controller.accountId, throwable.message)
        MomentsProtoController.disposablesOf(this@VideoErrorConsumer.controller)
            .remove(this@VideoErrorConsumer.label)
    }
}

/*
 * After a moment publishes, drops its task id from the controller's pending names, then notifies
 * the caller with the final moment.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

private class MomentPublishSuccessHandler (
    val controller: MomentsProtoController,
    val onPublishSuccess: (MomentDM) -> Unit
):(MomentDM)->Unit{
    override fun invoke(finalMoment: MomentDM) {
        MomentsProtoController.getPendingNames(controller).remove(finalMoment.taskId)
        onPublishSuccess(finalMoment)
    }
}

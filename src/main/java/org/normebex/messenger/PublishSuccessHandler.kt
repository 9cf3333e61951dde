/*
 * Removes the published moment's task id from the controller's pending names, then passes the
 * moment to the caller's success callback.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

// Publish Success Handler
internal class PublishSuccessHandler(
    private val controller: MomentsProtoController,
    private val onPublishSuccess: (MomentDM) -> Unit
) : (MomentDM) -> Unit {
    override fun invoke(finalMoment: MomentDM) {
        controller.pendingNames.remove(finalMoment.taskId)
        onPublishSuccess(finalMoment)
    }
}

/*
 * Finishes a successful publish. It removes the moment's task id from the controller's
 * pending-name collection, where UploadObservableSource added it, and then hands the moment to the
 * caller's callback, which therefore no longer sees the task as pending.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal class PublishSuccessConsumer(
    private val controller: MomentsProtoController,
    private val onPublishSuccess: (MomentDM) -> Unit
) : (MomentDM) -> Unit {

    override fun invoke(momentDM: MomentDM) {
        MomentsProtoController.getPendingNames(this@PublishSuccessConsumer.controller)
            .remove(momentDM.getTaskId())
        this@PublishSuccessConsumer.onPublishSuccess(momentDM)
    }
}

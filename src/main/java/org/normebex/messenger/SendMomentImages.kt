/*
 * Runs once an auth label is available: it marks the local moment as sending and saves it, logs
 * the step, and records the moment's task id as pending. It then starts the photo list load with
 * that label, giving a PublishMomentTask built with the same label and callbacks as the follow-up
 * action.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM
import srv.schema.Schema

internal class SendMomentImages(
  private val localMoment: MomentDM,
  private val controller: MomentsProtoController,
  private val waitForUpdateFiles: List<MomentsProtoController.PhotoItem>,
  private val momentBuilder: Schema.MomentInfo.Builder,
  private val onError: (Throwable) -> Unit,
  private val onPublishSuccess: (MomentDM) -> Unit
) : (String) -> Unit {
  override fun invoke(label: String) {
    // Saving right away persists the sending flag before any network work starts.
    localMoment.setSending(true)
    localMoment.save()
    FileLog.log(controller.accountId, "sendImage, authLabel obtained")
    // PublishFinalMomentHandler removes this id again after a successful publish.
    controller.getPendingNames().add(localMoment.taskId)
    MomentsProtoController.forwardLoadList(controller, waitForUpdateFiles, label,
        PublishMomentTask(momentBuilder, controller, onError, label,
            localMoment, onPublishSuccess))
  }
}

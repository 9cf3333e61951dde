/*
 * Once a moment is published, removes its task id from the controller's pending names and then
 * reports the moment to the success callback.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal class PublishFinalMomentHandler(
  private val controller: MomentsProtoController,
  private val onPublishSuccess: (MomentDM) -> Unit
) : (MomentDM) -> Unit {
  override fun invoke(publishedMoment: MomentDM) {
    controller.getPendingNames().remove(publishedMoment.taskId)
    onPublishSuccess(publishedMoment)
  }
}

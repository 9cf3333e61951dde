/*
 * Deferred publish step: when run, it sets text type 4 on the moment builder and hands it to the
 * controller's upload path together with the auth label and local moment.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM
import srv.schema.Schema

internal class PublishMomentTask(
  private val momentBuilder: Schema.MomentInfo.Builder,
  private val controller: MomentsProtoController,
  private val onError: (Throwable) -> Unit,
  private val label: String,
  private val localMoment: MomentDM,
  private val onPublishSuccess: (MomentDM) -> Unit
) : () -> Unit {
  override fun invoke() {
    momentBuilder.setTextTp(4)
    // Success goes through PublishFinalMomentHandler, which clears the pending task id first;
    // onError is passed through untouched.
    MomentsProtoController.forwardUploadMoment(controller, momentBuilder,
        PublishFinalMomentHandler(controller, onPublishSuccess),
        onError, label, localMoment)
  }
}

/*
 * Success path for resending moments: notifies listeners of the send-status change with 1 and the
 * item, then increments the success counter and dispatches again.
 */
package org.normebex.messenger

import kotlin.jvm.internal.Ref
import org.normebex.ui.moment.db.dbmodel.MomentDM

internal class ResendOnSuccessHandlerB(
  private val controller: MomentsProtoController,
  private val successResendCount: Ref.IntRef,
  private val waitingForSendList: List<MomentDM>,
  private val errorResendCount: Ref.IntRef
) : (MomentDM) -> Unit {
  override fun invoke(momentDm: MomentDM) {
    // The error counter is passed on unchanged; only the success counter moves on this path.
    controller.notificationCenter.postNotification(NotificationCenter.momentSendStatusChanged, 1, momentDm)
    successResendCount.element++
    MomentsProtoController.dispatchMomentList(successResendCount, waitingForSendList, controller, errorResendCount)
  }
}

/*
 * After a moment resends, posts a send-status change carrying 1 and the moment, increments the
 * shared success counter, and dispatches again from the waiting list with the error counter left
 * as it is.
 */
package org.normebex.messenger

import kotlin.jvm.internal.Ref
import org.normebex.ui.moment.db.dbmodel.MomentDM

internal class ResendOnSuccessHandler(
  private val controller: MomentsProtoController,
  private val successResendCount: Ref.IntRef,
  private val waitingForSendList: List<MomentDM>,
  private val errorResendCount: Ref.IntRef
) : (MomentDM) -> Unit {
  override fun invoke(item: MomentDM) {
    // The notification is posted before the counter changes and before the next dispatch starts.
    controller.notificationCenter.postNotification(NotificationCenter.momentSendStatusChanged, 1, item)
    successResendCount.element++
    MomentsProtoController.dispatchMomentList(successResendCount, waitingForSendList, controller, errorResendCount)
  }
}

/*
 * Error path for resending moments: bumps the shared error and success counters, then triggers the
 * next dispatch over the waiting list.
 */
package org.normebex.messenger

import kotlin.jvm.internal.Ref
import org.normebex.ui.moment.db.dbmodel.MomentDM

internal class ResendOnErrorHandlerB(
  private val errorResendCount: Ref.IntRef,
  private val successResendCount: Ref.IntRef,
  private val waitingForSendList: List<MomentDM>,
  private val controller: MomentsProtoController
) : (Exception) -> Unit {
  override fun invoke(ex: Exception) {
    // successResendCount grows here as well, so it counts every completed attempt, not only
    // successful ones.
    errorResendCount.element++
    successResendCount.element++
    MomentsProtoController.dispatchMomentList(successResendCount, waitingForSendList, controller, errorResendCount)
  }
}

/*
 * On a failed resend, increments both shared counters and asks the controller to dispatch from the
 * waiting list again.
 */
package org.normebex.messenger

import kotlin.jvm.internal.Ref
import org.normebex.ui.moment.db.dbmodel.MomentDM

internal class ResendOnErrorHandler(
  private val errorResendCount: Ref.IntRef,
  private val successResendCount: Ref.IntRef,
  private val waitingForSendList: List<MomentDM>,
  private val controller: MomentsProtoController
) : (Exception) -> Unit {
  override fun invoke(error: Exception) {
    // The success counter is incremented on failure too, so every finished attempt advances it,
    // whether it failed or succeeded.
    errorResendCount.element++
    successResendCount.element++
    MomentsProtoController.dispatchMomentList(successResendCount, waitingForSendList, controller, errorResendCount)
  }
}

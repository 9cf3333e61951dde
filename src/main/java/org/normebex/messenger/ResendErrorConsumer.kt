/*
 * Handles one failed resend by advancing both shared counters. It then hands those counters and
 * the same waiting list back to the controller's dispatch step.
 */
package org.normebex.messenger

import kotlin.jvm.internal.Ref
import org.normebex.ui.moment.db.dbmodel.MomentDM

internal class ResendErrorConsumer(
    private val errorResendCount: Ref.IntRef,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: List<MomentDM>,
    private val controller: MomentsProtoController
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        // Both IntRef cells advance here, including the one named for successes, and whoever
        // created the cells sees the change.
        errorResendCount.element++
        successResendCount.element++
        MomentsProtoController.dispatchMomentList(successResendCount, waitingForSendList, controller, errorResendCount)
    }
}

/*
 * Handles one successful moment resend: it counts it, announces the status change, and lets the
 * controller continue with the batch.
 */
package org.normebex.messenger

import kotlin.jvm.internal.Ref
import org.normebex.ui.moment.db.dbmodel.MomentDM

internal class MomentResendHandler(
    private val successResendCount: Ref.IntRef,
    private val controller: MomentsProtoController,
    private val waitingForSendList: List<MomentDM>,
    private val errorResendCount: Ref.IntRef
) : (MomentDM) -> Unit {

    override fun invoke(it: MomentDM) {
        // The counters are shared Refs, so every handler in a batch adds to one total that
        // dispatchMomentList reads along with the error count.
        successResendCount.element++
        controller.eventCenter.postNotificationName(NotificationCenter.momentSendStatusChanged, 1, it)
        MomentsProtoController.dispatchMomentList(successResendCount, waitingForSendList, controller, errorResendCount)
    }
}

/*
 * Handles one failed moment resend by raising both the shared error and success counters, then
 * asking the controller to dispatch the remaining waiting moments.
 */
package org.normebex.messenger

import kotlin.jvm.internal.Ref

import org.normebex.ui.moment.db.dbmodel.MomentDM

private class MomentResendErrorHandler(
    val errorResendCount: Ref.IntRef,
    val successResendCount: Ref.IntRef,
    val waitingForSendList: MutableList<MomentDM>,
    val controller: MomentsProtoController,
) : (Throwable) -> Unit {


    override fun invoke(e: Throwable) {
        errorResendCount.element++
        successResendCount.element++
        MomentsProtoController.dispatchMomentList(successResendCount, waitingForSendList, controller, errorResendCount)
    }

}

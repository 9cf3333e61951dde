/*
 * Handles one failed comment resend by counting it as both finished and failed, then letting the
 * controller dispatch the waiting comments. The counters are shared Ref.IntRef boxes, so these
 * increments are seen by whoever holds them.
 */
package org.normebex.messenger

import kotlin.jvm.internal.Ref

import org.normebex.ui.moment.db.dbmodel.CommentDM

private class CommentResendErrorHandler(
    val successResendCount: Ref.IntRef,
    val errorResendCount: Ref.IntRef,
    val waitingForSendComments: MutableList<CommentDM>,
    val controller: MomentsProtoController,
) : (Exception) -> Unit{
    override fun invoke(e: Exception) {
        // A failure raises the success count as well as the error count.
        successResendCount.element = successResendCount.element + 1
        errorResendCount.element = errorResendCount.element + 1
        MomentsProtoController.dispatchCommentList(
            successResendCount, waitingForSendComments, controller, errorResendCount
        )
    }

}

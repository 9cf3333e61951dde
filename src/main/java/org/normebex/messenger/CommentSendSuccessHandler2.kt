/*
 * Completes one comment resend. It copies the server's aid and creation time onto the local
 * comment, marks it published, saves it and announces it, then counts the success and asks the
 * controller to dispatch the remaining waiting comments.
 */
package org.normebex.messenger

import kotlin.jvm.internal.Ref
import org.normebex.ui.moment.db.dbmodel.CommentDM
import org.normebex.ui.moment.db.dbmodel.MomentDM

// Marks a resent comment as published and continues with the remaining ones
internal class CommentSendSuccessHandler2(
    private val sendingComment: CommentDM,
    private val controller: MomentsProtoController,
    private val momentDM: MomentDM,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendComments: MutableList<CommentDM>,
    private val errorResendCount: Ref.IntRef,
) : (CommentDM) -> Unit {
    override fun invoke(it: CommentDM) {
        sendingComment.publish = true
        sendingComment.aid = it.aid
        sendingComment.createTime = it.createTime
        sendingComment.save()

        controller.notificationCenter.postNotification(
            NotificationCenter.commentPublished, 0,
            momentDM.mid,
            sendingComment, true
        )

        // The count is a shared Ref, so every handler in the batch increments the same value that
        // dispatchCommentList reads.
        successResendCount.element++
        MomentsProtoController.dispatchCommentList(
            successResendCount,
            waitingForSendComments,
            controller,
            errorResendCount,
        )
    }
}

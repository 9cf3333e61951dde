/*
 * After the server confirms a comment delete, notifies the caller, then removes the queued delete
 * task and the local comment rows it covered.
 */
package org.normebex.messenger

import org.litepal.LitePal
import org.normebex.ui.moment.db.DBHelper
import org.normebex.ui.moment.db.dbmodel.CommentDM
import org.normebex.ui.moment.db.dbmodel.CommentDeleteQueue

import srv.comment.Comment

private class CommentDeleteSuccessHandler(
    val onSuccess: () -> Unit,
    val controller: MomentsProtoController,
    val taskId: String,
    val mid: Long,
    val aid: Long
) : (Comment.Response) -> Unit {
    override fun invoke(response: Comment.Response) {
        onSuccess()
        FileLog.E(controller.accountId, "MomentsProtoController delete comment successful")
        LitePal.deleteAll(CommentDeleteQueue::class.java, "taskId = ?", taskId)
        DBHelper.getInstance(controller.accountId)
        // An aid of 0 is skipped, so a comment without a server id is matched only by its task id
        // below.
        if (aid != 0L) {
            FileLog.o(
                controller.accountId, "delete aid=$aid count " + LitePal.deleteAll(
                    CommentDM::class.java, "aid = ?", aid.toString()
                )
            )
        }
        // Rows matching the task id are deleted either way, and each log line records how many
        // rows that delete removed.
        FileLog.o(
            controller.accountId, "delete taskId=$taskId count " + LitePal.deleteAll(
                CommentDM::class.java, "taskId = ?", taskId
            )
        )
    }

}

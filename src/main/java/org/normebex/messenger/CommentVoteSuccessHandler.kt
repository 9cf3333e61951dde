/*
 * Marks a vote comment as published once the server accepts it, saves it, logs it as an upvote
 * when voteType is 1 and a downvote for any other value, then notifies the caller.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.DBHelper
import org.normebex.ui.moment.db.dbmodel.CommentDM
import org.normebex.ui.moment.db.dbmodel.MomentDM

private class CommentVoteSuccessHandler (
    val controller: MomentsProtoController,
    val voteType: Int,
    val moment: MomentDM,
    val onPublishSuccess:(CommentDM)->Unit
):(CommentDM) -> Unit{
    override fun invoke(dm: CommentDM) {
        FileLog.E(
            controller.accountId, "${if (voteType == 1) "upvote" else "downvote"} success, aid=${dm.aid} taskId=${dm.taskId} mid=${dm.mid}"
        )
        dm.setPublish(true)
        dm.save()
        DBHelper.getInstance(controller.accountId)
        moment.mid
        onPublishSuccess(dm)
    }

}

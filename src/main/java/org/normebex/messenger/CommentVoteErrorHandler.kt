/*
 * When a vote fails, deletes the locally saved vote, prints the trace and passes the failure on
 * wrapped in an Exception.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.CommentDM

private class CommentVoteErrorHandler(
    val vote: CommentDM,
    val onError: (Exception) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        vote.delete()
        throwable.printStackTrace()
        onError(Exception(throwable))
    }

}

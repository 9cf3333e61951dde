/*
 * Copies aid, creation time and mid from a comment response into the held local comment, returning
 * that same object, not a copy.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.CommentDM

import srv.schema.Schema

private class CommentInfoMapper(
    val vote: CommentDM
) : (Schema.CommentInfo) -> CommentDM {
    override fun invoke(resp: Schema.CommentInfo): CommentDM {
        vote.aid = resp.aid
        vote.createTime = resp.createTime
        vote.mid = resp.mid
        return vote
    }
}

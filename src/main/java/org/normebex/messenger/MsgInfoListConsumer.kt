/*
 * Message-info list handler with an empty body; every list passed in is ignored.
 */
package org.normebex.messenger

import srv.comment.Comment

internal object MsgInfoListConsumer : (List<Comment.MsgInfo>) -> Unit {
    override fun invoke(msgInfos: List<Comment.MsgInfo>) {
    }
}

/*
 * Sends a blocking comment-delete request, built from the held builder, on the given stub and
 * returns the server's response.
 */
package org.normebex.messenger

import srv.comment.Comment
import srv.comment.CommentServiceGrpc

internal class DeleteCommentCall(
    private val req: Comment.MsgReq.MsgReqBuilder
) : (CommentServiceGrpc.CommentServiceBlockingStub) -> Comment.Response {

    override fun invoke(it: CommentServiceGrpc.CommentServiceBlockingStub): Comment.Response {
        return it.commentMessageDel(req.build())
    }
}

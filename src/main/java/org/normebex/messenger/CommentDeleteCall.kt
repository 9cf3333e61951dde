/*
 * Sends one comment-delete request through the blocking stub passed in and returns the server's
 * response; the builder is built on each invocation.
 */
package org.normebex.messenger

import srv.comment.Comment
import srv.comment.CommentServiceGrpc

private class CommentDeleteCall(
    val req: Comment.DelRequest.DelRequestBuilder
) : (CommentServiceGrpc.CommentServiceBlockingStub) -> srv.comment.Comment.Response {
    override fun invoke(
        stub: CommentServiceGrpc.CommentServiceBlockingStub
    ): srv.comment.Comment.Response {
        return stub.commentDel(req.build())
    }
}

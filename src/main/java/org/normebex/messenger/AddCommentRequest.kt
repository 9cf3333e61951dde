/*
 * Wraps a prepared comment builder as a function that builds the request and sends it through a
 * blocking comment stub.
 */
package org.normebex.messenger

import srv.comment.CommentServiceGrpc
import srv.schema.Schema

// Add comment request
internal class AddCommentRequest(private val reqBuilder: Schema.CommentInfo.Builder) :
    (srv.comment.CommentServiceGrpc.CommentServiceBlockingStub) -> srv.schema.Schema.CommentInfo {
    /**
     * The builder is built on each call, so edits made before invoking are sent.
     */
    override fun invoke(it: CommentServiceGrpc.CommentServiceBlockingStub): Schema.CommentInfo =
        it.commentAdd(reqBuilder.build())
}

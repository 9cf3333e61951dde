/*
 * Sends one comment-add request through the blocking stub passed in, building the held builder
 * only at call time.
 */
package org.normebex.messenger

import srv.comment.CommentServiceGrpc
import srv.schema.Schema

private class CommentAddCall(
    val reqBuilder: Schema.CommentInfo.Builder
) : (CommentServiceGrpc.CommentServiceBlockingStub) -> Schema.CommentInfo {
    override fun invoke(stub: CommentServiceGrpc.CommentServiceBlockingStub): Schema.CommentInfo {
        return stub.commentAdd(reqBuilder.build())
    }

}

/*
 * Holds a comment message-list request builder; when invoked with a blocking stub it builds the
 * request from the builder's current state and returns the stub's response.
 */
package org.normebex.messenger

import srv.comment.Comment
import srv.comment.CommentServiceGrpc

internal class CommentMessageListCall(
  private val req: Comment.MsgReq.MsgReqBuilder
) : (CommentServiceGrpc.CommentServiceBlockingStub) -> Comment.MsgRes {
  override operator fun invoke(stub: CommentServiceGrpc.CommentServiceBlockingStub): Comment.MsgRes =
      stub.commentMessageList(req.build())
}

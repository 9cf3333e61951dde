/*
 * Turns a message-list response into the success callback's three arguments: messages sorted
 * newest first, whether any message is pulled, and a message id.
 */
package org.normebex.messenger

import srv.comment.Comment

internal class MsgListSuccessHandler(
  private val onSuccess: (List<Comment.MsgInfo>, Boolean, Long) -> Unit
) : (Comment.MsgRes) -> Unit {
  override fun invoke(response: Comment.MsgRes) {
    // The id comes from the first message in server order, not the sorted list; an empty list
    // gives 0 and false.
    onSuccess(
        response.msgInfoListList.sortedWith(MsgInfoPostTimeDescComparator()),
        response.msgInfoListList.any { it.isPull },
        response.msgInfoListList.firstOrNull()?.cmid ?: 0L)
  }
}

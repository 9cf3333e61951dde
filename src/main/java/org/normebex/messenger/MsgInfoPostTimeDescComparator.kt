package org.normebex.messenger

import srv.comment.Comment

// Orders messages by post time, newest first.
class MsgInfoPostTimeDescComparator : Comparator<Comment.MsgInfo> {
  /**
   * b before a gives newest first; ties return 0 and keep input order.
   */
  override fun compare(a: Comment.MsgInfo, b: Comment.MsgInfo): Int = compareValues(b.postTime, a.postTime)
}

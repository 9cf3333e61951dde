package org.normebex.ui.moment.db.dbmodel

import org.litepal.crud.LitePalSupport

/** A comment deleted while offline, waiting to be deleted on the server. */
class CommentDeleteQueue : LitePalSupport() {
    var id: Long = 0
    var taskId: String = ""
    var aid: Long = 0
    var mid: Long = 0
}

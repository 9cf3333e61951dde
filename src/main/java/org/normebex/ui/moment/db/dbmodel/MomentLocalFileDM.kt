package org.normebex.ui.moment.db.dbmodel

import org.litepal.crud.LitePalSupport

/** A local file of a moment being sent. */
class MomentLocalFileDM : LitePalSupport() {
    var id: Long = 0
    var taskId: String = ""
    var path: String = ""
}

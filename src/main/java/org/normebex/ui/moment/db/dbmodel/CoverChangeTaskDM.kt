package org.normebex.ui.moment.db.dbmodel

import org.litepal.crud.LitePalSupport

/** A cover change under way; kept while the upload runs. */
class CoverChangeTaskDM : LitePalSupport() {
    var id: Long = 0
    var uid: Int = 0
    var fileName: String = ""
    var changing: Boolean = false
}

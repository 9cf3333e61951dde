package org.normebex.ui.moment.db.dbmodel

import org.litepal.crud.LitePalSupport

/** A user's moments cover: the stored file's key and name. */
class CoverDM : LitePalSupport() {
    var id: Long = 0
    var uid: Int = 0
    var coverKey: String = ""
    var fileName: String = ""
    var createTime: Long = 0
}

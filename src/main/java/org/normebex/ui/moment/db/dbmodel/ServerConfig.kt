package org.normebex.ui.moment.db.dbmodel

import org.litepal.crud.LitePalSupport

/** A server setting kept by key. */
class ServerConfig : LitePalSupport() {
    var id: Long = 0
    var key: String = ""
    var value: String = ""
}

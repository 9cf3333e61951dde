package org.normebex.ui.moment.db.dbmodel

import org.litepal.crud.LitePalSupport

/** A file of a user's album; fType 1 a picture. */
class AlbumInfo() : LitePalSupport() {
    var id: Long = 0
    var userId: Int = 0
    var fid: String = ""
    var name: String = ""
    var fType: Int = 0

    constructor(userId: Int, fid: String, name: String, fType: Int) : this() {
        this.userId = userId
        this.fid = fid
        this.name = name
        this.fType = fType
    }
}

package org.normebex.ui.moment.db.dbmodel

import org.litepal.crud.LitePalSupport

/** A user's moment privacy: ids that may not see (invisible) or are not seen (notView), comma separated. */
class SettingDM : LitePalSupport() {
    var id: Long = 0
    var uid: Int = 0
    var invisible: String = ""
    var notView: String = ""
    var strangerView: Int = 0
    var visibleRange: Int = 0
}

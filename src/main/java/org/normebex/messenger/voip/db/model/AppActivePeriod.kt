package org.normebex.messenger.voip.db.model

import org.litepal.crud.LitePalSupport

/** A span of time the app was active; latestNetworkState 0 when the network was down at its end. */
class AppActivePeriod : LitePalSupport() {
    var id: Long = 0
    var startTime: Int = 0
    var endTime: Int = 0
    var latestNetworkState: Int = 0
}

package org.normebex.messenger.voip.db.model

import org.litepal.crud.LitePalSupport

/** A call request kept until it is handled. */
class CallRequest : LitePalSupport() {
    var id: Long = 0
}

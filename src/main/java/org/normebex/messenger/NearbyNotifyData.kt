package org.normebex.messenger

import org.normebex.tgnet.TLRPC

/** The last unread greeting nearby, as NearbyController keeps it in the account's settings (JSON). */
class NearbyNotifyData(
    val photo: TLRPC.TL_fileLocation?,
    val first_name: String?,
    val last_name: String?,
    val uid: Int,
    val count: Int
)

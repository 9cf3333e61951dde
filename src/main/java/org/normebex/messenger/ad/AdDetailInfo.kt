package org.normebex.messenger.ad

/** One ad as the ad service describes it (Gson reads and writes these fields by name). */
data class AdDetailInfo(
    var id: String? = null,
    var href: String? = null,
    var image: String? = null,
    var nickName: String? = null,
    var text: String? = null,
    var head: String? = null
)

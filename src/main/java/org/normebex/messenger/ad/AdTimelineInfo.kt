package org.normebex.messenger.ad

/** The ads the ad service hands out per place: the discover banner, the wallet banner, the moments timeline. */
data class AdTimelineInfo(
    var discovery: List<AdDetailInfo>? = null,
    var wallet: List<AdDetailInfo>? = null,
    var timeline_v2: List<List<AdDetailInfo>>? = null
)

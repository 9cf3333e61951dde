/*
 * Value holders with no behaviour: each class keeps only what its constructor is given, and every
 * icon and name may be null, so the rows that show them must cope with a missing one.
 */
package org.normebex.messenger

import org.normebex.tgnet.TLRPC

/** Entries of the discover tab's horizontal rows (DiscoveryView) and its moments strip (MomentMediaHelper). */
class DiscoveryAppletsData(val icon: String?, val name: String?)

class DiscoveryGameCenterData(val icon: String?, val name: String?)

class DiscoveryRobotsData(val icon: String?, val name: String?)

class DiscoveryStickerData(val icon: String?, val name: String?)

class DiscoveryNearByData(val user: TLRPC.User?, val icon: String?, val name: String?)

class DiscoveryGameLiveData(
    val coverUrl: String?, val currentHot: Int, val nickName: String?, val id: Long,
    val title: String?, val feeType: Int, val gameIcon: String?
)

/**
 * The ids and flags cannot be null; the user and time tip can.
 */
class DiscoveryMoment(val user: TLRPC.User?, val timeTip: String?, val mid: Long, val uid: Long, val flags: Int)

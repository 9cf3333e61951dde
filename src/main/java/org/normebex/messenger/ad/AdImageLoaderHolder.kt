package org.normebex.messenger.ad

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import report.AdReportEvent
import java.util.UUID

/**
 * Stand-in for the ad service: an account's ad image holder, as AccountAccessor hands it out. Ad
 * services are not rebuilt: no ad is ever served (every timeline comes back empty), events are
 * kept in memory only. The app's own bookkeeping (which ads are cached, shown and closed) is kept
 * per placement.
 */
class AdImageLoaderHolder private constructor(val account: Int) {

    enum class AdPlacement { DISCOVERY_AD, WALLET_AD, MOMENT_AD }

    /** Tags this process's ad events for the ad service. */
    val reportTag: String = UUID.randomUUID().toString()

    private val cached = HashMap<AdPlacement, HashMap<String, String>>()
    private val saved = HashMap<AdPlacement, HashMap<String, String>>()
    private val closed = HashMap<AdPlacement, HashSet<String>>()
    private val reported = ArrayList<AdReportEvent>()

    /** Asks the ad service for the user's ads; the stand-in serves none. */
    fun loadAds(userId: String, callback: (AdTimelineInfo?) -> Unit) {
        callback(AdTimelineInfo(ArrayList(), ArrayList(), ArrayList()))
    }

    @Synchronized
    fun isAdCached(placement: AdPlacement, id: String?): Boolean =
        id != null && cached[placement]?.containsKey(id) == true

    @Synchronized
    fun cacheAd(json: String, placement: AdPlacement, id: String?): Boolean {
        if (id == null) return false
        cached.getOrPut(placement) { HashMap() }[id] = json
        return true
    }

    @Synchronized
    fun saveAd(json: String, placement: AdPlacement, id: String?) {
        if (id != null) saved.getOrPut(placement) { HashMap() }[id] = json
    }

    @Synchronized
    fun closeAd(userId: Long, placement: AdPlacement, id: String) {
        closed.getOrPut(placement) { HashSet() }.add(id)
    }

    @Synchronized
    fun isAdClosed(placement: AdPlacement, id: String): Boolean = closed[placement]?.contains(id) == true

    @Synchronized
    fun report(event: AdReportEvent) {
        reported.add(event)
    }

    companion object {
        private val instances = HashMap<Int, AdImageLoaderHolder>()

        @JvmStatic
        fun getInstance(account: Int): AdImageLoaderHolder = synchronized(instances) {
            instances.getOrPut(account) { AdImageLoaderHolder(account) }
        }
    }

    /** The wallet banner's ads less those the user closed. */
    @Synchronized
    fun filterAds(ads: List<AdDetailInfo>?): List<AdDetailInfo> =
        ads.orEmpty().filter { ad -> ad.id?.let { isAdClosed(AdPlacement.WALLET_AD, it) } != true }

    /** Asks for the moments timeline's ads: the feed then loads the timeline of this account's user. */
    fun requestMomentAds() {
        val userId = UserConfig.getInstance(account).getClientUserId().toString()
        AndroidUtilities.runOnUIThread {
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.momentAdDetailLoaded, userId)
        }
    }

    /** Forgets the ads cached and saved for a placement (its ordinal): the one id, or all with an empty id. */
    @Synchronized
    fun clearAdSlot(placement: Int, id: String) {
        val slot = AdPlacement.values()[placement]
        if (id.isEmpty()) {
            cached.remove(slot)
            saved.remove(slot)
        } else {
            cached[slot]?.remove(id)
            saved[slot]?.remove(id)
        }
    }

    /**
     * Hands on the ad image kept for the url (an ad's head or cover). The stand-in fetches no ad
     * image, so the file exists only when one was kept before; callers leave the view as it is.
     */
    fun loadFile(url: String, callback: (java.io.File) -> Unit) {
        val dir = java.io.File(org.normebex.messenger.ApplicationLoader.getFilesDirectory(), "ads")
        callback(java.io.File(dir, Integer.toHexString(url.hashCode())))
    }
}

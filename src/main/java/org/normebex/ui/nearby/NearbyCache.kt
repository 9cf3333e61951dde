/*
 * Keeps process-wide in-memory maps keyed by user id: one holds a pair of distance and member
 * count, the other a link string. Storing distance info drops that id's link, while clearDistances
 * leaves links untouched.
 */
package org.normebex.ui.nearby

class NearbyCache {

    companion object {

        private val distanceInfo = mutableMapOf<Int, Pair<Int, Int>>()

        private val links = mutableMapOf<Int, String>()

        /**
         * Returns the live map, so callers change the cache directly.
         */
        fun getLinks(): MutableMap<Int, String> {
            return links
        }

        fun getDistanceInfo(): MutableMap<Int, Pair<Int, Int>> {
            return distanceInfo
        }

        fun setDistance(uid: Int, distance: Int) {
            setDistanceInfo(uid, distance, 0)
        }

        /**
         * The pair holds the distance first and the member count second, and the id's cached link
         * is removed.
         */
        fun setDistanceInfo(uid: Int, distance: Int, membersCount: Int) {
            getDistanceInfo()[uid] = Pair(distance, membersCount)
            getLinks().remove(uid)
        }

        fun setLink(uid: Int, link: String) {
            getLinks()[uid] = link
        }

        fun distanceOf(uid: Int): Int {
            return getDistanceInfo()[uid]?.second ?: 0
        }

        fun membersOf(uid: Int): Int {
            return getDistanceInfo()[uid]?.first ?: 0
        }

        /**
         * Ids with no entry give an empty string.
         */
        fun linkOf(uid: Int): String {
            return getLinks()[uid] ?: ""
        }

        fun clearDistances() {
            getDistanceInfo().clear()
        }
    }
}

package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

/** The account's last loaded feed, by author. */
class MomentsController private constructor() {
    private val moments = LinkedHashMap<Int, MutableList<MomentDM>>()

    fun getMoments(): Map<Int, MutableList<MomentDM>> = synchronized(moments) { LinkedHashMap(moments) }

    fun setMoments(list: List<MomentDM>) = synchronized(moments) {
        moments.clear()
        for (moment in list) {
            moments.getOrPut(moment.uid) { ArrayList() }.add(moment)
        }
    }

    /** Forgets the loaded feed, as when what the user may see changed; the next load fills it again. */
    fun invalidate() = synchronized(moments) {
        moments.clear()
    }

    fun removeMoment(mid: Long) = synchronized(moments) {
        moments.values.forEach { list -> list.removeAll { it.mid == mid } }
    }

    companion object {
        private val instances = HashMap<Int, MomentsController>()

        @JvmStatic
        fun getInstance(num: Int): MomentsController = synchronized(instances) {
            instances.getOrPut(num) { MomentsController() }
        }
    }
}

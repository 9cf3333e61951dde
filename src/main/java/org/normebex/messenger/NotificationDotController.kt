package org.normebex.messenger

/**
 * The red dots of an account's entries (such as the discover tab's "game_center"): an entry's dot
 * data stays until the user visits the entry.
 */
class NotificationDotController private constructor(val account: Int) {

    /** How an entry's dot looks: style 2 shows the icon iconId (0: the bundled "new" icon), other styles a dot. */
    class NotificationDotData(val style: Int, val iconId: Long)

    private val dots = HashMap<String, NotificationDotData>()

    @Synchronized
    fun setDotData(key: String, data: NotificationDotData) {
        dots[key] = data
    }

    /** Whether the entry has a dot, and its data. */
    @Synchronized
    fun getDotData(key: String): Pair<Boolean, NotificationDotData?> {
        val data = dots[key]
        return Pair(data != null, data)
    }

    /** The user opened the entry: its dot goes. */
    @Synchronized
    fun markVisited(key: String) {
        dots.remove(key)
    }

    companion object {
        private val instances = HashMap<Int, NotificationDotController>()

        @JvmStatic
        fun getInstance(account: Int): NotificationDotController = synchronized(instances) {
            instances.getOrPut(account) { NotificationDotController(account) }
        }
    }
}

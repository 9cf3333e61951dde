package org.normebex.messenger

/**
 * The base of an account's moments controller: its account, its notification center and the red
 * point that marks news in the moments entry.
 */
open class RedPntController(@JvmField val accountId: Int) {

    /** Whether the moments entry shows its red point. */
    class RedPointManager {
        @Volatile
        var hasRedPoint: Boolean = false
            private set

        fun setHasRedPoint(value: Boolean) {
            hasRedPoint = value
        }
    }

    private val redPointManager = RedPointManager()

    fun getRedPointManager(): RedPointManager = redPointManager

    fun getNotificationCenter(): NotificationCenter = NotificationCenter.getInstance(accountId)

    val notificationCenter: NotificationCenter
        @JvmName("notificationCenter") get() = getNotificationCenter()

    val eventCenter: NotificationCenter
        get() = getNotificationCenter()
}

package report

/** An ad event for the ad service: the session tag, the ad, the action (3 = closed), the user, a running id and the placement. */
data class AdReportEvent(
    val tag: String,
    val adId: String,
    val action: Int,
    val userId: Int,
    val eventId: Long,
    val placement: Int
) {
    companion object {
        private var lastId = 0L

        @JvmStatic
        @Synchronized
        fun nextId(): Long = ++lastId
    }
}

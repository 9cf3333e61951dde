package app.tracking

import app.analytics.EventTracker
import app.analytics.MediaFilter
import org.normebex.messenger.ApplicationLoader

/** Hands the app's analytics events to its tracker (TikTokEventTracker). */
object Tracker {

    private val tracker: EventTracker by lazy { TikTokEventTracker(ApplicationLoader.applicationContext) }

    @JvmStatic
    fun track(event: MediaFilter) = tracker.trackEvent(event)
}

/*
 * Sends analytics events to the TikTok Business SDK. The constructor initializes the SDK, using
 * the app's package name as the app id, and then starts tracking.
 */
package app.tracking

import android.content.Context
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName
import app.analytics.EventTracker
import app.analytics.MediaFilter

class TikTokEventTracker(context: Context) : EventTracker {
    init {
        TikTokBusinessSdk.initializeSdk(
            TikTokBusinessSdk.TTConfig(context)
                .setAppId(context.packageName)
                .setTTAppId("YOUR_TIKTOK_APP_ID"),
        )

        TikTokBusinessSdk.startTrack()
    }


    /**
     * Only REGISTERED maps to an SDK event (REGISTRATION); every other MediaFilter value is
     * ignored.
     */
    override fun trackEvent(event: MediaFilter) {
        when (event) {
            MediaFilter.REGISTERED -> {
                TikTokBusinessSdk.trackTTEvent(EventName.REGISTRATION)
            }

            else -> { }
        }
    }
}

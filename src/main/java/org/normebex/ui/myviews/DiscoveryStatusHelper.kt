package org.normebex.ui.myviews

import android.content.Context
import org.normebex.messenger.ApplicationLoader

/**
 * What the discover tab reports about itself when shown: it is shown (1), and whether the
 * knock-knock match has been opened from it (2). Until that first opening the knock entry
 * carries its "new" label.
 */
object DiscoveryStatusHelper {
    const val STATE_SHOWN = 1
    const val STATE_MATCH_OPENED = 2

    private val prefs
        get() = ApplicationLoader.applicationContext.getSharedPreferences("discovery_status", Context.MODE_PRIVATE)

    @JvmStatic
    fun setMatchOpened(opened: Boolean) {
        prefs.edit().putBoolean("matchOpened", opened).apply()
    }

    @JvmStatic
    fun isMatchOpened(): Boolean = prefs.getBoolean("matchOpened", false)

    @JvmStatic
    fun getCurrentState(): Int = STATE_SHOWN or (if (isMatchOpened()) STATE_MATCH_OPENED else 0)
}

/*
 * Claims StatRecord13 objects passed along the dispatch chain. Their Gson JSON, tagged with key
 * 13, goes to StatisticLogger.send, and then Tracker.track records EventType.REGISTERED; other
 * objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatRecord13
import org.normebex.logstatistic.StatisticLogger
import app.analytics.MediaFilter as EventType
import app.tracking.Tracker

class GsonLogHandler13 : AbstractLogHandler(), LogParser<StatRecord13> {
    override fun handle(obj: Any): Boolean {
        if (obj is StatRecord13) {
            val msg = parse(obj) + "|log_key|" + 13
            StatisticLogger.send(msg)
            // This runs only if send returned without throwing.
            Tracker.track(EventType.REGISTERED)
            return true
        }
        return false
    }

    override fun parse(t: StatRecord13): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

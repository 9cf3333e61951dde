/*
 * Claims LogEvent objects passed along the dispatch chain and sends their Gson JSON, tagged with
 * key 12, to StatisticLogger.send; other objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogEvent
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatisticLogger

class GsonLogHandler12 : AbstractLogHandler(), LogParser<LogEvent> {
    override fun handle(obj: Any): Boolean {
        if (obj is LogEvent) {
            // The result looks like {...}|log_key|12.
            val msg = parse(obj) + "|log_key|" + 12
            StatisticLogger.send(msg)
            return true
        }
        return false
    }

    override fun parse(t: LogEvent): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

/*
 * Claims StatRecord5 objects passed along the dispatch chain and sends their Gson JSON, tagged
 * with key 5, to StatisticLogger.send; other objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatRecord5
import org.normebex.logstatistic.StatisticLogger

class GsonLogHandler5 : AbstractLogHandler(), LogParser<StatRecord5> {
    override fun handle(obj: Any): Boolean {
        if (obj is StatRecord5) {
            // The result looks like {...}|log_key|5.
            val msg = parse(obj) + "|log_key|" + 5
            StatisticLogger.send(msg)
            return true
        }
        return false
    }

    override fun parse(t: StatRecord5): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

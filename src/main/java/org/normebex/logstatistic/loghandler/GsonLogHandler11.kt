/*
 * Claims StatRecord11 objects passed along the dispatch chain and sends their Gson JSON, tagged
 * with key 11, to StatisticLogger.send; other objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatRecord11
import org.normebex.logstatistic.StatisticLogger

class GsonLogHandler11 : AbstractLogHandler(), LogParser<StatRecord11> {
    override fun handle(obj: Any): Boolean {
        if (obj is StatRecord11) {
            // The result looks like {...}|log_key|11.
            val msg = parse(obj) + "|log_key|" + 11
            StatisticLogger.send(msg)
            return true
        }
        return false
    }

    override fun parse(t: StatRecord11): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

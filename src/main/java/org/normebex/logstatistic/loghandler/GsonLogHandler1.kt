/*
 * Claims StatRecord1 objects passed along the dispatch chain and sends their Gson JSON, tagged
 * with key 1, to StatisticLogger.send; other objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatRecord1
import org.normebex.logstatistic.StatisticLogger

class GsonLogHandler1 : AbstractLogHandler(), LogParser<StatRecord1> {
    override fun handle(obj: Any): Boolean {
        if (obj is StatRecord1) {
            // The result looks like {...}|log_key|1.
            val msg = parse(obj) + "|log_key|" + 1
            StatisticLogger.send(msg)
            return true
        }
        return false
    }

    override fun parse(t: StatRecord1): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

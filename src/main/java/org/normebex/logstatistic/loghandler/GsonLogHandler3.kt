/*
 * Claims StatRecord3 objects passed along the dispatch chain and sends their Gson JSON, tagged
 * with key 3, to StatisticLogger.send; other objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatRecord3
import org.normebex.logstatistic.StatisticLogger

class GsonLogHandler3 : AbstractLogHandler(), LogParser<StatRecord3> {
    override fun handle(obj: Any): Boolean {
        if (obj is StatRecord3) {
            // The result looks like {...}|log_key|3.
            val msg = parse(obj) + "|log_key|" + 3
            StatisticLogger.send(msg)
            return true
        }
        return false
    }

    override fun parse(t: StatRecord3): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

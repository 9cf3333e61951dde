/*
 * Claims StatRecord2 objects passed along the dispatch chain and sends their Gson JSON, tagged
 * with key 2, to StatisticLogger.send; other objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatRecord2
import org.normebex.logstatistic.StatisticLogger

class GsonLogHandler2 : AbstractLogHandler(), LogParser<StatRecord2> {
    override fun handle(obj: Any): Boolean {
        if (obj is StatRecord2) {
            // The result looks like {...}|log_key|2.
            val msg = parse(obj) + "|log_key|" + 2
            StatisticLogger.send(msg)
            return true
        }
        return false
    }

    override fun parse(t: StatRecord2): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

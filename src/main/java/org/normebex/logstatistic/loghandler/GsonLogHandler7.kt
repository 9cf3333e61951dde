/*
 * Claims StatRecord7 objects passed along the dispatch chain and sends their Gson JSON, tagged
 * with key 7, to StatisticLogger.send; other objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatRecord7
import org.normebex.logstatistic.StatisticLogger

class GsonLogHandler7 : AbstractLogHandler(), LogParser<StatRecord7> {
    override fun handle(obj: Any): Boolean {
        if (obj is StatRecord7) {
            // The result looks like {...}|log_key|7.
            val msg = parse(obj) + "|log_key|" + 7
            StatisticLogger.send(msg)
            return true
        }
        return false
    }

    override fun parse(t: StatRecord7): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

/*
 * Claims StatRecord14 objects passed along the dispatch chain and sends their Gson JSON, tagged
 * with key 14, to StatisticLogger.send; other objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatRecord14
import org.normebex.logstatistic.StatisticLogger

class GsonLogHandler14 : AbstractLogHandler(), LogParser<StatRecord14> {
    override fun handle(obj: Any): Boolean {
        if (obj is StatRecord14) {
            // The result looks like {...}|log_key|14.
            val msg = parse(obj) + "|log_key|" + 14
            StatisticLogger.send(msg)
            return true
        }
        return false
    }

    override fun parse(t: StatRecord14): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

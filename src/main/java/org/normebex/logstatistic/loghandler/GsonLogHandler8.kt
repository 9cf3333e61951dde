/*
 * Claims StatRecord8 objects passed along the dispatch chain and sends their Gson JSON, tagged
 * with key 8, to StatisticLogger.send; other objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatRecord8
import org.normebex.logstatistic.StatisticLogger

class GsonLogHandler8 : AbstractLogHandler(), LogParser<StatRecord8> {
    override fun handle(obj: Any): Boolean {
        if (obj is StatRecord8) {
            // The result looks like {...}|log_key|8.
            val msg = parse(obj) + "|log_key|" + 8
            StatisticLogger.send(msg)
            return true
        }
        return false
    }

    override fun parse(t: StatRecord8): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

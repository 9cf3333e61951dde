/*
 * Claims StatRecord4 objects passed along the dispatch chain and passes their Gson JSON, tagged
 * with key 4, to StatisticLogger.sendNow with a true flag instead of send; other objects fall
 * through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatRecord4
import org.normebex.logstatistic.StatisticLogger

class GsonLogHandler4 : AbstractLogHandler(), LogParser<StatRecord4> {
    override fun handle(obj: Any): Boolean {
        if (obj is StatRecord4) {
            val msg = parse(obj) + "|log_key|" + 4
            StatisticLogger.sendNow(msg, true)
            return true
        }
        return false
    }

    override fun parse(t: StatRecord4): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

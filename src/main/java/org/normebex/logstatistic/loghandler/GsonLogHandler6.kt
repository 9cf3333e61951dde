/*
 * Claims StatRecord6 objects passed along the dispatch chain and sends their Gson JSON, tagged
 * with key 6, to StatisticLogger.send; other objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.Gson
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.StatRecord6
import org.normebex.logstatistic.StatisticLogger

class GsonLogHandler6 : AbstractLogHandler(), LogParser<StatRecord6> {
    override fun handle(obj: Any): Boolean {
        if (obj is StatRecord6) {
            // The result looks like {...}|log_key|6.
            val msg = parse(obj) + "|log_key|" + 6
            StatisticLogger.send(msg)
            return true
        }
        return false
    }

    override fun parse(t: StatRecord6): String {
        val gson = Gson()
        return gson.toJson(t)
    }
}

/*
 * Claims RedPacketRecord objects passed along the dispatch chain and sends them, tagged with key
 * 0, to StatisticLogger.send. Each call builds a new Gson with a private adapter that fixes which
 * fields appear and in what order; other objects fall through to the next handler.
 */
package org.normebex.logstatistic.loghandler

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.normebex.logstatistic.LogParser
import org.normebex.logstatistic.RedPacketRecord
import org.normebex.logstatistic.StatisticLogger

class RedPacketLogHandler : AbstractLogHandler(), LogParser<RedPacketRecord> {
    override fun handle(obj: Any): Boolean {
        if (obj is RedPacketRecord) {
            val msg = parse(obj) + "|log_key|" + 0
            StatisticLogger.send(msg)
            return true
        }
        return false
    }

    override fun parse(t: RedPacketRecord): String {
        // The adapter is registered for RedPacketRecord itself, so such a record is written by the
        // adapter rather than by Gson's field reflection.
        val gson = GsonBuilder().registerTypeAdapter(RedPacketRecord::class.java, RedPacketLogTypeAdapter()).create()
        return gson.toJson(t)
    }

    private class RedPacketLogTypeAdapter : TypeAdapter<RedPacketRecord>() {

        // Serialization only; reading is not supported.
        override fun read(input: JsonReader?): RedPacketRecord? {
            return null
        }

        override fun write(out: JsonWriter, value: RedPacketRecord) {
            // Fields are written in this fixed order, giving
            // {"type":…,"ter_type":…,…,"end_timestamp":…}.
            out.beginObject()

            out.name("type").value(value.type)
            out.name("ter_type").value(value.ter_type)
            out.name("version").value(value.version)
            out.name("channel").value(value.channel)
            out.name("user_id").value(value.user_id)
            out.name("start_timestamp").value(value.start_timestamp)
            out.name("end_timestamp").value(value.end_timestamp)

            out.endObject()
        }
    }
}

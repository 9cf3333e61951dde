package org.normebex.logstatistic

import com.google.gson.Gson
import org.normebex.messenger.FileLog
import org.normebex.messenger.UserConfig

/**
 * Collects the app's usage statistics as lines, "json|log_key|n" or a reported event as JSON, in
 * the order they happen. Nothing uploads them: this build talks to no statistics server.
 */
object StatisticLogger {

    private val lines = ArrayList<String>()

    @JvmStatic
    fun send(msg: String) {
        synchronized(lines) { lines.add(msg) }
        FileLog.d("statistics: $msg")
    }

    @JvmStatic
    fun report(event: Any) = send(Gson().toJson(event))

    /** A login (true) or logout of the account's user. */
    @JvmStatic
    fun log(account: Int, loggedIn: Boolean) =
        report(LogEvent(UserConfig.getInstance(account).getClientUserId(), if (loggedIn) "login" else "logout"))

    /** The logger itself, for callers that reach it as an instance. */
    @JvmField
    val instance = this

    /** Reports an event, e.g. a request's failure. */
    fun log(event: Any) = report(event)

    /** How long a screen of the given type was open, from start to end in milliseconds. */
    @JvmStatic
    fun logDuration(type: Int, start: Long, end: Long) = send("duration|$type|${end - start}")
}

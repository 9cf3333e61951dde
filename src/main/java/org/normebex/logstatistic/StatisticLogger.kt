package org.normebex.logstatistic

import org.normebex.logstatistic.loghandler.AbstractLogHandler
import org.normebex.logstatistic.loghandler.GsonLogHandler12
import org.normebex.logstatistic.loghandler.GsonLogHandler14
import org.normebex.messenger.FileLog
import org.normebex.messenger.UserConfig

/**
 * Collects the app's usage statistics as lines, "json|log_key|n" (a reported record goes through the
 * log handlers, which give it its key), in
 * the order they happen. Nothing uploads them: this build talks to no statistics server.
 */
object StatisticLogger {

    private val lines = ArrayList<String>()

    @JvmStatic
    fun send(msg: String) {
        synchronized(lines) { lines.add(msg) }
        FileLog.d("statistics: $msg")
    }

    /** The handler chain a reported record walks until one handler sends it as its line. */
    private val handlers: AbstractLogHandler = GsonLogHandler12().apply { setNext(GsonLogHandler14()) }

    @JvmStatic
    fun report(event: Any) = handlers.dispatch(event)

    /** A login (true) or logout of the account's user. */
    @JvmStatic
    fun log(account: Int, loggedIn: Boolean) =
        report(LogEvent(UserConfig.getInstance(account).getClientUserId(), if (loggedIn) "login" else "logout"))

    /** The logger itself, for callers that reach it as an instance. */
    @JvmField
    val instance = this

    /** Reports an event, e.g. a request's failure. */
    fun log(event: Any) = report(event)

    /** The app has started with a logged-in account. */
    fun trackStartup() = send("startup")

    /** The main screen has been built. */
    fun trackScreenOpened() = send("main_screen_opened")

    /** How long a screen of the given type was open, from start to end in milliseconds. */
    @JvmStatic
    fun logDuration(type: Int, start: Long, end: Long) = send("duration|$type|${end - start}")

    /** A tap on the discover tab's entry of the given kind (2 scan, 3 collect, 4 bots, 5 stickers, 6 mini programs, 8 wallet, 9 knock). */
    @JvmStatic
    fun onEvent(type: Int) = send("discover_entry|$type")

    /** The discover tab came into view. */
    @JvmStatic
    fun onDiscoveryShow() = send("discover_shown")

    /** How long it took from start to end in milliseconds (the red packet's opening). */
    @JvmStatic
    fun logElapsedTime(start: Long, end: Long) = send("elapsed|${end - start}")
}

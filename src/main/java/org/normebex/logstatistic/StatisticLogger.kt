package org.normebex.logstatistic

import com.google.gson.Gson
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.normebex.logstatistic.loghandler.AbstractLogHandler
import org.normebex.logstatistic.loghandler.GsonLogHandler1
import org.normebex.logstatistic.loghandler.GsonLogHandler11
import org.normebex.logstatistic.loghandler.GsonLogHandler12
import org.normebex.logstatistic.loghandler.GsonLogHandler13
import org.normebex.logstatistic.loghandler.GsonLogHandler14
import org.normebex.logstatistic.loghandler.GsonLogHandler2
import org.normebex.logstatistic.loghandler.GsonLogHandler3
import org.normebex.logstatistic.loghandler.GsonLogHandler4
import org.normebex.logstatistic.loghandler.GsonLogHandler5
import org.normebex.logstatistic.loghandler.GsonLogHandler6
import org.normebex.logstatistic.loghandler.GsonLogHandler7
import org.normebex.logstatistic.loghandler.GsonLogHandler8
import org.normebex.logstatistic.loghandler.RedPacketLogHandler
import org.normebex.messenger.FileLog
import org.normebex.messenger.UserConfig
import org.normebex.messenger.okhttp.HttpHelper
import org.normebex.ui.moment.MomentManager

/**
 * Collects the app's usage statistics as lines, "json|log_key|n" (a reported record goes through the
 * log handlers, which give it its key), in the order they happen, and uploads them to the
 * statistics server (the web server's /statistics, at the web_base_url setting) on a background
 * thread. Lines the server did not take stay queued for the next upload.
 */
object StatisticLogger {

    private val lines = ArrayList<String>()
    private val uploader = Executors.newSingleThreadExecutor()

    /** Queues the line and uploads the queue in the background. */
    @JvmStatic
    fun send(msg: String) {
        sendNow(msg, false)
    }

    /** Queues the line and uploads the queue; with [wait] the caller waits until the upload ends. */
    @JvmStatic
    fun sendNow(msg: String, wait: Boolean) {
        synchronized(lines) { lines.add(msg) }
        FileLog.d("statistics: $msg")
        val upload = uploader.submit { upload() }
        if (wait) {
            upload.get()
        }
    }

    private fun upload() {
        val batch = synchronized(lines) { ArrayList(lines) }
        if (batch.isEmpty()) {
            return
        }
        try {
            val body = Gson().toJson(mapOf("lines" to batch)).toRequestBody("application/json".toMediaType())
            val request = Request.Builder().url(MomentManager.getInstance().baseUrl + "/statistics").post(body).build()
            HttpHelper.client(null).okHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    synchronized(lines) { lines.subList(0, batch.size).clear() }
                }
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /** The handler chain a reported record walks until one handler sends it as its line. */
    private val handlers: AbstractLogHandler = RedPacketLogHandler().also {
        listOf(GsonLogHandler1(), GsonLogHandler2(), GsonLogHandler3(), GsonLogHandler4(), GsonLogHandler5(), GsonLogHandler6(),
            GsonLogHandler7(), GsonLogHandler8(), GsonLogHandler11(), GsonLogHandler12(), GsonLogHandler13(), GsonLogHandler14())
            .fold(it as AbstractLogHandler) { last, next -> last.setNext(next); next }
    }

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

    /** How long an action took, from start to end in milliseconds (the red packet send screens' send). */
    @JvmStatic
    fun logDuration(start: Long, end: Long) = send("duration|${end - start}")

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

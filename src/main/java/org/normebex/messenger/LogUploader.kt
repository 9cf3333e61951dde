package org.normebex.messenger

import android.util.Base64
import com.google.gson.Gson
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.normebex.ui.moment.MomentManager

/**
 * Sends log files to the log server (/log/upload under the web base address, a setting): each
 * file of the directory (or the file itself) in its own request, with the account and the log's
 * type (1 ping, 2 trace route, 4 crash, 8 scheme). Runs on the caller's thread.
 */
class LogUploader {

    private val client = OkHttpClient()

    fun uploadScheme(type: Int, dir: File) = upload(UserConfig.selectedAccount, dir, type)

    fun uploadPing(logDir: String, type: Int) = upload(UserConfig.selectedAccount, File(logDir), type)

    fun uploadTraceRoute(logDir: String, type: Int) = upload(UserConfig.selectedAccount, File(logDir), type)

    fun uploadCrash(currentAccount: Int, logDir: String, type: Int) = upload(currentAccount, File(logDir), type)

    private fun upload(currentAccount: Int, dir: File, type: Int) {
        val files = if (dir.isDirectory) dir.listFiles()?.filter { it.isFile }.orEmpty() else listOf(dir).filter { it.isFile }
        val url = MomentManager.getInstance().baseUrl + "/log/upload"
        for (file in files) {
            val body = Gson().toJson(mapOf(
                "type" to type,
                "uid" to UserConfig.getInstance(currentAccount).clientUserId,
                "name" to file.name,
                "data" to Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)))
            try {
                client.newCall(Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType())).build())
                    .execute().use { FileLog.log("log upload ${file.name}: ${it.code}") }
            } catch (e: Exception) {
                FileLog.error("log upload ${file.name}", e)
            }
        }
    }
}

/*
 * Checks whether a newer app build exists and downloads its APK with a progress notification. The
 * HTTP path (checkUpdate) sends a POST from buildUpdateRequest on an io thread and decrypts the
 * reply. It maps the reply to an UpdateMessage and posts it as NotificationCenter.UPDATE_AVAILABLE
 * on the main thread; checkProtocolUpdate does the same over a TL request through
 * handleProtocolResponse. DownloadTask fetches the APK, resuming a partial cached file with Range
 * requests, and reports to a DownloadListener2. A non-null progressBuilder marks an active
 * download from showDownloadNotification until handleDownloadStatus clears it, and several entry
 * points return early while it is set.
 */
package org.normebex.messenger

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.Arrays
import okhttp3.Request
import okhttp3.Response
import org.normebex.ui.TextAppender
import org.json.JSONObject
import org.normebex.messenger.okhttp.HttpHelper
import org.normebex.messenger.okhttp.HttpMethod
import org.normebex.messenger.okhttp.HttpParams
import org.normebex.messenger.okhttp.builder.RequestBuilder2
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.moment.messenger.FileUtils
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Used through the companion's instance, so the notification builder, the notification manager and
 * the download flags are shared by every caller and by the running DownloadTask.
 */
class UpdateController {

    /**
     * A Kotlin object is initialised on first access, so the single UpdateController is created
     * the first time instance is read.
     */
    private object SingletonHolder {
        private val instance: UpdateController = UpdateController()
        fun getInstance(): UpdateController {
            return instance
        }
    }

    companion object {
        val instance: UpdateController
            get() = SingletonHolder.getInstance()

        @JvmStatic
        var updateAvailable = false
        var forceUpdate = false
        /**
         * DownloadTask yields only 0 or 1 to onFinish, because downloadFile retries internally on
         * its code 2 instead of returning it; handleDownloadStatus has no branch for
         * STATE_PENDING.
         */
        const val STATE_FAILED = 0
        const val STATE_SUCCESS = 1
        const val STATE_PENDING = 2
        const val NOTIFICATION_ID = 1000

        /**
         * Expects a percentage: 42.7 draws the bar at 42 and shows "42%". This does nothing once
         * handleDownloadStatus has set progressBuilder back to null.
         */
        private fun refreshNotification(updateController: UpdateController, progress: Float) {
            val builder = updateController.progressBuilder
            builder?.apply {
                setProgress(100, (progress).toInt(), false)
                setContentText(StringBuilder().append((progress).toInt()).append("%").toString())
                updateController.notificationManager?.notify(NOTIFICATION_ID, build())
            }
        }

        /**
         * Runs inside Observable.create on the io scheduler, so execute() blocks only that thread.
         * Any exception, including one from building the request, reaches subscribers as onError
         * carrying just the message.
         */
        private fun requestUpdateInfo(updateController: UpdateController, emitter: ObservableEmitter<ByteArray>) {
            try {
                val url: String = MomentManager.getInstance().appCheckUpdateUrl
                val request = updateController.buildUpdateRequest(url)
                val response = HttpHelper.client(null).okHttpClient().newCall(request).execute()
                updateController.run {
                    handleResponse(response, emitter)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(Throwable(e.message))
            }
        }

        /**
         * Splits the text on '*' and drops trailing empty pieces, then joins the rest with
         * newlines. For example, "a*b**" becomes ["a","b","",""], which is cut to ["a","b"] and
         * gives "a\nb"; empty pieces in the middle survive, so "a**b" gives "a\n\nb". Any other
         * reply with no error is ignored.
         */
        private fun handleProtocolResponse(response: TLObject?, error: TLRPC.RpcError?) {
            if (response is TLRPC2.UpdateResponse && error == null) {
                var text = response.text
                var lines = text.split(Regex("\\*"))
                var idx = lines.indexOfLast { it.isNotEmpty() }
                lines = if (idx < 0) emptyList() else lines.subList(0, idx + 1)

                var description = ""
                for (i in lines.toTypedArray().indices) {
                    description += lines[i]
                    if (i != lines.toTypedArray().size - 1) description += "\n"
                }
                val vName = response.version
                val url = response.url
                val popup = response.popup
                val msg = UpdateMessage(true, description, vName, url, popup)
                // The message is posted on the UI thread, the same thread the HTTP path uses for
                // UPDATE_AVAILABLE.
                AndroidUtilities.runOnUIThread {
                    notifyUpdateAvailable(msg)
                }
            } else if (error != null) {
                org.normebex.messenger.FileLog.d(StringBuilder("autocheckupdate error ").append(error.code).append('-').append(error.text).toString())
            }
        }
        /**
         * Only the protocol path reaches this; it always posts, unlike checkUpdate, which filters
         * by isInit.
         */
        private fun notifyUpdateAvailable(msg: UpdateMessage) {
            updateAvailable = true
            NotificationCenter.getInstance().postNotification(NotificationCenter.UPDATE_AVAILABLE, msg)
        }
        /**
         * Both forwarders let the anonymous listener in startDownload reach private instance
         * members.
         */
        private fun onDownloadProgress(controller: UpdateController, progress: Float) {
            controller.updateProgress(progress)
        }
        private fun onDownloadFinished(controller: UpdateController, result: Int?, fileName: String) {
            controller.handleDownloadStatus(result, fileName)
        }

    }

    /**
     * AsyncTask<url, fraction done, result code>; it is inner so it can toggle the controller's
     * downloading flag. fileName names the file inside FileUtils' cache.
     */
    private inner class DownloadTask(
        val downloadListener: DownloadListener2?,
        val fileName: String
    ) : AsyncTask<String, Float, Int>() {

        /**
         * If the cached file's size equals the server's Content-Length, it counts as complete with
         * no download. Otherwise a partial file whose first bytes fail verifyExisting causes the
         * cache to be cleared. downloadFile then re-reads the file's existence and length, so
         * whatever remains decides between a ranged resume and a full fetch.
         */
        override fun doInBackground(vararg strings: String): Int {
            val url = strings[0]
            val file = FileUtils.getCacheFile(fileName)
            val contentLength = getContentLength(url)
            var result = 0

            if (file.exists()) {
                if (contentLength > 0 && file.length() == contentLength.toLong()) {
                    result = 1
                    setDownloading(false)
                } else {
                    if (!verifyExisting(url, file)) {
                        FileUtils.clearCache()
                    }
                    result = downloadFile(url, file, contentLength)
                }
            } else {
                FileUtils.clearCache()
                result = downloadFile(url, file, contentLength)
            }
            return result
        }

        /**
         * Runs on the main thread before doInBackground. Setting downloading here makes
         * checkUpdate refuse, and the startDownload listener's onStart shows the notification,
         * which sets progressBuilder.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            setDownloading(true)
            downloadListener?.onStart()
        }

        /**
         * Also on the main thread; result is 0 or 1 here and is passed straight to the listener as
         * the status.
         */
        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            setDownloading(false)
            downloadListener?.onFinish(result, fileName)
        }

        override fun onProgressUpdate(vararg values: Float?) {
            super.onProgressUpdate(*values)
            // publishProgress sends a fraction of 0..1, so 0.5 reaches listeners as 50.
            downloadListener?.onProgress(100 * values[0]!!)
        }

        /**
         * 0: failed
         * 1: success
         * 2: range request rejected, download again
         */
        fun downloadFile(url: String, targetFile: File, contentLength: Int): Int {
            // Mode "rw" creates the file if it is missing, so the resume test below relies on
            // length() > 0 rather than on exists().
            val apkFile = RandomAccessFile(targetFile, "rw")
            // Keeps the caller's total size for progress; when that is unknown (0 or -1), it falls
            // back to this connection's reported length.
            var tmpLength = contentLength
            var result = 0
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 30 * 1000
                connection.readTimeout = 30 * 1000
                val cont = targetFile.exists() && targetFile.length() > 0
                if (cont) {
                    // Asks only for the missing tail; with 3000000 bytes on disk the header is
                    // "bytes=3000000-".
                    connection.setRequestProperty("Range", "bytes=" + targetFile.length() + "-")
                }
                val buffer = ByteArray(1024 * 4)
                var len: Int
                var totalLen = 0L
                if (tmpLength <= 0) {
                    tmpLength = connection.contentLength
                }
                // Parsed as (cont && 206) || !cont: the loop runs for a fresh download or for a
                // resume the server accepted as partial content.
                if (cont && connection.responseCode == 206 || !cont) {
                    // Counting starts from the bytes already on disk, so progress covers the whole
                    // file: 3 MB present, 10 MB total and 1 MB more written gives 0.4.
                    totalLen = targetFile.length()

                    val seek = targetFile.length()
                    apkFile.seek(seek)
                    while (connection.inputStream.read(buffer).also { len = it } != -1) {
                        totalLen += len
                        apkFile.write(buffer, 0, len)
                        if (tmpLength > 0) publishProgress((totalLen * 1f) / tmpLength)
                    }
                    result = 1
                }
                // The server ignored the Range header, so nothing was written; code 2 makes the
                // caller clear the cache and try again.
                if (cont && connection.responseCode != 206) {
                    result = 2
                }

            } catch (e: Exception) {
            } finally {
                apkFile.close()
                connection?.disconnect()
            }
            when (result) {
                2 -> {
                    FileUtils.clearCache()
                    val cnt = tmpLength
                    // Retries with tmpLength so the known total size carries over to the new
                    // attempt's progress.
                    return downloadFile(url, targetFile, cnt)
                }
                0 -> {
                    FileUtils.clearCache()
                    FileLog.warn("Apk download failed, $url")
                    return result
                }
                else -> return result
            }
        }

        /**
         * Files of 1 MB or less are never checked and count as mismatched, which makes
         * doInBackground clear the cache.
         */
        fun verifyExisting(url: String, file: File): Boolean {
            if (file.length() <= 1024 * 1024) {
                return false
            }
            var verified = false
            // Past the 1 MB check this is always 500: the first 500 local bytes are compared with
            // the server's first bytes.
            val length = if (file.length() > 500) 500 else file.length().toInt()
            val bytes = ByteArray(length)
            val remoteBytes = ByteArray(length)
            try {
                FileInputStream(file).use { it.read(bytes) }
            } catch (e: Exception) {
                FileLog.logException(e)
                return verified
            }

            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 30 * 1000
                connection.readTimeout = 30 * 1000
                // Range ends are inclusive, so "bytes=0-500" may return 501 bytes; readFully reads
                // exactly the 500 needed for the comparison.
                connection.setRequestProperty("Range", "bytes=0-$length")

                // Any reply other than 206, or any exception, leaves verified false.
                if (connection.responseCode == 206) {//partial
                    DataInputStream(connection.inputStream).readFully(remoteBytes)
                    connection.inputStream.close()
                    verified = Arrays.equals(bytes, remoteBytes)
                }
            } catch (e: Exception) {
                FileLog.logException(e)
            } finally {
                connection?.disconnect()
            }

            return verified
        }

        /**
         * Makes a separate request only to read the header. It returns 0 on an exception, and
         * HttpURLConnection gives -1 when the length is unknown; either one skips the size
         * shortcut in doInBackground.
         */
        private fun getContentLength(url: String): Int {
            var connection: HttpURLConnection? = null
            var contentLength = 0
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 30 * 1000
                connection.readTimeout = 30 * 1000
                contentLength = connection.contentLength
            } catch (e: Exception) {
            } finally {
                connection?.disconnect()
            }
            return contentLength
        }
    }

    /**
     * Non-null only between showDownloadNotification and handleDownloadStatus; startDownload,
     * downloadApk and checkProtocolUpdate treat it as a busy marker.
     */
    private var progressBuilder: NotificationCompat.Builder? = null
    /**
     * Fetched lazily from the activity in showDownloadNotification, so it stays null until a
     * notification has been shown.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Set by DownloadTask around each run, and also cleared from the background thread when the
     * cached file is already complete.
     */
    private var downloading: Boolean = false
    /**
     * Starts at 0, so the first progress update always passes the throttle.
     */
    private var lastProgressTime: Long = 0
    private val updateExecutor = TaskQueue("updateQueue")

    /**
     * Refreshes the notification at most once per second; updates in between, including a final
     * 100%, are dropped. On completion handleDownloadStatus cancels the notification anyway.
     */
    private fun updateProgress(progress: Float) {
        val t = System.currentTimeMillis() - lastProgressTime
        if (t < 1000) {
            return
        }
        lastProgressTime = System.currentTimeMillis()
        refreshNotification(this, progress)
    }

    fun setDownloading(downloading: Boolean) {
        this.downloading = downloading
    }

    fun isDownloading(): Boolean {
        return this.downloading
    }

    /**
     * DownloadTask calls these from its onPreExecute, onProgressUpdate and onPostExecute
     * callbacks, which AsyncTask runs on the main thread.
     */
    open interface DownloadListener2 {
        /**
         * Called when the download starts
         */
        fun onStart()

        /**
         * Call when the download progress is updated
         */
        fun onProgress(progress: Float)

        /**
         * Called after the download is completed
         * @param status Download status; can be [STATE_SUCCESS] or [STATE_FAILED]
         */
        fun onFinish(status: Int?, fileName: String)
    }

    /**
     * With a null activity nothing happens. With an activity, url must be non-null or the !!
     * throws. The listener ties task events to the notification and to handleDownloadStatus.
     */
    fun startDownload(activity: Activity?, url: String?) {
        if (progressBuilder != null) {
            return
        }
        if (activity != null) {
            val listener = object : DownloadListener2 {
                override fun onProgress(progress: Float) {
                    onDownloadProgress(this@UpdateController, progress)
                }

                override fun onStart() = showDownloadNotification(activity)

                override fun onFinish(status: Int?, fileName: String) = onDownloadFinished(this@UpdateController, status, fileName)

            }
            downloadApk(listener, url!!)
        }

    }

    /**
     * The cache name is the text after the last '/', so "a/b/app.apk" is stored as "app.apk".
     */
    fun downloadApk(downloadListener: DownloadListener2, url: String) {
        if(progressBuilder!=null){
            return
        }
        val fileName = url.split("/").last()
        val task = DownloadTask(downloadListener, fileName)
        task.execute(url)
    }

    @SuppressLint("CheckResult")
    fun checkUpdate(isInit: Boolean) {
        if (downloading) {
            FileLog.log("apk downloading, checkUpdate return")
            AndroidUtilities.showToast(LocaleController.getString("pt_apk_downloading", R.string.pt_apk_downloading))
            return
        }
        val encryptedInfo: Observable<ByteArray> = Observable.create<ByteArray> { emitter -> requestUpdateInfo(this@UpdateController, emitter) }.subscribeOn(Schedulers.io())
        // The body's first 16 bytes are the IV and the rest is ciphertext. A body shorter than 16
        // bytes makes copyOfRange throw, which arrives as onError.
        val updateMessage = encryptedInfo.map { t ->
            val gson = Gson()
            val iv = t.copyOfRange(0, 16)
            val encodeData = t.copyOfRange(16, t.size)
            val key = "PLACEHOLDER_KEY_"
            val data = Utilities.decrypt(encodeData, key, iv)
            val updateInfo = gson.fromJson(String(data), UpdateInfo::class.java)
            // Assigned on the io thread inside map, before the result is moved to the main thread.
            updateAvailable = !updateInfo.uptodate
            if (updateAvailable) {
                var description = ""
                if (updateInfo.des != null) {
                    // des lines are joined with newlines, and the HTTP path never marks an update
                    // as forced.
                    for (i in updateInfo.des.indices) {
                        description += updateInfo.des[i]
                        if (i != updateInfo.des.size - 1) description += "\n"
                    }
                }
                val vName = updateInfo.version
                val url = updateInfo.url
                UpdateMessage(true, description, vName, url, false)
            } else {
                UpdateMessage(false)
            }
        }.observeOn(AndroidSchedulers.mainThread())


        // Subscribing starts the request, since the Observable does nothing until subscribed.
        updateMessage.subscribe({ t: UpdateMessage? ->
            if (t?.isUpdate == true || !isInit) {
                NotificationCenter.getInstance().postNotification(NotificationCenter.UPDATE_AVAILABLE, t)
            }
        }) { e: Throwable? ->
            FileLog.log("request version response failed ${e?.message}")
            NotificationCenter.getInstance().postNotification(NotificationCenter.UPDATE_AVAILABLE, null)
        }
    }

    /**
     * Builds a POST form reporting platform, channel, ABI and the installed versionName. A
     * getPackageInfo failure throws here and reaches subscribers through requestUpdateInfo's
     * catch.
     */
    private fun buildUpdateRequest(url: String): Request {
        val builder = RequestBuilder2()
        builder.method(HttpMethod.POST)
        builder.url(url)
        val params = HttpParams()
        val loader = ApplicationLoader
        val packageManager = loader.getAppContext().getPackageManager()

        params.put("ForceUpdate", true)
        params.put("Platform", "Android")
        params.put("Channel", RomUtils.getChannel())
        params.put("BuildVersion", 30023)
        params.put("abi", AndroidUtilities.cpuAbi())
        params.put("Version", packageManager.getPackageInfo(loader.getAppContext().packageName, 0).versionName)
        builder.params(params)
        return HttpHelper.prepare(builder).build()
    }

    private fun handleDownloadStatus(status: Int?, fileName: String) {
        // Cleared first so that new downloads and protocol checks are allowed again and late
        // progress refreshes do nothing.
        progressBuilder = null
        when (status) {
            STATE_FAILED -> {
                notificationManager?.cancel(NOTIFICATION_ID)
            }
            STATE_SUCCESS -> {
                notificationManager?.cancel(NOTIFICATION_ID)
                // Only the file name is posted, not a path; listeners resolve it against the cache
                // themselves.
                NotificationCenter.getInstance().postNotification(NotificationCenter.APK_DOWNLOADED, fileName)
            }
        }


    }

    /**
     * On success the whole body is emitted as bytes. Otherwise the error message is the code
     * followed directly by the status text, for example "404Not Found".
     */
    private fun handleResponse(response: Response, emitter: ObservableEmitter<ByteArray>) {
        if (response.isSuccessful) {
            response.body!!.run {
                emitter.onNext(this.bytes())
            }
        } else {
            val tr = Throwable(response.code.toString() + response.message)
            response.close()
            emitter.onError(tr)
        }
    }

    /**
     * Creating progressBuilder here is what marks a download as active. On Android O and later,
     * the "download" channel is registered with importance 2, IMPORTANCE_LOW, before the first
     * notification.
     */
    fun showDownloadNotification(activity: Activity?) {
        if (activity != null) {
            activity.run {
                if (notificationManager == null) {
                    notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                }
                progressBuilder = NotificationCompat.Builder(activity, "download")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannel = NotificationChannel("download", "App update", 2)
                    notificationManager?.createNotificationChannel(notificationChannel)
                }
                progressBuilder?.setChannelId("download")
                progressBuilder?.setContentTitle(LocaleController.getString("Downloading", R.string.Downloading))?.setContentText("0%")?.setSmallIcon(R.drawable.notification)
                progressBuilder?.setProgress(100, 0, false)
                progressBuilder?.run {
                    notificationManager?.notify(NOTIFICATION_ID, build())
                }
            }


        }
    }


    /**
     * Skipped when BuildVars disallows checks or a download notification is active. The JSON
     * mirrors the HTTP form, but with ForceUpdate false and a fixed Channel. The reply goes to
     * handleProtocolResponse, and a local exception is only logged.
     */
    fun checkProtocolUpdate() {
        if(!BuildVars.canCheckUpdate()){
            return
        }
        if (progressBuilder != null) {
            return
        }
        FileLog.log("protocolUpdate ")
        val request = TLRPC2.ProtocolUpdateRequest()

        try {
            val packageManager = ApplicationLoader.getAppContext().getPackageManager()
            val params = JSONObject()
            params.put("ForceUpdate", false)
            params.put("Platform", "Android")
            params.put("Channel", "001")
            params.put("romChannel", RomUtils.getChannel())
            params.put("BuildVersion", 30023)
            params.put("abi", AndroidUtilities.cpuAbi())
            params.put("Version", packageManager.getPackageInfo(ApplicationLoader.getAppContext().packageName, 0).versionName)
            request.source = params.toString()
            ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(request, { response, error -> handleProtocolResponse(response, error) }, 9)
        } catch (e: Exception) {
            e.printStackTrace()
            FileLog.log("update connnect " + e.message)
        }
    }

    /**
     * Payload of UPDATE_AVAILABLE. The one-argument constructor fills empty strings and false,
     * which is used for the "no update" reply.
     */
    class UpdateMessage(var isUpdate: Boolean, var des: String, var versionName: String, var url: String, var isForceUpdate: Boolean) {
        constructor(isUpdate: Boolean) : this(isUpdate, "", "", "", false)

    }
}

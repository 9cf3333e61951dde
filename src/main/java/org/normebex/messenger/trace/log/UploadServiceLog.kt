/*
 * Sends log uploads through one LogUploader, with each call launching a coroutine in the
 * application-wide scope and switching to the IO dispatcher so callers never block. Each method
 * passes its own fixed integer to the uploader, and none returns a result or error to its caller.
 */
package org.normebex.messenger.trace.log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.FileLog
import org.normebex.messenger.LogUploader

class UploadServiceLog {
    /**
     * All uploads started from this object share this uploader, even when they overlap.
     */
    private val uploader = LogUploader()

    fun uploadSchemeLog() {
        ApplicationLoader.getApplicationScope().launch {
            withContext(Dispatchers.IO) {
                val externalFilesDir = ApplicationLoader.getAppContext().getExternalFilesDir(null)
                // getExternalFilesDir returns null when shared storage is unavailable, and then
                // only a log line is written.
                if (externalFilesDir == null) {
                    FileLog.log("UploadTag append file fail")
                } else {
                    uploader.uploadScheme(8, externalFilesDir)
                }
            }
        }
    }

    fun uploadPingLog(logDir: String) {
        ApplicationLoader.getApplicationScope().launch {
            withContext(Dispatchers.IO) {
                uploader.uploadPing(logDir, 1)
            }
        }
    }

    fun uploadTraceRouteLog(logDir: String) {
        ApplicationLoader.getApplicationScope().launch {
            withContext(Dispatchers.IO) {
                uploader.uploadTraceRoute(logDir, 2)
            }
        }
    }

    /**
     * currentAccount is passed to the uploader unchanged.
     */
    fun uploadCrashLog(currentAccount: Int, logDir: String) {
        ApplicationLoader.getApplicationScope().launch {
            withContext(Dispatchers.IO) {
                uploader.uploadCrash(currentAccount, logDir, 4)
            }
        }
    }
}

/*
 * Wraps a file in a FileProvider content URI and opens the system chooser with a send intent that
 * grants the receiving app read access; any failure is logged, never thrown.
 */
package org.normebex.messenger

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** Hands a file of the app to another app through the share sheet. */
object FileSharer {

    /**
     * FileProvider resolves the file only when this authority matches a provider the app declares.
     */
    private const val AUTHORITY = "x260ky.m720gs.a2m0t.wz00h.provider"

    @JvmStatic
    fun shareFileAsStream(context: Context?, file: File) = share(context, file, "application/octet-stream")

    /** Nothing to share when the image could not be written (null). */
    @JvmStatic
    fun shareImageFile(context: Context?, file: File?) {
        if (file != null) {
            share(context, file, "image/*")
        }
    }

    private fun share(context: Context?, file: File, type: String) {
        val ctx = context ?: ApplicationLoader.applicationContext
        try {
            val uri = FileProvider.getUriForFile(ctx, AUTHORITY, file)
            val intent = Intent(Intent.ACTION_SEND)
                .setType(type)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val chooser = Intent.createChooser(intent, null)
            // Starting an activity from a context that is not an Activity, such as the
            // application-context fallback, requires FLAG_ACTIVITY_NEW_TASK.
            if (ctx !is android.app.Activity) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(chooser)
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }
}

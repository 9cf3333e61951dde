package org.normebex.messenger

import android.graphics.drawable.Drawable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.RequestBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads images off the main thread. */
object ImageLoader {

    /**
     * Loads the image at url through the given Glide request on an IO thread. Null when it can't be
     * loaded or the owner is gone by then.
     */
    @JvmStatic
    suspend fun loadDrawable(request: RequestBuilder<Drawable>, owner: LifecycleOwner, url: String): Drawable? =
        withContext(Dispatchers.IO) {
            try {
                request.load(url).submit().get()
            } catch (e: Exception) {
                FileLog.e(e)
                null
            }
        }.takeIf { owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) }

    /**
     * Decodes the image at path (or uri when path is null) scaled down by a power of two so that
     * it fits maxWidth x maxHeight; useMaxScale scales by the larger of the two ratios, else by the
     * smaller. Null when it can't be read.
     */
    @JvmStatic
    fun loadBitmap(path: String?, uri: android.net.Uri?, maxWidth: Float, maxHeight: Float, useMaxScale: Boolean): android.graphics.Bitmap? {
        val options = android.graphics.BitmapFactory.Options()
        options.inJustDecodeBounds = true
        val decode = { opts: android.graphics.BitmapFactory.Options ->
            if (path != null) {
                android.graphics.BitmapFactory.decodeFile(path, opts)
            } else if (uri != null) {
                ApplicationLoader.applicationContext.contentResolver.openInputStream(uri)?.use {
                    android.graphics.BitmapFactory.decodeStream(it, null, opts)
                }
            } else {
                null
            }
        }
        return try {
            decode(options)
            val scaleW = options.outWidth / maxWidth
            val scaleH = options.outHeight / maxHeight
            val scale = if (useMaxScale) maxOf(scaleW, scaleH) else minOf(scaleW, scaleH)
            var sample = 1
            while (sample * 2 <= scale) {
                sample *= 2
            }
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
            decode(options)
        } catch (e: Exception) {
            FileLog.e(e)
            null
        }
    }
}

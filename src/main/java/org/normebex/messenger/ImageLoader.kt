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
}

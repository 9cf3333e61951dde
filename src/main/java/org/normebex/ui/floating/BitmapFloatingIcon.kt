package org.normebex.ui.floating

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * The icon of a mini program's floating bubble. It is kept as PNG bytes in Base64, so the icon
 * map survives as JSON in the app's settings.
 */
class BitmapFloatingIcon(bitmap: Bitmap) {
    private val png: String = ByteArrayOutputStream().let {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
    }

    fun getBitmap(): Bitmap? {
        val bytes = Base64.decode(png, Base64.NO_WRAP)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}

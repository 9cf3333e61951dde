/*
 * Receives Glide's result for a bitmap request and, on success, sets the bitmap on the given icon
 * view from the UI thread; a failed load changes nothing.
 */
package org.normebex.ui.main

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import org.normebex.messenger.AndroidUtilities

/** Puts a mini program's loaded logo into its icon view, on the UI thread. */
class LogoLoadListener(private val iconView: ImageView) : RequestListener<Bitmap> {
    /**
     * Returning false leaves the failure to Glide's normal handling.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean = false

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // The bitmap is posted to the UI thread and false is returned, so Glide also hands it to
        // the target as usual.
        AndroidUtilities.runOnUIThread { iconView.setImageBitmap(resource) }
        return false
    }
}

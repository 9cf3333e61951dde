/*
 * Adapts an ImageReceiver to the Drawable API. Each draw places the image inside the bounds minus
 * padding, then, if requested, overlays a centered play icon. When the receiver's delegate fires,
 * an invalidation is posted to the UI thread and reaches the parent view set as callback.
 */
package org.normebex.messenger

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import x260ky.m720gs.a2m0t.wz00h.R

class ImageReceiverDrawable @JvmOverloads constructor(parentView: View? = null) :
    Drawable() {
    val imageReceiver: ImageReceiver = ImageReceiver()
    var messageObject: MessageObject? = null

    /**
     * Loaded on the first draw with showPlayIcon set; mutate keeps changes made to this copy from
     * reaching other users of the same resource.
     */
    private val playIconLazy = lazy {
        ApplicationLoader.applicationContext.getDrawable(R.drawable.ic_play)?.mutate()
    }

    private val playIcon: Drawable? by playIconLazy
    var padding: Rect = Rect()
    var showPlayIcon: Boolean = false

    init {
        imageReceiver.setDelegate { _, _, _ ->
            AndroidUtilities.runOnUIThread {
                super.invalidateSelf()
            }
        }
        parentView?.let {
            callback = parentView
        }
    }

    override fun draw(canvas: Canvas) {
        imageReceiver.setImageCoords(
            padding.left.toFloat(), padding.top.toFloat(),
            bounds.width() - padding.left - padding.right.toFloat(),
            bounds.height() - padding.top - padding.bottom.toFloat()
        )
        imageReceiver.draw(canvas)
        if (showPlayIcon) {
            playIcon?.let {
                val imageWidth = bounds.width() - padding.left - padding.right
                val imageHeight = bounds.height() - padding.top - padding.bottom
                // The icon is 80% of the shorter image side and is centered: bounds 200x120 with
                // padding 10 on every side give a 180x100 image, so an 80 px icon at (60, 20).
                val iconSize = (Math.min(imageWidth, imageHeight) * 0.8f).toInt()
                val iconX = padding.left + ((imageWidth - iconSize) / 2f).toInt()
                val iconY = padding.top + ((imageHeight - iconSize) / 2f).toInt()
                it.setBounds(iconX, iconY, iconX + iconSize, iconY + iconSize)
                it.draw(canvas)
            }
        }
    }

    /**
     * Alpha and color filters are ignored.
     */
    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    /**
     * Intrinsic size mirrors the current bounds, so it is 0x0 until bounds are set.
     */
    override fun getIntrinsicWidth(): Int {
        return bounds.width()
    }

    override fun getIntrinsicHeight(): Int {
        return bounds.height()
    }

    override fun invalidateSelf() {
        super.invalidateSelf()
    }
}

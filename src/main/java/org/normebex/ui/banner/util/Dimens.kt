package org.normebex.ui.banner.util

import android.content.res.Resources

/** The banner's sizes in pixels of the screen's density. */
object Dimens {
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

/*
 * Toggles a TextView between an enabled and a disabled look, recolouring its background only if
 * that background is a GradientDrawable; the second function offers the same call to Java.
 */
package org.normebex.ui.tatologin

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import org.normebex.ui.ActionBar.Theme

fun TextView.applyEnabledStyle(enabled: Boolean) {
    isEnabled = enabled
    (background as? GradientDrawable)?.setColor(
        if (enabled) Theme.getColor("mainColor") else Color.parseColor("#EDEDED"),
    )
    setTextColor(if (enabled) Color.WHITE else Color.parseColor("#BCBCBC"))
}

@JvmName("applyEnabledStyleTo")
fun applyEnabledStyle(view: TextView, enabled: Boolean) = view.applyEnabledStyle(enabled)

/*
 * Builds the rounded backgrounds used by the buy-coin views. Each helper turns plain colors and
 * radii into a configured GradientDrawable, or into a StateListDrawable that switches color on the
 * enabled state.
 */
package org.normebex.ui.wallet.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme

/**
 * The corner radius is used as given, in pixels rather than dp. With the default strokeWidth of 0
 * and a transparent stroke color, no border is drawn.
 */
fun createBorderedDrawable(
    bgColor: Int,
    corner: Float = 10f,
    strokeWidth: Int = 0,
    strokeColor: Int = Color.TRANSPARENT
): GradientDrawable {
    return GradientDrawable().apply {
        setColor(bgColor)
        cornerRadius = corner
        setStroke(strokeWidth, strokeColor)
    }
}

/**
 * The array goes straight into cornerRadii, which takes four x/y pairs in the order top-left,
 * top-right, bottom-right, bottom-left.
 */
fun createCornerRadiiDrawable(
    floatArrayOf: FloatArray,
    color: Int
): GradientDrawable {
    return GradientDrawable().apply {
        setColor(color)
        cornerRadii = floatArrayOf
    }
}

/**
 * The default colors are read from the current theme each time this is called. Both states get the
 * same 10dp radius, so only the color changes when the view is enabled or disabled.
 */
fun createStateDrawable(
    enableColor: Int = Theme.getColor("key_buy_coin_checked_button_bg"),
    unableColor: Int = Theme.getColor("key_buy_coin_unchecked_button_bg")
): StateListDrawable {
    return StateListDrawable().apply {
        addState(
            intArrayOf(android.R.attr.state_enabled),
            GradientDrawable().apply {
                setColor(enableColor)
                cornerRadius = AndroidUtilities.dpf(10f)
            }
        )
        addState(
            intArrayOf(-android.R.attr.state_enabled),
            GradientDrawable().apply {
                setColor(unableColor)
                cornerRadius = AndroidUtilities.dpf(10f)
            }
        )
    }
}

/*
 * Loads a drawable resource and mutates it, so state changes on it stay off the shared copy,
 * failing with a message naming the given expression.
 */
package org.normebex.ui

import android.content.Context
import android.graphics.drawable.Drawable

object DrawableUtils {
    @JvmStatic
    fun loadMutableDrawable(
        context: Context,
        id: Int,
        expression: String,
    ): Drawable {
        // mutate使这个Drawable实例独立于它从中获取的实例
        val drawable: Drawable? = context.resources.getDrawable(id).mutate()
        return drawable ?: throw NullPointerException("$expression must not be null")
    }
}

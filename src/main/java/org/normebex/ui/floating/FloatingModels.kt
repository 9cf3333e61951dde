/*
 * Plain nested data classes pair a view with its click listener, describe one floating item, and
 * group a list of such items with a screen point.
 */
package org.normebex.ui.floating

import android.graphics.Point
import android.view.View
import java.io.Serializable
import org.normebex.ui.miniProgram.MiniProgram

class FloatingModels {

    data class ViewClickListener (
        var view: View,
        val listener: View.OnClickListener
    )

    data class FloatingItem(
        var cover: BitmapFloatingIcon?,
        var targetObj: MiniProgram?,
        var isHidden: Boolean
    ): Serializable

    data class FloatingViewData (
        var itemList: ArrayList<FloatingItem>,
        var currentLocation: Point
    ): Serializable

}

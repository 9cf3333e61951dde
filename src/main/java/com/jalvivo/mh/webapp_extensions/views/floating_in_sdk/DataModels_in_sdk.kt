/*
 * Serializable state of a floating window: a position and a list of items, each a nullable view
 * with a hidden flag.
 */
package com.jalvivo.mh.webapp_extensions.views.floating_in_sdk

import android.graphics.Point
import android.view.View
import java.io.Serializable

class DataModels_in_sdk {
    data class FloatingViewData(var itemList: ArrayList<FloatingItem>, var currentLocation: Point) : Serializable
    data class FloatingItem(var targetObj: View?, var isHidden: Boolean) : Serializable
}

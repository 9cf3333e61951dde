/*
 * Contract for a floating window: view, position and visibility, plus calls to show, hide, move
 * it, manage its sub-view and insert items; dismiss is module-internal.
 */
package com.jalvivo.mh.webapp_extensions.views.floating_in_sdk

import android.view.View

abstract class IFloatWindow_in_sdk {
    abstract val view: View?
    abstract val x: Int
    abstract val y: Int
    abstract val isShowing: Boolean
    abstract fun isShowingSubView(): Boolean
    abstract fun addView()
    abstract fun show()
    abstract fun hide()
    abstract fun removeSubView()
    abstract fun showSubView()
    internal abstract fun dismiss()
    abstract fun updateXY(x: Int, y: Int)
    abstract fun insertFloatingItem(obj: View?): Boolean
}

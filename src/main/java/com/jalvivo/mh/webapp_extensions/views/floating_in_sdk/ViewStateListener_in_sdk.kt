/*
 * Callbacks a floating window fires on moves, visibility changes, move animations, returning to
 * desktop and center or off-center taps.
 */
package com.jalvivo.mh.webapp_extensions.views.floating_in_sdk

interface ViewStateListener_in_sdk {

    fun onPositionUpdate(x: Int, y: Int)

    fun onShow()

    fun onHide()

    fun onDismiss()

    fun onMoveAnimStart()

    fun onMoveAnimEnd()

    fun onBackToDesktop()

    fun onClick(isOnCenter: Boolean)

}

package org.normebex.ui.floating

/** What the floating bubble reports: where it stands, and when it shows, hides, goes or moves. */
interface FloatViewListener {
    fun onPositionUpdate(x: Int, y: Int)
    fun onShow()
    fun onHide()
    fun onDismiss()
    fun onMoveAnimStart()
    fun onMoveAnimEnd()
    fun onBackToDesktop()
}

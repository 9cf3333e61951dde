package org.normebex.ui.userguidance

/** Where a guide's box sits on the screen, in pixels. */
class GuidePosition(val left: Int, val top: Int, val width: Int, val height: Int) {
    val bottom: Int
        get() = top + height
}

package org.normebex.ui.floating.view

import android.view.View
import android.view.WindowManager

/**
 * Contract for a floating root window and its subitem views. offsetX and offsetY default to
 * reading 0 and ignoring writes, and setPosition defaults to doing nothing. An implementation that
 * doesn't override them can't be moved after setGravityAndOffset.
 */
abstract class FloatingViewBase {
    /**
     * Add a subview to the root view
     *
     * @param item        subview view to add
     * @param wmParams    layout params of subview
     */
    abstract fun addItem(item: FloatingSubItemView?, wmParams: WindowManager.LayoutParams)

    /**
     * Show the root view
     */
    abstract fun show()

    /**
     * Hide the root view
     */
    abstract fun hide()

    abstract fun release()

    /**
     * Get the width and height of the root view
     */
    abstract fun getSize(): Pair<Int, Int>

    /**
     * Remove the root view
     */
    abstract fun removeFloatingView()

    /**
     * Remove all subviews
     */
    abstract fun removeAllItems()

    /**
     * Set up root view gravity and offsets
     *
     * @param gravity location in screen
     * @param xOffset x direction offset
     * @param yOffset y direction offset
     */
    abstract fun setGravityAndOffset(gravity: Int?, xOffset: Int, yOffset: Int)

    /**
     * Set root view width and height
     *
     * @param width  width
     * @param height height
     */
    abstract fun setSize(width: Int?, height: Int?)

    /**
     * Set root view object
     *
     * @param v root view
     */
    abstract fun setFloatingView(v: View?)
    /**
     * Set root view X offset
     *
     * @param offsetX X offset
     */
    /**
     * Get x coordinate of root view offset
     */
    open var offsetX: Int
        get() = 0
        set(offsetX) {}
    /**
     * Set root view Y offset
     *
     * @param offsetY Y offset
     */
    /**
     * Get y coordinate of root view offset
     */
    open var offsetY: Int
        get() = 0
        set(offsetY) {}

    /**
     * Set root view position
     */
    open fun setPosition(left: Int, top: Int) {}
}

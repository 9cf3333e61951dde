/*
 * Abstract base for a floating view. Subclasses implement setup, adding, sizing, gravity with
 * offsets, content and dismissal. Position updates do nothing and getX/getY return 0 unless
 * overridden.
 */
package com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.view_in_sdk

import android.view.View

/**
 * @description：浮动View基类
 */
abstract class FloatView_in_sdk {
    abstract fun init()
    abstract fun addView()
    open fun updateX(x: Int) {}
    open fun updateY(y: Int) {}
    open fun updateXY(x: Int, y: Int) {}
    open fun getX(): Int {
        return 0
    }

    open fun getY(): Int {
        return 0
    }

    abstract fun setSize(widthType: Int?, heightType: Int?)
    abstract fun setGravity(gravity: Int?, xOffset: Int, yOffset: Int)
    abstract fun setView(view: View?)
    abstract fun dismiss()
}

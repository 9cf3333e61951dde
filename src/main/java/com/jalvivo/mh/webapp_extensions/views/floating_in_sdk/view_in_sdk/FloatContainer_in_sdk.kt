/*
 * Root container for the floating window that also manages a separate full-screen background view.
 * That view is inflated from float_window_bg and placed directly into the WindowManager as an
 * overlay. addBgArea adds the background hidden. When the container leaves its window, the
 * background is removed with it, and a flag records this so that reattaching puts it back. The
 * background therefore follows the container's attachment rather than its own.
 */
package com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.view_in_sdk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * 悬浮球视图父容器
 */
class FloatContainer_in_sdk : RelativeLayout {
    private val TAG = "FloatContainer"
    private var windowManager: WindowManager? = null

    private lateinit var bgLayout: View
    private var deleteAreaShowing = false
    private var keyBoardShowed = false
    /**
     * Set only when onDetachedFromWindow actually removed the background. onAttachedToWindow
     * restores it only in that case, so a first attach adds nothing.
     */
    private var bgRemovedOnDetach = false

    constructor(context: Context?) : super(context) {
        init()
    }

    private fun init() {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        bgLayout = View.inflate(context, R.layout.float_window_bg, null)
    }

    private fun addObserver() {
    }


    private fun removeObserver() {
    }

    fun getTAG(): String {
        return TAG
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (bgRemovedOnDetach) {
            bgRemovedOnDetach = false
            addBgArea()
        }
    }

    override fun onDetachedFromWindow() {
        // Removal is synchronous and runs before super, so the overlay does not outlive the
        // container. If removal fails, the error is logged and the flag stays false.
        if (bgLayout.isAttachedToWindow) {
            try {
                windowManager?.removeViewImmediate(bgLayout)
                bgRemovedOnDetach = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.onDetachedFromWindow()
    }

    @SuppressLint("InflateParams")
    fun addBgArea() {
        val bgParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        bgParams.format = PixelFormat.TRANSLUCENT
        // Not focusable and not touch-modal, so the background takes no key input and touches
        // outside its bounds go to other windows.
        bgParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                or WindowManager.LayoutParams.FLAG_FULLSCREEN
                or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        bgParams.windowAnimations = 0
        bgParams.x = 0
        bgParams.y = 0
        bgParams.width = WindowManager.LayoutParams.MATCH_PARENT
        bgParams.height = WindowManager.LayoutParams.MATCH_PARENT
        bgParams.gravity = Gravity.NO_GRAVITY

        // API 26 and later use TYPE_APPLICATION_OVERLAY, while older versions use
        // TYPE_SYSTEM_ALERT. Both need the overlay permission; without it addView throws, and the
        // catch below logs the error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bgParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            bgParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        //android9后添加此属性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            bgParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        try {
            // The background starts GONE; nothing in this class makes it visible.
            bgLayout.visibility = GONE
            // Skips adding a view that is already attached, since adding the same view twice makes
            // WindowManager throw.
            if (!bgLayout.isAttachedToWindow) {
                windowManager?.addView(bgLayout, bgParams)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}

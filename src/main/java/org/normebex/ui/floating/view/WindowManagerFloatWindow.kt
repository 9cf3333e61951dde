/*
 * Hosts one floating view as its own WindowManager window. Gravity, offsets and size are kept in a
 * single LayoutParams. setFloatingView must come before show, which detaches any previous instance
 * and then adds the view. The detached flag tracks whether the window is added: hide sets it, a
 * successful show clears it, and the offset and position setters ignore calls while it is set.
 */
package org.normebex.ui.floating.view

import android.content.Context
import android.graphics.PixelFormat
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import org.normebex.ui.floating.FloatWindowListener

class WindowManagerFloatWindow(private val context: Context?) : FloatingViewBase() {
    private var listener: FloatWindowListener? = null
    private val interpolator = AccelerateDecelerateInterpolator()
    private var windowManager: WindowManager? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    private var view: View? = null
    private var detached = true
    private  var items : ArrayList<FloatingSubItemView >?=null
    init {
        windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        layoutParams = WindowManager.LayoutParams().apply {
            format = PixelFormat.TRANSPARENT
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            windowAnimations = 0
        }
    }

    override fun addItem(item: FloatingSubItemView?, wmParams: WindowManager.LayoutParams) {
    }

    override fun removeAllItems() {
    }

    /**
     * Before setSize is called, this returns the LayoutParams defaults rather than a measured
     * size.
     */
    override fun getSize(): Pair<Int, Int> = Pair(
        layoutParams?.width ?: 0,
        layoutParams?.height ?: 0
    )


    /**
     * Removes the view only when it holds a window token; failures are ignored, and detached is
     * left unchanged when nothing was attached.
     */
    override fun removeFloatingView() {
        if (windowManager!= null){
            try{
                if (view?.windowToken != null){
                    detached = true
                    windowManager?.removeViewImmediate(view)
                }
            }catch (e:Exception){

            }
        }
    }

    /**
     * Gravity must be non-null. The new values reach the window only on the next show, since no
     * layout update is issued here.
     */
    override fun setGravityAndOffset(gravity: Int?, xOffset: Int, yOffset: Int) {
        layoutParams?.gravity = gravity!!
        this.x = xOffset
        layoutParams?.x = xOffset
        this.y = yOffset
        layoutParams?.y = yOffset
    }

    /**
     * Both sizes must be non-null and, like gravity, apply at the next show.
     */
    override fun setSize(width: Int?, height: Int?) {
        layoutParams?.width = width!!
        layoutParams?.height = height!!
    }


    override fun show() {
        // Removing first lets show be called again without adding the same view twice.
        removeFloatingView()
        try {
            windowManager?.addView(view, layoutParams)
            detached = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun hide() {
        detached = true
        removeFloatingView()
    }

    override fun setFloatingView(floatingView: View?) {
        view = floatingView
    }

    private var x=0
    private var y=0
    override var offsetX: Int
        get() = x
        set(offsetX) {
            // Before the first show, detached is true, so this only works once the view has been
            // added.
            if(detached)
                return
            x=offsetX
            layoutParams?.x = offsetX
            windowManager?.updateViewLayout(view, layoutParams)
        }

    /**
     * Updates both coordinates with a single updateViewLayout call and is ignored while detached.
     */
    override fun setPosition(offsetX: Int, offsetY: Int) {
        if(detached)
            return
        x=offsetX
        layoutParams?.x = offsetX
        y=offsetY
        layoutParams?.y = offsetY
        windowManager?.updateViewLayout(view, layoutParams)
    }

    override var offsetY: Int
        get() = y
        set(offsetY) {
            if(detached)
                return
            y=offsetY
            layoutParams?.y = offsetY
            windowManager?.updateViewLayout(view, layoutParams)
        }
    override fun release() {
    }
}

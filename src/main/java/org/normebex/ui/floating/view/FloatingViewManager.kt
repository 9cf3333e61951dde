package org.normebex.ui.floating.view

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import org.normebex.ui.floating.FloatWindowListener

/**
 * The root view and each subitem are separate overlay windows. hidden gates the offset and
 * position setters, so they never call updateViewLayout once hide() has detached the root view.
 */
class FloatingViewManager constructor(private val context: Context?) : FloatingViewBase() {
    private var owner: FloatWindowListener? = null
    private val interpolator: AccelerateDecelerateInterpolator
    private var floatingView: View? = null
    private var hidden: Boolean

    // Current root view offsets
    private var currentOffsetX = 0
    private var currentOffsetY = 0

    /**
     * Set up layer WindowManager
     */
    protected var windowManager: WindowManager? = null

    /**
     * Subitem window layer
     */
    protected var itemWindowManager: WindowManager? = null

    /**
     * root view layout parameters
     */
    protected var windowLayoutParams: WindowManager.LayoutParams? = null
    private var items: ArrayList<FloatingSubItemView>?

    init {
        // The cast targets a non-null type, so a null context throws here.
        this.windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        this.itemWindowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        hidden = false
        interpolator = AccelerateDecelerateInterpolator()
        windowLayoutParams = WindowManager.LayoutParams()
        windowLayoutParams!!.format = PixelFormat.TRANSLUCENT
        // Not focusable and not touch-modal: keys stay with the app behind, and touches outside
        // this window pass through. NO_LIMITS lets the window extend past the screen edges.
        windowLayoutParams!!.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        windowLayoutParams!!.windowAnimations = 0

        items = ArrayList(5)

    }

    /**
     * Add a subview to the root view
     *
     * @param item        subview view to add
     * @param wmParams    layout params of subview
     */
    override fun addItem(item: FloatingSubItemView?, wmParams: WindowManager.LayoutParams) {
        if (item != null) {
            try {
                if (items == null) {
                    items = ArrayList(5)
                }
                if (items != null) {
                    // Recorded before addView. If addView throws, the item stays listed but
                    // unattached, and removeAllItems skips it through its isAttachedToWindow
                    // check.
                    items!!.add(item)
                }
                if (itemWindowManager != null) {
                    itemWindowManager!!.addView(item, wmParams)
                }
                item.animateToStopLocation()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Show the root view
     */
    override fun show() {
        // Removing first keeps a second show() from adding an already attached view, which addView
        // rejects.
        removeFloatingView()

        // From API 26, TYPE_PHONE is refused for app overlays. Both types need the draw-over-apps
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowLayoutParams?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            windowLayoutParams?.type = WindowManager.LayoutParams.TYPE_PHONE
        }

        try {
            windowManager?.addView(floatingView, windowLayoutParams)
            // Cleared only when addView succeeds. A null floatingView makes addView throw and
            // leaves hidden as it was.
            hidden = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hide the root view
     */
    override fun hide() {
        // Set first so later offset writes return early instead of updating a detached view.
        hidden = true
        removeFloatingView()
    }

    override fun release() {}

    /**
     * Get the width and height of the root view
     */
    override fun getSize(): Pair<Int, Int> {
        // LayoutParams() defaults to MATCH_PARENT, so this returns (-1, -1) until setSize is
        // called. Values may be these constants rather than pixels.
        val width = if (windowLayoutParams != null) windowLayoutParams!!.width else 0
        val height = if (windowLayoutParams != null) windowLayoutParams!!.height else 0
        return Pair(width, height)
    }

    /**
     * Remove all subviews
     */
    override fun removeAllItems() {
        if (itemWindowManager == null || items == null) {
            return
        }
        // Entries are never removed from items, so later calls revisit them; only attached ones
        // are removed.
        for (item in items!!) {
            if (item != null && item.isAttachedToWindow()) {
                item.animateToOpenLocation()
                if (itemWindowManager != null) {
                    itemWindowManager!!.removeViewImmediate(item)
                }
            }
        }
    }

    /**
     * Remove the root view
     */
    override fun removeFloatingView() {
        if (windowManager == null) {
            return
        }

        try {
            // A null token means the view is not attached, and removing it would throw.
            if (floatingView?.windowToken != null) {
                windowManager?.removeViewImmediate(floatingView)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Set up root view gravity and offsets
     *
     * @param gravity location in screen
     * @param xOffset x direction offset
     * @param yOffset y direction offset
     */
    override fun setGravityAndOffset(gravity: Int?, xOffset: Int, yOffset: Int) {
        // A null gravity throws. x and y are measured from the edges that gravity names.
        windowLayoutParams?.gravity = gravity!!
        currentOffsetX = xOffset
        windowLayoutParams?.x = xOffset
        currentOffsetY = yOffset
        windowLayoutParams?.y = yOffset
    }

    /**
     * Set root view width and height
     *
     * @param width  width
     * @param height height
     */
    override fun setSize(width: Int?, height: Int?) {
        windowLayoutParams?.width = width!!
        windowLayoutParams?.height = height!!
    }

    /**
     * Set root view object
     *
     * @param v root view
     */
    override fun setFloatingView(v: View?) {
        floatingView = v
    }
    /**
     * Set root view X offset
     *
     * @param offsetX X offset
     */
    /**
     * Get x coordinate of root view offset
     */
    override var offsetX: Int
        get() = currentOffsetX
        set(offsetX) {
            if (hidden) {
                return
            }
            currentOffsetX = offsetX
            windowLayoutParams?.x = offsetX
            // Requires the root view to have been attached by show().
            windowManager?.updateViewLayout(floatingView, windowLayoutParams)
        }
    /**
     * Set root view Y offset
     *
     * @param offsetY Y offset
     */
    /**
     * Get y coordinate of root view offset
     */
    override var offsetY: Int
        get() = currentOffsetY
        set(offsetY) {
            if (hidden) {
                return
            }
            currentOffsetY = offsetY
            windowLayoutParams?.y = offsetY
            windowManager?.updateViewLayout(floatingView, windowLayoutParams)
        }

    override fun setPosition(left: Int, top: Int) {
        if (hidden) {
            return
        }
        currentOffsetX = left
        windowLayoutParams?.x = left
        currentOffsetY = top
        windowLayoutParams?.y = top
        windowManager?.updateViewLayout(floatingView, windowLayoutParams)
    }

}

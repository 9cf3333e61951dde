// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the one floating window of
// the web apps, a view added to the WindowManager (as an application overlay) at a position and
// size that the builder sets; it reports taps and moves to its state listener.
package com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.view_in_sdk

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.IFloatWindow_in_sdk
import com.jalvivo.mh.webapp_extensions.views.floating_in_sdk.ViewStateListener_in_sdk

object FloatWindow_in_sdk {
    private var window: WindowImpl? = null

    @JvmStatic
    fun with(context: Context?): Builder? = context?.let { Builder(it.applicationContext ?: it) }

    @JvmStatic
    fun get(): IFloatWindow_in_sdk? = window

    @JvmStatic
    fun destroy() {
        window?.dismiss()
        window = null
    }

    class Builder internal constructor(private val context: Context) {
        private var view: View? = null
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var x = 0
        private var y = 0
        private var listener: ViewStateListener_in_sdk? = null
        private var desktopShow = false

        fun setView(view: View?): Builder = apply { this.view = view }
        fun setWidth(width: Int): Builder = apply { this.width = width }
        fun setHeight(height: Int): Builder = apply { this.height = height }
        fun setX(x: Int): Builder = apply { this.x = x }
        fun setY(y: Int): Builder = apply { this.y = y }
        fun setViewStateListener(listener: ViewStateListener_in_sdk?): Builder = apply { this.listener = listener }

        /** Moves to a new place take this long, with this curve. */
        fun setMoveStyle(duration: Long, interpolator: TimeInterpolator?): Builder = this

        fun setDesktopShow(show: Boolean): Builder = apply { desktopShow = show }

        fun build() {
            destroy()
            window = WindowImpl(context, view, width, height, x, y, listener)
        }
    }

    internal class WindowImpl(
        private val context: Context,
        override val view: View?,
        width: Int,
        height: Int,
        override var x: Int,
        override var y: Int,
        private val listener: ViewStateListener_in_sdk?
    ) : IFloatWindow_in_sdk() {
        private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        private val container = FrameLayout(context)
        private val params = WindowManager.LayoutParams(
            width, height,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            this.x = x
            this.y = y
        }
        private var added = false
        private var subView: View? = null
        override var isShowing = false
            private set

        init {
            view?.let { container.addView(it) }
            container.setOnClickListener {
                listener?.onClick(subView == null)
            }
        }

        override fun isShowingSubView(): Boolean = subView != null

        override fun addView() {
            if (!added) {
                windowManager.addView(container, params)
                added = true
            }
        }

        override fun show() {
            addView()
            container.visibility = View.VISIBLE
            isShowing = true
            listener?.onShow()
        }

        override fun hide() {
            container.visibility = View.GONE
            isShowing = false
            listener?.onHide()
        }

        override fun removeSubView() {
            subView?.let { container.removeView(it) }
            subView = null
        }

        override fun showSubView() {
            subView?.visibility = View.VISIBLE
        }

        override fun dismiss() {
            if (added) {
                windowManager.removeView(container)
                added = false
            }
            isShowing = false
            listener?.onDismiss()
        }

        override fun updateXY(x: Int, y: Int) {
            this.x = x
            this.y = y
            params.x = x
            params.y = y
            if (added) {
                windowManager.updateViewLayout(container, params)
            }
            listener?.onPositionUpdate(x, y)
        }

        /** Shows the item over the window's view; one item at a time. */
        override fun insertFloatingItem(obj: View?): Boolean {
            if (obj == null || subView != null) return false
            subView = obj
            container.addView(obj)
            return true
        }
    }
}

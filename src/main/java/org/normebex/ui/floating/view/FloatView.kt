package org.normebex.ui.floating.view

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ConfigManager
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.floating.FloatViewListener
import org.normebex.ui.floating.FloatWindowManager
import org.normebex.ui.floating.FloatingModels.FloatingItem
import org.normebex.ui.floating.FloatingModels.FloatingViewData

/**
 * The floating bubble of minimised mini programs. The bubble is a root window (FloatingViewManager)
 * that shows while it holds items; expanded, a FloatContainerView lists one FloatingSubItemView per
 * item: a tap on one opens it again, a drop on the delete area removes it, a tap beside them
 * collapses the list. There is one bubble at a time (floatWindow), made by newBuilder().build().
 */
class FloatView private constructor(private val context: Context, private val builder: Builder) {

    private val root = FloatingViewManager(context)
    private var container: FloatContainerView? = null
    private val items = ArrayList<FloatingItem>()

    var isExpanded = false
        private set

    init {
        root.setFloatingView(builder.view)
        root.setSize(builder.width, builder.height)
        root.setGravityAndOffset(builder.gravity or Gravity.TOP, builder.positionX, builder.positionY)
        if (builder.draggable) {
            attachDrag()
        }
    }

    /** A copy of the items: callers remove by index while they walk it. */
    fun getItemList(): ArrayList<FloatingItem> = ArrayList(items)

    /** Adds the item unless a mini program with its app id is already held or the bubble is full. */
    fun containsItem(item: FloatingItem): Boolean {
        val appId = item.targetObj?.appId
        if (items.any { it.targetObj?.appId == appId }) {
            return true
        }
        if (items.size >= FloatWindowManager.MAX_COUNT) {
            return false
        }
        items.add(item)
        savePosition()
        return true
    }

    fun removeItem(index: Int) {
        if (index < 0 || index >= items.size) {
            return
        }
        items.removeAt(index)
        savePosition()
        NotificationCenter.getInstance(UserConfig.selectedAccount)
            .postNotificationName(NotificationCenter.floatingChanged, false)
        if (items.isEmpty()) {
            collapse()
            hide()
        } else if (isExpanded) {
            refresh()
        }
    }

    /** The bubble shows only while it holds an item and its list is closed. */
    fun show() {
        if (items.isEmpty() || isExpanded) {
            root.hide()
            return
        }
        root.show()
        builder.listener?.onShow()
    }

    fun hide() {
        root.hide()
        builder.listener?.onHide()
    }

    /** Opens the list of items, one below the other at the bubble's side. */
    fun expand() {
        if (items.isEmpty()) {
            return
        }
        val c = container ?: FloatContainerView(context).also { container = it }
        c.setCallback(ResultCallback {
            collapse()
            show()
        })
        c.showBackground()
        c.showContainer()
        isExpanded = true
        addItemViews(c)
    }

    fun collapse() {
        container?.let {
            it.clearViews()
            it.hideAll()
        }
        isExpanded = false
    }

    /** Lays the open list out again from the items held now. */
    fun refresh() {
        val c = container ?: return
        if (!isExpanded) {
            return
        }
        c.clearViews()
        addItemViews(c)
    }

    fun dismiss() {
        collapse()
        root.hide()
        root.release()
        if (floatWindow === this) {
            floatWindow = null
        }
        builder.listener?.onDismiss()
    }

    private fun addItemViews(c: FloatContainerView) {
        val size = AndroidUtilities.dp(62f)
        val left = if (root.offsetX > AndroidUtilities.getRealScreenSize().x / 2) {
            AndroidUtilities.getRealScreenSize().x - size - AndroidUtilities.dp(5f)
        } else {
            AndroidUtilities.dp(5f)
        }
        for (i in items.indices) {
            val item = items[i]
            val top = root.offsetY + size * (i + 1)
            val view = FloatingSubItemView(context, item, Point(left, root.offsetY), Point(left, top))
            view.setOnClickListener {
                collapse()
                hide()
                FloatWindowManager.dispatchClick(item.targetObj)
            }
            view.setDragCallback(ResultCallback { args -> c.setDeleteAreaActive(args[0] as Boolean) })
            view.setBottomCallback(ResultCallback { args -> c.setDeleteHighlighted(args[0] as Boolean) })
            view.setHoverCallback(ResultCallback { args ->
                if (args[0] as Boolean) {
                    removeItem(items.indexOf(item))
                }
            })
            c.addViewAt(view, left.toFloat(), top.toFloat())
            view.setPosition(left, top)
        }
    }

    private fun savePosition() {
        ConfigManager.setFloatingViewData(FloatingViewData(ArrayList(items), Point(root.offsetX, root.offsetY)))
    }

    /** A dragged bubble follows the finger and then moves to the nearer side of the screen. */
    @SuppressLint("ClickableViewAccessibility")
    private fun attachDrag() {
        var downX = 0f
        var downY = 0f
        var startX = 0
        var startY = 0
        builder.view?.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startX = root.offsetX
                    startY = root.offsetY
                    false
                }
                MotionEvent.ACTION_MOVE -> {
                    root.setPosition(startX + (event.rawX - downX).toInt(), startY + (event.rawY - downY).toInt())
                    builder.listener?.onPositionUpdate(root.offsetX, root.offsetY)
                    true
                }
                MotionEvent.ACTION_UP -> {
                    val screenWidth = AndroidUtilities.getRealScreenSize().x
                    val endX = if (root.offsetX + v.width / 2 > screenWidth / 2) screenWidth - v.width else 0
                    val animator = ValueAnimator.ofInt(root.offsetX, endX)
                    animator.duration = builder.moveDuration
                    builder.moveInterpolator?.let { animator.interpolator = it }
                    animator.addUpdateListener {
                        root.offsetX = it.animatedValue as Int
                        builder.listener?.onPositionUpdate(root.offsetX, root.offsetY)
                        if (it.animatedFraction >= 1f) {
                            builder.listener?.onMoveAnimEnd()
                            savePosition()
                        }
                    }
                    builder.listener?.onMoveAnimStart()
                    animator.start()
                    Math.abs(event.rawX - downX) > 10 || Math.abs(event.rawY - downY) > 10
                }
                else -> false
            }
        }
    }

    class Builder internal constructor(private val context: Context) {
        internal var view: View? = null
        internal var width = 0
        internal var height = 0
        internal var positionX = 0
        internal var positionY = 0
        internal var gravity = Gravity.LEFT
        internal var moveDuration = 300L
        internal var moveInterpolator: TimeInterpolator? = null
        internal var listener: FloatViewListener? = null
        internal var draggable = true

        fun setView(view: View?): Builder = apply { this.view = view }
        fun setWidth(width: Int): Builder = apply { this.width = width }
        fun setHeight(height: Int): Builder = apply { this.height = height }
        fun setPositionX(x: Int): Builder = apply { positionX = x }
        fun setPositionY(y: Int): Builder = apply { positionY = y }
        fun setGravity(gravity: Int, xOffset: Int, yOffset: Int): Builder = apply {
            this.gravity = gravity
            positionX += xOffset
            positionY += yOffset
        }
        fun setMoveAnimation(duration: Long, interpolator: TimeInterpolator?): Builder = apply {
            moveDuration = duration
            moveInterpolator = interpolator
        }
        fun setListener(listener: FloatViewListener?): Builder = apply { this.listener = listener }
        fun setDraggable(draggable: Boolean): Builder = apply { this.draggable = draggable }

        /** Replaces the bubble there was; the items it held stay in the new one. */
        fun build() {
            val old = floatWindow
            val window = FloatView(context, this)
            if (old != null) {
                window.items.addAll(old.items)
                old.dismiss()
            }
            floatWindow = window
        }
    }

    companion object {
        @JvmStatic
        var floatWindow: FloatView? = null
            private set

        @JvmStatic
        fun newBuilder(context: Context?): Builder? = context?.let { Builder(it.applicationContext ?: it) }

        @JvmStatic
        fun getItemContainer(): FloatView? = floatWindow

        /** Shows the bubble when floating starts, if it holds anything. */
        @JvmStatic
        fun start() {
            floatWindow?.show()
        }

        /** Back in the app: the list closes and the bubble shows again. */
        @JvmStatic
        fun resume() {
            floatWindow?.let {
                it.collapse()
                it.show()
            }
        }
    }
}

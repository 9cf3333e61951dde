/*
 * Shows one round 62dp floating item in a cover image and lets the user drag it, reporting the
 * drag to the container through three ResultCallbacks and NotificationCenter. The constructor
 * binds the item, which inflates the layout and installs the touch listener on the view itself. A
 * press records offsets and stops any running translation, moves reposition the view through its
 * margins and test whether it sits in the bottom drop zone, and release or cancel snaps it back to
 * lastLeft/lastTop. animateToStopLocation and animateToOpenLocation slide translationY between the
 * two points' y values, and the end of each slide stores the margins that later releases return
 * to.
 */
package org.normebex.ui.floating.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.floating.FloatWindowManager
import org.normebex.ui.floating.FloatingModels.FloatingItem
import kotlin.math.abs

class FloatingSubItemView(
    context: Context,
    floatingItem: FloatingItem,
    openLocation: Point?,
    stopLocation: Point?
) : FrameLayout(context) {

    val logTag: String = "FloatSubItem"

    /**
     * Mirrors the last left margin passed to setPosition or setLeftMargin, stored even when no
     * layout params are cached yet.
     */
    var xPosition = 0

    var yPosition = 0

    // Initial Y coordinate
    var openLocation: Point? = null

    // Final Y coordinate
    var stopLocation: Point? = null

    // the FloatingItem this view is bound against
    var floatingItem: FloatingItem? = null

    // Last x coordinate
    private var lastLeft = 0

    // Last y coordinate
    private var lastTop = 0

    // The layout parameters of the current view
    private var itemLayoutParams: RelativeLayout.LayoutParams? = null

    // Record touch drag event
    private var kx = 0f
    private var ky = 0f

    /**
     * Raw screen point of the current press, compared with later points against dragThreshold on
     * move and against touchSlop on release.
     */
    private var downRawX = 0f
    private var downRawY = 0f

    private var upRawX = 0f
    private var upRawY = 0f

    /**
     * Set only on ACTION_UP and returned by onTouch, so its value carries over into the next
     * gesture until the next release.
     */
    private var moved = false

    /**
     * Scaled touch slop from ViewConfiguration, in pixels, used to decide whether a release counts
     * as a move.
     */
    private var touchSlop = 0

    private var animator: ValueAnimator? = null
    /**
     * The translation set from the latest animateTranslation call, cancelled on each press so the
     * slide does not fight the finger.
     */
    private var translationSet: AnimatorSet? = null
    private var interpolator: TimeInterpolator? = null
    private var defaultInterpolator: TimeInterpolator? = null

    // Notified when the item is dragged beyond the threshold and when it is released
    private var dragCallback: ResultCallback? = null

    // Notified on release whether the item was dropped at the bottom
    private var hoverCallback: ResultCallback? = null

    // element has been dragged to the bottom
    private var bottomCallback: ResultCallback? = null

    /**
     * Holds the navigation bar height when AndroidUtilities reports a navigation bar and 0
     * otherwise; the bottom-zone test adds it to the view's bottom edge.
     */
    private var statusBarHeight = 0

    /**
     * Raw pixel distance on either axis that a move must exceed before dragCallback receives true.
     */
    private val dragThreshold: Int = 50

    /**
     * Starts at 1 so the first move into the bottom zone fires haptics once; later moves drive it
     * to 0, -1, -2… with no more feedback until leaving the zone or cancel resets it to 1.
     */
    private var hapticCountdown = 1

    private var screenWidth = 0
    private var screenHeight = 0

    /**
     * Stops the translation set unconditionally and the value animator only if it is running.
     */
    private fun cancelAnimator() {
        translationSet?.cancel()
        if (animator != null && animator!!.isRunning) {
            animator!!.cancel()
        }
    }

    private fun performHapticTick(view: View) {
        hapticCountdown -= 1
        if (hapticCountdown == 0) {
            // Any exception from the haptic call is swallowed so a move event is never aborted by
            // it.
            try {
                view.performHapticFeedback(
                    HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
            } catch (ignored: Exception) {}
        }
    }

    /**
     * The view is given a fixed 62dp square size before binding; screen size is read after
     * binding.
     */
    init {
        // Set the parameters of the current custom View
        layoutParams = ViewGroup.LayoutParams(AndroidUtilities.dp(62f), AndroidUtilities.dp(62f))
        bindItem(floatingItem, openLocation, stopLocation)
        screenWidth = AndroidUtilities.getRealScreenSize().x
        screenHeight = AndroidUtilities.getRealScreenSize().y
    }

    /**
     * Does nothing for a null item, in which case no content is added and no touch listener is
     * installed.
     */
    private fun bindItem(
        fltItem: FloatingItem?,
        startLocation: Point?,
        endLocation: Point?
    ) {
        if (fltItem == null) {
            return
        }
        floatingItem = fltItem
        openLocation = startLocation
        stopLocation = endLocation

        updateStatusBarHeight()

        val ctxHolder = ApplicationLoader.applicationContext

        // Inflated with the application context and no parent, so its layout params are set by
        // hand below.
        var itemLayout = View.inflate(
            ctxHolder, R.layout.floating_view_layout_in_subview,
            null
        )

        var itemIV = BackupImageView(ctxHolder)
        var layout: ViewGroup? = null

        layout = itemLayout?.findViewById<FrameLayout>(R.id.layoutMain)

        itemIV.setRoundRadius(AndroidUtilities.dp(60f))

        // Without a cover no bitmap is set, so the image view stays empty.
        if (fltItem.cover != null) {
            itemIV.setImageBitmap(fltItem.cover?.getBitmap())
        }

        // Clears whatever the template put in layoutMain so only the cover image remains inside
        // it.
        if (layout != null) {
            layout!!.removeAllViews()
        }

        // The 42dp image is centred inside the 62dp item, leaving a 10dp margin on each side.
        var flp = LayoutParams(
            AndroidUtilities.dp(42f), AndroidUtilities.dp(42f))
        flp.gravity = Gravity.CENTER

        layout?.addView(itemIV, flp)

        flp = LayoutParams(
            AndroidUtilities.dp(62f), AndroidUtilities.dp(62f))
        flp.gravity = Gravity.CENTER

        itemLayout?.layoutParams = flp
        addView(itemLayout)

        val vConfig = ViewConfiguration.get(ctxHolder)
        touchSlop = vConfig.scaledTouchSlop

        setupTouchListener(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener(view: View) {
        view.setOnTouchListener(object : OnTouchListener {
            var dragX: Int = 0
            var dragY: Int = 0
            // Posts FLOATING_DROPPED; ACTION_UP calls it only when the item is released in the
            // bottom zone.
            private fun trackDragEvent() {
                // Send drop
                NotificationCenter.getInstance(UserConfig.selectedAccount)
                    .postNotification(NotificationCenter.FLOATING_DROPPED)
            }

            // Uses raw screen coordinates throughout so the position does not depend on where the
            // view currently is.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val cxv = event.rawX
                val cyv = event.rawY

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Refreshed on every press so the bottom-zone checks in this gesture use
                        // the current bar height.
                        updateStatusBarHeight()

                        // Record x, y coordinates when pressed
                        downRawX = event.rawX
                        downRawY = event.rawY

                        // Caches the params the first time; setPosition and setLeftMargin change
                        // margins only once this is non-null.
                        if (itemLayoutParams == null) {
                            itemLayoutParams =
                                layoutParams as RelativeLayout.LayoutParams
                        }
                        if (itemLayoutParams != null) {
                            // Calculate the difference between the two coordinate points
                            kx = cxv - itemLayoutParams!!.leftMargin
                            ky = cyv - itemLayoutParams!!.topMargin
                        }

                        // Cancel the animation tool that has been performed
                        cancelAnimator()

                        // Send press
                        NotificationCenter.getInstance(UserConfig.selectedAccount)
                            .postNotification(NotificationCenter.FLOATING_PRESSED)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // New top-left that keeps the finger at the same spot on the item.
                        dragX = (cxv - kx).toInt()
                        dragY = (cyv - ky).toInt()
                        // Keep the x coordinate within the screen width
                        var left = dragX
                        // Clamps left to 0..(screen width − dp(67)); with a 1080 px screen and
                        // dp(67f) giving 201, a dragX of 950 becomes 879. Only x is clamped, not
                        // y.
                        if (left <= 0) {
                            left = 0;
                        } else if (left >= AndroidUtilities.getRealScreenSize().x - AndroidUtilities.dp(67f) ) {
                            left = AndroidUtilities.getRealScreenSize().x - AndroidUtilities.dp(67f);
                        }

                        val deltaX = event.rawX - downRawX
                        val deltaY = event.rawY - downRawY

                        // The view moves only while its current y lies no lower than half a button
                        // above the screen bottom, so once it passes that line further moves do
                        // not reposition it.
                        if (v.y <= AndroidUtilities.getRealScreenSize().y - FloatWindowManager.buttonSize/2) {
                            // Move the item
                            setPosition(left, dragY);
                            if (dragCallback != null) {
                                // Reports true on every move event past the threshold, not just
                                // the first one.
                                if (abs(deltaX) > dragThreshold || abs(deltaY) > dragThreshold) {
                                    dragCallback?.onResult(true)
                                }
                            }
                        }

                        Log.d(logTag, "v.y:${v.y}")

                        // values to signal container we have dragged to the bottom

                        var didDragToBottom = v.y + (this@FloatingSubItemView.height) + statusBarHeight >= AndroidUtilities.getRealScreenSize().y - FloatWindowManager.buttonSize

                        // Called on every move event, so the container gets the in-zone state
                        // repeatedly, not only when it changes.
                        bottomCallback?.onResult(didDragToBottom)

                        // Leaving the zone re-arms the single haptic tick for the next entry.
                        if (didDragToBottom) {
                            performHapticTick(v)
                        } else {
                            hapticCountdown = 1
                        }

                    }
                    // A release always returns the item to the position stored at the end of the
                    // last translation animation, whatever it was dragged over.
                    MotionEvent.ACTION_UP -> {
                        upRawX = event.rawX
                        upRawY = event.rawY
                        val dX = upRawX - downRawX
                        val dY = upRawY - downRawY
                        // With a touch slop of 24 px, a release 10 px from the press leaves moved
                        // false, so onTouch returns false and click handling can still run.
                        moved = abs(dX) > touchSlop || abs(dY) > touchSlop


                        setPosition(lastLeft, lastTop)

                        if (dragCallback != null) {
                            dragCallback?.onResult(false)
                        }
                        if (hoverCallback != null) {
                            // Same bottom-zone test as on move, evaluated against the view's y
                            // before the snap-back takes effect in layout.
                            if (v.y + (this@FloatingSubItemView.height) + statusBarHeight >= AndroidUtilities.getRealScreenSize().y - FloatWindowManager.buttonSize) {
                                // The drop notification is posted to the UI thread, while
                                // hoverCallback is called right away, so the callback runs before
                                // the notification.
                                AndroidUtilities.runOnUiThread {
                                    trackDragEvent()
                                }
                                hoverCallback?.onResult(true)
                            } else {
                                hoverCallback?.onResult(false)
                            }
                        }


                    }

                    // Restores the saved position and clears the drag and bottom states, but sends
                    // nothing to hoverCallback.
                    MotionEvent.ACTION_CANCEL -> {
                        setPosition(lastLeft, lastTop)
                        dragCallback?.onResult(false)
                        bottomCallback?.onResult(false)
                        hapticCountdown = 1
                    }
                    else -> {}
                }
                // Consumes the event when the last release counted as a move, or on press when the
                // view is not clickable, so the gesture is not passed on.
                return moved || (event.action == MotionEvent.ACTION_DOWN && !v.isClickable)
            }
        })
    }

    private fun updateStatusBarHeight() {
        val ctxHolder = ApplicationLoader.applicationContext

        // Both branches give an Int, so statusBarHeight is 0 whenever no navigation bar is
        // reported.
        statusBarHeight = if (AndroidUtilities.hasNavigationBar(ctxHolder)) {
            AndroidUtilities.getNavigationBarHeight(ctxHolder);
        } else {
            0
        }
    }

    /**
     * With openedState true translationY goes from openLocation.y to stopLocation.y, otherwise the
     * reverse; if either point is null nothing happens.
     */
    private fun animateTranslation(openedState : Boolean) {
        val oLoc = openLocation;
        val sLoc = stopLocation;
        oLoc?.let { oLoc ->
            sLoc?.let { sLoc ->
                val animators: MutableList<Animator?> = ArrayList()
                val from = if (openedState) oLoc.y.toFloat() else sLoc.y.toFloat()
                val to = if (openedState) sLoc.y.toFloat() else oLoc.y.toFloat()
                animators.add(
                    ObjectAnimator.ofFloat(
                        this,
                        "translationY",
                        *floatArrayOf(from, to)
                    )
                )
                val set = AnimatorSet()
                translationSet = set
                set.addListener(object : AnimatorListenerAdapter() {
                    // After a finished slide the current margins become the return point for later
                    // releases and cancels; translationY itself keeps the animated value.
                    override fun onAnimationEnd(animation: Animator) {
                        // save current left and top position
                        if (itemLayoutParams == null) {
                            itemLayoutParams =
                                layoutParams as RelativeLayout.LayoutParams
                        }
                        lastLeft = itemLayoutParams!!.leftMargin
                        lastTop = itemLayoutParams!!.topMargin
                        setPosition(lastLeft, lastTop)
                    }

                    // Left empty, so a slide cancelled by a press does not update
                    // lastLeft/lastTop.
                    override fun onAnimationCancel(animation: Animator) {
                    }
                })
                set.playTogether(animators)
                // Each slide lasts 300 ms with the AnimatorSet default interpolator.
                set.duration = 300
                set.start()
            }
        }

    }



    private fun startAnimator() {
        if (interpolator == null) {
            if (defaultInterpolator == null) {
                defaultInterpolator = DecelerateInterpolator()
            }
            interpolator = defaultInterpolator
        }
        animator?.interpolator = interpolator

        animator?.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animator?.removeAllUpdateListeners()
                animator?.removeAllListeners()
                animator = null
            }
        })
        animator?.setDuration(300)?.start()
    }

    /**
     * The three setters each keep a single callback, so setting one again replaces the previous
     * one.
     */
    fun setDragCallback(callback: ResultCallback) {
        dragCallback = callback
    }

    fun setHoverCallback(callback: ResultCallback) {
        hoverCallback = callback
    }

    fun setBottomCallback(callback: ResultCallback) {
        bottomCallback = callback
    }

    // Animate subitem to open location
    fun animateToOpenLocation() {
        // Passes false, so translationY animates from stopLocation.y back to openLocation.y.
        animateTranslation(false)
    }

    // Animate subitem to stop location
    fun animateToStopLocation() {
        // Passes true, which slides from openLocation.y to stopLocation.y; FloatingViewManager
        // calls it right after the view is added to the window.
        animateTranslation(true)
    }

    // Left margin
    fun setLeftMargin(leftMargin: Int) {
        // xPosition is updated even when no layout params are cached yet, in which case the view
        // itself does not move.
        xPosition = leftMargin

        itemLayoutParams?.let { layoutParams ->
            layoutParams.leftMargin = leftMargin
            this.setLayoutParams(layoutParams)
        }
    }

    // Subview position
    fun setPosition(left: Int, top: Int) {
        xPosition = left
        yPosition = top

        // Reassigning the params through setLayoutParams triggers a new layout so the margin
        // change shows on screen.
        itemLayoutParams?.let { layoutParams ->
            layoutParams.leftMargin = left
            layoutParams.topMargin = top
            this.setLayoutParams(layoutParams)
        }
    }


}

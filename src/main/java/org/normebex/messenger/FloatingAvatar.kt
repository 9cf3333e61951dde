/*
 * Shows a floating avatar of the current chat or user in its own window, along with a bottom
 * background strip and a close view, and lets the user drag, fling and tap it. createView builds
 * the three window views. Every touch on the avatar passes first through a GestureDetector, whose
 * GestureListener records flags, and then through a switch on the raw action that moves, snaps and
 * resets. The gesture flags, maxFlingDistance and scrollDuration are shared state written during a
 * gesture and read on ACTION_UP, so snapToEdge and hideFloating must run before reset. A delayed
 * LongPressRunnable and onScroll both reveal the background and close view through
 * animateCloseView, and ACTION_UP later reverses that.
 */
package org.normebex.messenger

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.ImageView

import org.normebex.messenger.AndroidUtilities.displayMetrics
import org.normebex.messenger.AndroidUtilities.dp
import org.normebex.messenger.AndroidUtilities.statusBarHeight
import org.normebex.tgnet.TLRPC
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.FloatingView
import org.normebex.ui.components.LayoutHelper

import x260ky.m720gs.a2m0t.wz00h.R

import kotlin.math.abs

/**
 * A single instance exists through instance. context must be assigned before createView, because
 * it and the lateinit views are read by every later call.
 */
class FloatingAvatar private constructor() : FloatingBase() {
    companion object {
        val instance: FloatingAvatar by lazy { FloatingAvatar() }
    }

    lateinit var context: Context
    /**
     * These are assigned in createView, createBackgroundView and createCloseView. hideFloating,
     * showFloatingBackground and animateCloseView read them, so those calls throw if they run
     * before createView.
     */
    private lateinit var floatingAvatarView: FloatingView
    private lateinit var floatingBackgroundView: FloatingView
    private lateinit var closeView: FloatingView

    private var avatarImage: BackupImageView? = null
    private var photoSmall: TLRPC.FileLocation? = null
    private var imageLoader: AvatarDrawable? = null

    /**
     * Holds the current show or hide of the close view. animateCloseView cancels it and starts a
     * fresh set, so two fades never run at once.
     */
    private var animatorSet = AnimatorSet()
    private var gestureDetector: GestureDetector? = null

    /**
     * Used as the frame width and height of the avatar image and, through dp, as its round radius
     * and as the bottom offset passed to clampY.
     */
    val avatarSize = 64f
    val avatarMargin = 8f
    /**
     * Alpha endpoints: index 0 is hidden and index 1 is fully shown.
     */
    private val snapPositions = arrayOf(0f, 1f)

    private val gestureListener = GestureListener()

    /**
     * Created on the first onDown and reused after that. Both onFling and ACTION_UP cancel it.
     */
    private var longPressRunnable: LongPressRunnable? = null
    private var backgroundParams: WindowManager.LayoutParams? = null
    private var closeParams: WindowManager.LayoutParams? = null

    /**
     * Collects per-gesture state from GestureDetector callbacks. reset clears most of it, but
     * isFlinging, downTime and scrollDuration keep their values until a later onShowPress, onDown
     * or onScroll overwrites them.
     */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        private var downX = 0f
        private var downY = 0f
        private var rawX = 0f
        private var rawY = 0f
        private var deltaX = 0f
        private var deltaY = 0f
        private var targetX = 0
        private var targetY = 0
        private var maxFlingDistance = 0
        private var isFlingLeft = false
        private var isFlingRight = false
        private var isFlingDown = false
        private var isFlingUp = false
        private var isDragDown = false
        private var isDragUp = false
        var isTap = true
            private set
        var isScrolling = false
        var isFlinging = false
            private set
        var downTime = 0L
            private set
        var scrollDuration = 0L
            private set

        /**
         * Normal and pressed scale. onShowPress shrinks the avatar to 0.9, and animateRelease
         * grows it back to 1.0 over 300 ms.
         */
        private val scaleValues = arrayOf(1.0f, 0.9f)

        private fun animateScale(start: Float, end: Float) {
            AnimatorSet().let { animator ->
                val scaleXAnimator =
                    ObjectAnimator.ofFloat(avatarImage, "scaleX", start, end)
                val scaleYAnimator =
                    ObjectAnimator.ofFloat(avatarImage, "scaleY", start, end)

                animator.duration = 300

                animator.playTogether(
                    scaleXAnimator,
                    scaleYAnimator
                )
                animator.start()
            }
        }

        // Keeps the avatar between the top of the screen and the bottom minus the status bar and avatar size.
        private fun clampY(currentY: Int, roundRadius: Float): Int =
            when {
                currentY < 0 -> 0

                // For example, with heightPixels 2000, statusBarHeight 60 and dp(64) equal to 128,
                // the limit is 1812, so 1900 becomes 1812 and -30 becomes 0.
                currentY > displayMetrics.heightPixels - statusBarHeight - dp(
                    roundRadius
                ) -> {
                    displayMetrics.heightPixels - statusBarHeight - dp(roundRadius)
                }

                else -> currentY
            }


        /**
         * Tap response: slides the avatar's window to dp(avatarMargin) on both axes in 500 ms,
         * overshooting slightly before it settles.
         */
        private fun animateToTopLeft() {
            val animatorSet = AnimatorSet()
            animatorSet.duration = 500
            animatorSet.interpolator = OvershootInterpolator()

            val animatorX = ObjectAnimator.ofFloat(
                floatingAvatarView, "windowParamsX",
                floatingAvatarView.windowParams?.x?.toFloat() ?: 0f,
                dp(avatarMargin.toFloat()).toFloat()
            )

            val animatorY = ObjectAnimator.ofFloat(
                floatingAvatarView, "windowParamsY",
                floatingAvatarView.windowParams?.y?.toFloat() ?: 0f,
                dp(avatarMargin.toFloat()).toFloat()
            )

            animatorSet.playTogether(animatorX, animatorY)
            animatorSet.start()
        }

        /**
         * Called on ACTION_UP after a drag or fling. It picks a side from the current x and the
         * horizontal fling flags, then shifts y by maxFlingDistance according to the drag flags
         * and clamps the result.
         */
        fun snapToEdge() {
            targetX = (floatingAvatarView.windowParams!!.x).let { x ->
                when {
                    // && binds tighter than ||, so a right fling always chooses -dp(avatarMargin).
                    // Otherwise that side is chosen only when x is in the left half and there was
                    // no left fling. With widthPixels 1080 and no flags, x 400 gives -dp(8) and x
                    // 700 gives 1080 - dp(56).
                    x < displayMetrics.widthPixels / 2 && !isFlingLeft || isFlingRight -> -dp(
                        avatarMargin
                    )

                    else -> displayMetrics.widthPixels - dp(avatarSize - avatarMargin)
                }
            }
            // isDragDown wins when both drag flags are set. If neither is set, targetY is the
            // current y.
            if (isDragDown) {
                // maxFlingDistance is set only in onFling, so after a plain drag it is 0 and y
                // keeps its value.
                targetY = floatingAvatarView.windowParams!!.y - maxFlingDistance
            } else if (isDragUp) {
                targetY = floatingAvatarView.windowParams!!.y + maxFlingDistance
            } else {
                targetY = floatingAvatarView.windowParams!!.y
            }

            targetY = clampY(targetY, avatarSize)
            val animatorX = ObjectAnimator.ofFloat(
                floatingAvatarView, "windowParamsX",
                floatingAvatarView.windowParams?.x?.toFloat() ?: 0f,
                targetX.toFloat()
            )

            // animatorX is built outside this block but joins the same set, so both axes move
            // together with the same 500 ms overshoot.
            AnimatorSet().let { animator ->
                animator.duration = 500
                animator.interpolator = OvershootInterpolator()

                val animatorY =
                    ObjectAnimator.ofFloat(
                        floatingAvatarView,
                        "windowParamsY",
                        floatingAvatarView.windowParams?.y?.toFloat() ?: 0f,
                        targetY.toFloat()
                    )

                animator.playTogether(animatorX, animatorY)
                animator.start()
            }
        }


        fun recordDownPosition(event: MotionEvent?) {
            event?.let {
                downX = it.rawX
                downY = it.rawY
            }
        }

        /**
         * Runs on each ACTION_MOVE once the gesture is no longer a tap.
         */
        fun moveAvatar(event: MotionEvent?) {
            event?.let { ev ->
                rawX = ev.rawX
                rawY = ev.rawY

                // x is measured from the right edge of the screen
                deltaX = displayMetrics.widthPixels - rawX
                // downY is replaced below, so deltaY is measured from the previous event. For
                // example, a previous rawY of 500 and a current rawY of 520 add 20 to y.
                deltaY = rawY - downY

                if (floatingAvatarView.windowParams != null) {
                    val windowParams = floatingAvatarView.windowParams
                    windowParams!!.x = deltaX.toInt()
                    windowParams.y = windowParams.y + deltaY.toInt()
                    updateWindowParams(floatingAvatarView, windowParams)
                }

                // Storing this event's position makes the next move relative to it rather than to
                // the original down point.
                downX = rawX
                downY = rawY
            }
        }

        /**
         * Must run after snapToEdge on ACTION_UP, because snapToEdge reads the fling and drag
         * flags and the maxFlingDistance that this clears.
         */
        fun reset() {
            isFlingLeft = false
            isFlingRight = false
            isFlingDown = false
            isFlingUp = false
            isDragUp = false
            isDragDown = false
            isTap = true
            isScrolling = false
            maxFlingDistance = 0
            downX = 0f
            downY = 0f
            rawX = 0f
            rawY = 0f
            deltaX = 0f
            deltaY = 0f
        }

        fun animateRelease() {
            animateScale(scaleValues[1], scaleValues[0])
        }

        /**
         * Clears isFlinging left over from the last gesture and shrinks the avatar to show the
         * press.
         */
        override fun onShowPress(e: MotionEvent) {
            super.onShowPress(e)
            isFlinging = false
            animateScale(scaleValues[0], scaleValues[1])
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // A fling cancels the pending long-press reveal.
            AndroidUtilities.cancelRunOnUIThread(longPressRunnable)

            isTap = false
            isScrolling = false
            isFlinging = true

            FileLog.debug("aa@ onFling")
            FileLog.debug("onFling velocityX:$velocityX velocityY:$velocityY e1x:${e1?.rawX} e2x:${e2.rawX} e1y:${e1?.rawY} e2y:${e2.rawY}")

            if (e1 != null) {
                // Horizontal travel of more than 10 pixels picks a side. For example, e1 at 600
                // and e2 at 550 give 50, a left fling, while e2 at 595 gives neither.
                if (e1.rawX - e2.rawX > 10) {
                    isFlingLeft = true
                    isFlingRight = false
                } else if (e1.rawX - e2.rawX < -10) {
                    isFlingRight = true
                    isFlingLeft = false
                } else {
                    isFlingLeft = false
                    isFlingRight = false
                }

                // Half the vertical speed becomes the distance snapToEdge adds or subtracts. For
                // example, velocityY -1800 gives 900.
                val finalY = abs(velocityY) / 2

                if (e1.rawY - e2.rawY < 0) {
                    isFlingUp = true
                    isFlingDown = false
                } else {
                    isFlingUp = false
                    isFlingDown = true
                }
                maxFlingDistance = finalY.toInt()

                FileLog.debug("finalY:$finalY")
            } else {
                // Without a start event, the side and drag flags are cleared and maxFlingDistance
                // keeps its earlier value.
                isFlingLeft = false
                isFlingRight = false
                isDragUp = false
                isDragDown = false
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            isScrolling = true
            isTap = false
            // Drag flags are only turned on here. They are cleared only when both points share a
            // y, so both can become true within one gesture until reset runs.
            e1?.let {
                if (e1.rawY - e2.rawY < 0) {
                    isDragUp = true
                } else if (e1.rawY - e2.rawY > 0) {
                    isDragDown = true
                } else {
                    isDragUp = false
                    isDragDown = false
                }
            }
            // Repeated onScroll calls are harmless, because showFloatingBackground returns early
            // once the background is visible.
            showFloatingBackground()
            FileLog.debug("aa@ onScroll")
            // Time from onDown to this scroll event. animateCloseView compares it with the
            // long-press timeout to decide whether the close view slides back.
            scrollDuration = System.currentTimeMillis() - downTime

            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        /**
         * A confirmed single tap sends the avatar to the top-left corner instead of snapping it to
         * an edge.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            isTap = true
            animateToTopLeft()
            return super.onSingleTapConfirmed(e)
        }


        /**
         * Schedules LongPressRunnable, because the detector's own long press is disabled in
         * createView.
         */
        override fun onDown(e: MotionEvent): Boolean {
            downTime = System.currentTimeMillis()
            if (longPressRunnable == null) longPressRunnable = LongPressRunnable()
            AndroidUtilities.runOnUIThreadDelayed(
                longPressRunnable,
                ViewConfiguration.getLongPressTimeout().toLong()
            )
            return super.onDown(e)
        }

    }

    /**
     * Each call creates new views and adds a fresh background window and close window.
     */
    override fun createView(): View {
        floatingAvatarView = object : FloatingView(context, null) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                // The detector sees each event first. So on the move that triggers onScroll, isTap
                // is already false, and that same event moves the avatar below.
                val handled = gestureDetector?.let {
                    it.onTouchEvent(event)
                } ?: super.onTouchEvent(event)

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        gestureListener.recordDownPosition(event)
                    }

                    // Order matters here: snapToEdge and hideFloating read gesture state that
                    // reset clears last.
                    MotionEvent.ACTION_UP -> {
                        gestureListener.isScrolling = false

                        AndroidUtilities.cancelRunOnUIThread(longPressRunnable)
                        gestureListener.animateRelease()
                        // Taps skip the snap, because onSingleTapConfirmed moves the avatar
                        // instead.
                        if (!gestureListener.isTap) {
                            gestureListener.snapToEdge()
                        }
                        hideFloating()
                        gestureListener.reset()
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (!gestureListener.isTap) {
                            gestureListener.moveAvatar(event)
                        }
                    }
                }

                return handled
            }
        }

        gestureDetector = GestureDetector(context, gestureListener).apply {
            setIsLongpressEnabled(false)
        }

        floatingAvatarView.windowParams = createAvatarLayoutParams()
        floatingAvatarView.layoutParams = LayoutHelper.createFrame(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )

        avatarImage = BackupImageView(context).apply {
            setRoundRadius(dp(avatarSize))
        }

        imageLoader = AvatarDrawable()

        // A chat, when present, takes priority over the user for the photo and the AvatarDrawable
        // info. If neither exists, photoSmall stays null.
        when (val chat = getChat()) {
            null -> {
                getUser()?.let {
                    photoSmall = it.photo?.photo_small
                    imageLoader?.setInfo(it)
                }
            }

            else -> {
                photoSmall = chat.photo?.photo_small
                imageLoader?.setInfo(chat)
            }
        }
        avatarImage?.setImage(
            photoSmall,
            "50_50",
            imageLoader
        )

        floatingAvatarView.addView(
            avatarImage,
            LayoutHelper.createFrame(avatarSize.toInt(), avatarSize.toInt())
        )
        createBackgroundView()
        createCloseView()
        return floatingAvatarView
    }

    /**
     * Runs after the long-press timeout unless a fling or ACTION_UP cancels it. It reveals the
     * background while the finger is dragging and fades it out otherwise.
     */
    inner class LongPressRunnable : Runnable {
        override fun run() {
            if (gestureListener.isScrolling) showFloatingBackground() else hideFloating()
        }
    }

    /**
     * Adds a full-width strip dp(136) tall at the bottom, invisible until showFloatingBackground.
     * If createLayoutParams yields null, backgroundParams is null.
     */
    fun createBackgroundView() {
        floatingBackgroundView = FloatingView(context, null)
        floatingBackgroundView.setBackgroundResource(R.drawable.floating_close_view_background)
        floatingBackgroundView.visibility = View.INVISIBLE
        backgroundParams = createLayoutParams()?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = dp(136f)
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        }
        addWindowView(floatingBackgroundView, backgroundParams)
    }

    fun createCloseView() {
        closeView = FloatingView(context, null)
        closeView.addView(
            ImageView(context).apply {
                setImageResource(R.drawable.ic_launcher)
            },
            LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // Storing the params on the view lets the windowParamsY animations in animateCloseView
        // move it.
        closeParams = createLayoutParams()?.apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        }
        closeView.setWindowParams(closeParams)
        addWindowView(closeView, closeParams)

    }


    /**
     * Fades the background from 1 to 0 only when it is visible. The fade's end listener then hides
     * both views.
     */
    fun hideFloating() {
        if (floatingBackgroundView.visibility == View.VISIBLE) {
            animateCloseView(snapPositions[1], snapPositions[0])
        }
    }

    fun animateCloseView(startAlpha: Float, endAlpha: Float, isShowing: Boolean = false) {
        // Cancelling a running set also ends its fade. That fires the old fade's end listener,
        // which applies its visibility before the new set starts.
        animatorSet.cancel()
        animatorSet = AnimatorSet()

        val fadeAnimator =
            ObjectAnimator.ofFloat(floatingBackgroundView, "alpha", startAlpha, endAlpha)

        animatorSet.duration = 300

        // When showing, the steps run in sequence: the background fades in over 300 ms, then the
        // close view slides. For example, with a status bar of 60, a close height of 100 and
        // dp(120) equal to 240, it moves from -160 to 140.
        if (isShowing) {
            val showCloseAnimator =
                ObjectAnimator.ofFloat(
                    closeView, "windowParamsY",
                    (-(statusBarHeight.toFloat() + closeView.height.toFloat())),
                    (dp(120f).toFloat() - closeView.height.toFloat())
                )

            animatorSet.playSequentially(fadeAnimator, showCloseAnimator)
        } else {
            // For example, with a 400 ms timeout, a drag whose last scroll came 250 ms after the
            // press only fades, and the close view is hidden at once.
            when {
                // slide the close view out only when it is shown and the drag lasted past the long-press timeout
                closeView.windowParamsY <= 0f || gestureListener.scrollDuration < ViewConfiguration.getLongPressTimeout() -> {
                    closeView.visibility = View.INVISIBLE
                    animatorSet.play(fadeAnimator)
                }

                else -> {
                    val hideCloseAnimator =
                        ObjectAnimator.ofFloat(
                            closeView, "windowParamsY",
                            (dp(120f).toFloat() - closeView.height.toFloat()),
                            (-(statusBarHeight.toFloat() + closeView.height.toFloat()))
                        )

                    animatorSet.playTogether(fadeAnimator, hideCloseAnimator)
                }
            }
        }

        // When showing, this fires before the slide starts, so both views are visible while the
        // close view moves.
        fadeAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (isShowing) {
                    floatingBackgroundView.visibility = View.VISIBLE
                    closeView.visibility = View.VISIBLE
                } else {
                    closeView.visibility = View.INVISIBLE
                    floatingBackgroundView.visibility = View.INVISIBLE
                }
            }
        })

        animatorSet.start()
    }

    /**
     * Called from onScroll and LongPressRunnable. The visibility check stops repeated scroll
     * events from restarting the reveal.
     */
    fun showFloatingBackground() {
        if (gestureListener.isScrolling && floatingBackgroundView.visibility != View.VISIBLE) {
            // Parks the close view at the slide's start position, so the slide always starts there
            // whatever position the last hide left it in.
            closeView.windowParamsY = -(statusBarHeight.toFloat() + closeView.height.toFloat())
            // Set at once, not in the fade listener, so the guard above blocks the next onScroll
            // call.
            floatingBackgroundView.visibility = View.VISIBLE
            animateCloseView(snapPositions[0], snapPositions[1], true)
        }
    }
}

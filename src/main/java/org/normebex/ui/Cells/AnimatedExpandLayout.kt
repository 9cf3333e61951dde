/*
 * Animates a container's height between zero and its first child's natural height by writing
 * layoutParams.height on each frame and requesting layout. collapse and expand cancel any running
 * animator, start a 200 ms one that shares updateListener, and call onEnd when done. The animating
 * flag decides whether onMeasure forces the height to the child's or leaves the animated layout
 * height alone. collapse leaves the flag set, so a collapsed view stays at zero until expand runs.
 */
package org.normebex.ui.Cells

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

open class AnimatedExpandLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Cleared by expand (at the end of its animation when animated), so onMeasure follows the
     * child again from then on.
     */
    private var animating = false  // set by collapse and during an animated expand; while true, onMeasure does not follow the child's height

    /**
     * Without animation this requires the view to already have layout params.
     */
    fun collapse(animated: Boolean, onEnd: () -> Unit) {
        animating = true
        if (animated) {
            if (animator?.isRunning == true) {
                animator?.cancel()
            }
            // Starts from the current height, so collapsing in the middle of an expand shrinks
            // from the partial size.
            animator = ValueAnimator.ofInt(measuredHeight, 0).apply {
                addUpdateListener(updateListener)
                duration = 200
                addListener(CollapseEndListener(onEnd))
                start()
            }
        } else {
            layoutParams.height = 0
            requestLayout()
            onEnd()
        }
    }

    /**
     * Measures the child first so its measuredHeight becomes the target, for example 0 up to 240
     * px. With no child it returns without calling onEnd, having already cleared animating.
     */
    open fun expand(animated: Boolean, onEnd: () -> Unit) {
        animating = false
        if (childCount <= 0) return
        measureChildrenExactly()

        if (animated) {
            if (animator?.isRunning == true) {
                animator?.cancel()
            }
            animating = true
            animator = ValueAnimator.ofInt(measuredHeight, getChildAt(0).measuredHeight).apply {
                addUpdateListener(updateListener)
                addListener(object : AnimatorListenerAdapter() {
                    // A canceled expand leaves animating set, because whichever call canceled it
                    // now owns the flag.
                    private var canceled = false
                    override fun onAnimationCancel(animation: Animator) {
                        canceled = true
                    }
                    override fun onAnimationEnd(animation: Animator) {
                        if (!canceled) animating = false
                    }
                })
                addListener(ExpandEndListener(onEnd))
                duration = 200
                start()
            }
        } else {
            layoutParams.height = getChildAt(0).measuredHeight
            requestLayout()
            onEnd()
        }
    }

    /**
     * When not animating, the height becomes the first child's (0 if there is none) whatever the
     * parent's spec says. An exact 100 px spec with a 300 px child still yields 300.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!animating) {
            measureChildrenExactly()
            // now compute our desired height from child:
            val childHeight = getChildAt(0)?.measuredHeight ?: 0
            // force our own measuredHeight to that value:
            setMeasuredDimension(
                measuredWidth,
                childHeight
            )
        }
    }

    /**
     * Reads this view's measured width, so it must run after a measure. UNSPECIFIED lets the child
     * report its full height.
     */
    private fun measureChildrenExactly() {
        measureChildren(
            View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.UNSPECIFIED)
        )
    }

    class ExpandEndListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) = onEnd()
    }

    class CollapseEndListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) = onEnd()
    }

    /**
     * Shared by both animators. The cast holds because both are built with ofInt.
     */
    val updateListener by lazy {
        ValueAnimator.AnimatorUpdateListener { anim ->
            layoutParams.height = anim.animatedValue as Int
            requestLayout()
        }
    }

    fun getAnimator() = animator

    fun setAnimator(animator: ValueAnimator?) {
        this.animator = animator
    }

    private var animator: ValueAnimator? = null

}

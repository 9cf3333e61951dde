/*
 * A ViewPager whose swiping can be switched off and which refuses rightward drags on its first
 * page. dispatchTouchEvent records the down position before intercept and touch handling run, so
 * both can compare against it. Exceptions from the base paging handlers are caught instead of
 * propagating.
 */
package org.normebex.ui.myviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MainViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * When false, onInterceptTouchEvent never claims events and onTouchEvent skips the base paging
     * logic.
     */
    private var swipeEnabled: Boolean = true

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    private var downX = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Stored here because dispatch runs before intercept and touch handling, so
            // onTouchEvent can tell the drag direction.
            downX = ev.x
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: android.view.MotionEvent): Boolean {
        return if (swipeEnabled) {
            try {
                super.onInterceptTouchEvent(ev)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed intercept still claims the gesture.
                true
            }
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: android.view.MotionEvent): Boolean {
        // On page 0, a move to the right of the down point (down at x 100, move at 130) is left
        // unconsumed.
        if (currentItem == 0 && ev.action == android.view.MotionEvent.ACTION_MOVE && ev.x - downX > 0) {
            return false
        }
        try {
            if (swipeEnabled) super.onTouchEvent(ev)
        } catch (e: Exception) {
        }
        // Consumes the event even when swiping is disabled or the base call threw.
        return true
    }
}

/*
 * Scrolls the dialogs list along with a ValueAnimator: each frame maps the animated fraction from
 * start to end and scrolls by the change since the last frame. For example, with start 0 and end
 * 100, frames at 0.3 and then 0.5 scroll 30 and then 20 pixels.
 */
package org.normebex.ui.main

import android.animation.ValueAnimator

import org.normebex.messenger.AndroidUtilities

class ScrollAnimatorListener(val start: Float, val end: Float, val dialogs: DialogsView) :
    ValueAnimator.AnimatorUpdateListener {
    var lastOffset = start.toInt()

    override fun onAnimationUpdate(v: ValueAnimator) {
        val offset = AndroidUtilities.lerp(
            start, end,
            v.animatedValue as Float
        ).toInt()
        val d = offset - lastOffset
        lastOffset = offset
        dialogs.recyclerView()?.scrollBy(0, d)
        dialogs.invalidate()
    }
}

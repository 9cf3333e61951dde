/*
 * Draws count dots of one radius in a single row, space pixels apart, and measures itself to fit
 * them exactly. Changing count or space measures the view again and redraws it; changing current
 * only redraws it.
 */
package org.normebex.ui.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import org.normebex.messenger.AndroidUtilities

/** A row of dots under a banner; the current page's dot is filled white, the others grey. */
class CircleIndicator(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var count = 0
        set(value) { field = value; requestLayout(); invalidate() }
    var current = 0
        set(value) { field = value; invalidate() }
    var space = AndroidUtilities.dp(6f)
        set(value) { field = value; requestLayout(); invalidate() }
    private val radius = AndroidUtilities.dp(3f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With 3 dots, a 6 px radius and 12 px of space, the width is 3 * 12 + 2 * 12 = 60 px.
        // Zero dots take no width, and the parent's measure specs are ignored.
        val width = if (count == 0) 0 else count * radius * 2 + (count - 1) * space
        setMeasuredDimension(width, radius * 2)
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until count) {
            paint.color = if (i == current) 0xffffffff.toInt() else 0x88888888.toInt()
            // The centre of dot i lies at radius + i * (diameter + space), so the first dot
            // touches the left edge.
            canvas.drawCircle((radius + i * (radius * 2 + space)).toFloat(), radius.toFloat(), radius.toFloat(), paint)
        }
    }
}

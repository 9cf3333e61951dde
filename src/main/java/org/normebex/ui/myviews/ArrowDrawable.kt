package org.normebex.ui.myviews

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A sort mark: an up and a down triangle stacked in the bounds. The triangle of the direction
 * (1 up, -1 down) is drawn in fillColor, the other in arrowColor; direction 0 draws both in
 * arrowColor.
 */
class ArrowDrawable : Drawable() {

    var direction: Int = 0
        set(value) {
            field = value
            invalidateSelf()
        }

    var arrowColor: Int = Color.LTGRAY
        set(value) {
            field = value
            invalidateSelf()
        }

    var fillColor: Int = Color.BLACK
        set(value) {
            field = value
            invalidateSelf()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var drawAlpha = 255
    private val path = Path()

    override fun draw(canvas: Canvas) {
        val left = bounds.left.toFloat()
        val right = bounds.right.toFloat()
        val centerX = bounds.exactCenterX()
        // The two triangles leave a tenth of the height between them.
        val half = bounds.height() * 0.45f

        path.reset()
        path.moveTo(centerX, bounds.top.toFloat())
        path.lineTo(right, bounds.top + half)
        path.lineTo(left, bounds.top + half)
        path.close()
        paint.color = if (direction == 1) fillColor else arrowColor
        paint.alpha = Color.alpha(paint.color) * drawAlpha / 255
        canvas.drawPath(path, paint)

        path.reset()
        path.moveTo(left, bounds.bottom - half)
        path.lineTo(right, bounds.bottom - half)
        path.lineTo(centerX, bounds.bottom.toFloat())
        path.close()
        paint.color = if (direction == -1) fillColor else arrowColor
        paint.alpha = Color.alpha(paint.color) * drawAlpha / 255
        canvas.drawPath(path, paint)
    }

    override fun getIntrinsicWidth(): Int = bounds.width()

    override fun getIntrinsicHeight(): Int = bounds.height()

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

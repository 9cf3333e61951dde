/*
 * Draws the shadow by giving a fully transparent paint a shadow layer and painting a rounded
 * rectangle with it, inset by the blur. The children are drawn on top afterwards.
 */
package org.normebex.ui.components.shadowlayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import org.normebex.messenger.AndroidUtilities

/** A frame that draws a soft rounded shadow around its bounds, under its children. */
class ShadowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val radius = AndroidUtilities.dp(17f).toFloat()
    private val blur = AndroidUtilities.dp(4f).toFloat()

    init {
        setWillNotDraw(false)
        // On older Android versions, shadow layers on shapes render only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        shadowPaint.color = 0x00000000
        shadowPaint.setShadowLayer(blur, 0f, blur / 2, 0x33000000)
        // Padding equal to the blur keeps the children inside the rectangle that casts the shadow.
        setPadding(blur.toInt(), blur.toInt(), blur.toInt(), blur.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        // The inset leaves room for the blur, which would otherwise be clipped at the view's
        // edges.
        rect.set(blur, blur, width - blur, height - blur)
        canvas.drawRoundRect(rect, radius, radius, shadowPaint)
        super.onDraw(canvas)
    }
}

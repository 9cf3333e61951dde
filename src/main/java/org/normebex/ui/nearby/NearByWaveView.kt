/*
 * Draws an animated background made of a filled wave band rotated 135 degrees and a rounded square
 * rotated 45 degrees, both in the theme color key_nearbyWaveDefault. onMeasure must run first,
 * because it sets the color, wave width, center line and square position. onDraw then builds the
 * wave path, draws both shapes and calls advance, which shifts the wave, slides the square and
 * posts another invalidate, so drawing repeats every frame. Wave sizes come from the display width
 * rather than the view's own width.
 */
package org.normebex.ui.nearby

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme

class NearByWaveView : View {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleArr: Int) : super(context, attrs, defStyleArr)

    private var waveCenterY//模拟的三角函数中心位置
            = 0f
    private var waveWidth//一周期波形的宽度
            = 0
    private var waveOffset//波形移动偏移量
            = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var waveAmplitude = 90f//波形幅度
    private var viewWidth = AndroidUtilities.displayMetrics.widthPixels

    private val bounds = RectF()
    private var boundsSize = AndroidUtilities.dp(380f)
    private var boundsMaxX = AndroidUtilities.dp(275f)
    private var boundsMinX = AndroidUtilities.dp(265f)
    private var cornerRadius = AndroidUtilities.dp(50f).toFloat()
    private var moveDirection = -1

    /**
     * Five quadratic segments of half a period each run from -3 to 2 half-widths, shifted by
     * waveOffset. With a 1080 px display the half-width is 810, so x runs from -2430 + offset to
     * 1620 + offset.
     */
    private fun buildWavePath(): Path {
        //quadTo()绘制的虽然不是正弦函数，但是近似。
        val halfWaveWidth = waveWidth / 2f
        val wavePath = Path()
        wavePath.moveTo(-3 * halfWaveWidth, waveCenterY)//移到到绘制起点
        //从-3*halfWaveWidth绘制到2*halfWaveWidth，每段半个周期
        var i = -3
        while (i < 2) {
            wavePath.quadTo(
                halfWaveWidth / 2 + i * halfWaveWidth + waveOffset,
                controlY(i).toFloat(),
                halfWaveWidth + i * halfWaveWidth + waveOffset,
                waveCenterY
            )
            i++
        }
        //封闭四周，因为是从左向右绘制，所以是右-下-左围起来再close
        wavePath.lineTo(width.toFloat(), height.toFloat())
        wavePath.lineTo(0f, height.toFloat())
        wavePath.close()
        return wavePath
    }

    //控制点Y值绘制的原理是，基于i=0点的y值：
    //i为奇数，控制点在基准线y值往上waveAmplitude幅度的位置
    //i为偶数，控制点在基准线y值往下waveAmplitude幅度的位置
    private fun controlY(index: Int): Int {
        // Kotlin's % keeps the sign, so -3 % 2 is -1, and negative odd indices still take the
        // upper control point.
        return if (index % 2 == 0) (waveCenterY + waveAmplitude).toInt() else (waveCenterY - waveAmplitude).toInt()
    }


    private fun advance() {
        waveOffset += 3f//移动波形
        // Wrapping after one full period does not show, because the wave pattern repeats every
        // waveWidth.
        if (waveOffset > waveWidth) waveOffset = 0f
        bounds.offset(moveDirection.toFloat(), 0f)

        // The square moves one pixel per frame and bounces between limits. Starting at boundsMaxX,
        // it moves left until it passes below boundsMinX, then moves right until it passes above
        // boundsMaxX.
        if (bounds.left > boundsMaxX || bounds.left < boundsMinX) {
            moveDirection = -moveDirection
        }

        postInvalidate()
    }


    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(135f, (viewWidth / 2f), (viewWidth / 2f))
        canvas.drawPath(buildWavePath(), paint)
        canvas.restore()

        canvas.save()
        canvas.rotate(45f, (bounds.left + bounds.width() / 2), (bounds.top + bounds.height() / 2))
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
        canvas.restore()
        advance()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //填充显示
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec))

        paint.color = Theme.getColor("key_nearbyWaveDefault")
        paint.style = Paint.Style.FILL
        //波形绘制辅助参数
        waveWidth = (viewWidth * 1.5).toInt()
        waveCenterY = viewWidth / 2f

        // Every measure pass puts the square back at boundsMaxX, with its lower edge at the
        // display height.
        bounds.left = boundsMaxX.toFloat()
        bounds.bottom = AndroidUtilities.displaySize.y.toFloat()
        bounds.top  = (bounds.bottom - boundsSize.toFloat())
        bounds.right = (bounds.left + boundsSize)
    }

}

/*
 * Draws the points of chartData as a line chart, shades the area between the line and the top
 * edge, and draws a dashed horizontal line at startPrice. setData stores the model, recomputes the
 * x and y ranges from chartData, colours the three paints and calls invalidate so onDraw runs.
 * onDraw maps x to the full width and y to the height minus top and bottom padding. BigDecimal
 * rounds the ranges and scales to two decimals. When the y range is below 1, the range and every y
 * offset are multiplied by 100, so small price swings still get a scale with two significant
 * decimals.
 */
package org.normebex.ui.wallet.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import java.math.BigDecimal
import java.math.RoundingMode
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.walletactivities.DigitalWalletActivity

class ChartView : View {
    private var chartSet : WalletModel.ChartModel = WalletModel.ChartModel()
    private var chartData : WalletModel.ChartModel.ChartSeries = WalletModel.ChartModel.ChartSeries()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Pixels per x or y unit, set in onDraw. They keep their last value, initially 0.0, when a
     * range is zero.
     */
    private var scaleX: Double = 0.0
    private var scaleY: Double = 0.0
    private var padding = AndroidUtilities.dp(1f)
    /**
     * Computed once from the default ChartSeries at construction, then replaced in setData.
     */
    private var yRange:Double = (chartData.y_max - chartData.y_min)
    private var xRange:Double = (chartData.x_max.toDouble() - chartData.x_min)
    private var lineColor = Theme.getColor("key_walletFocusItemQuotationRed")
    private var strokeWidth = AndroidUtilities.dp(0.5f).toFloat()
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setLineColor(color: Int){
        this.lineColor = color
    }
    fun setData(data: WalletModel.ChartModel) {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        chartSet = data
        yRange = (chartData.y_max - chartData.y_min)
        xRange = (chartData.x_max.toDouble() - chartData.x_min)
        // BigDecimal(double) takes the exact binary value, and HALF_UP then rounds it to two
        // decimals.
        xRange = BigDecimal(xRange).setScale(2, RoundingMode.HALF_UP).toDouble()
        // Example: a y range of 0.5 gives 50.00, and a range of 12.345 gives 12.35 unscaled.
        val bigInterval = BigDecimal(yRange).multiply(BigDecimal(if (yRange < 1) 100 else 1)).setScale(2, RoundingMode.HALF_UP).toDouble()
        roundedYRange = bigInterval

        linePaint.setColor(lineColor)
        linePaint.setStrokeCap(Paint.Cap.ROUND)
        linePaint.setStrokeWidth(strokeWidth)
        bgPaint.setColor(DigitalWalletActivity.WalletResources(context).getFocusItemBgColor())
        bgPaint.setStrokeCap(Paint.Cap.ROUND)
        bgPaint.setStrokeWidth(strokeWidth)
        paint.setColor(lineColor)
        paint.setStrokeCap(Paint.Cap.ROUND)
        paint.setStrokeWidth(strokeWidth)
        // Equal on and off lengths of 2 dp make an even dash for the startPrice line.
        val dashPattern = floatArrayOf(AndroidUtilities.dp(2f).toFloat(), AndroidUtilities.dp(2f).toFloat()) // 实线长度, 空隙长度
        paint.setPathEffect(DashPathEffect(dashPattern, 0f))
        invalidate()
    }

    private var roundedYRange:Double = (chartData.y_max - chartData.y_min)
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (chartData.data.isEmpty()) return
        val path = Path()
        val firstPoint = chartData.data[0]
        if (xRange != 0.0 && roundedYRange != 0.0) {
            // Example: a width of 300 and an xRange of 60 give scaleX 5.00, so a point 10 units
            // past x_min lands at x = 50.
            scaleX = BigDecimal(width).divide(BigDecimal(xRange), 2, RoundingMode.HALF_UP).toDouble()
            // Example: with roundedYRange 50.00 and 100 px between the paddings, scaleY is 2.00. A
            // y offset of 0.25 becomes 25 after the ×100 step, then 50 px, so it is drawn at
            // height − padding − 50.
            scaleY = BigDecimal(height - padding * 2).divide(BigDecimal(roundedYRange), 2, RoundingMode.HALF_UP).toDouble()
        }
        var prevX = BigDecimal(firstPoint.x - chartData.x_min).multiply(BigDecimal(scaleX)).toFloat()
        // Without a usable range every point sits on the top padding line
        var prevY = if (xRange != 0.0 && roundedYRange != 0.0) {
            // The y axis is inverted: y_min sits at the bottom padding and larger values rise
            // toward the top.
            height - padding - BigDecimal(firstPoint.y - chartData.y_min).multiply(BigDecimal(if (yRange < 1) 100 else 1)).multiply(BigDecimal(scaleY)).toFloat()
        } else {
            padding.toFloat()
        }

        path.moveTo(prevX, prevY)
        var currentX : Float
        var currentY : Float
        // With a single point this range is empty and only the start point is placed.
        for (i in 1..chartData.data.size - 1) {
            val point = chartData.data[i]
            currentX = BigDecimal(point.x - chartData.x_min).multiply(BigDecimal(scaleX)).toFloat()
            currentY = if (xRange != 0.0 && roundedYRange != 0.0) {
                height - padding - BigDecimal(point.y - chartData.y_min).multiply(BigDecimal(if (yRange < 1) 100 else 1)).multiply(BigDecimal(scaleY)).toFloat()
            } else {
                padding.toFloat()
            }
            if (i==1) {
                // Half the stroke width is added to y, so the segment sits just below the path
                // edge that bounds the shaded fill.
                canvas.drawLine(prevX, prevY + (strokeWidth/2f), currentX, currentY + (strokeWidth/2f), linePaint)
            } else {
                canvas.drawLine(prevX, prevY + (strokeWidth/2f), currentX, currentY + (strokeWidth/2f), linePaint)
            }
            // The same points are collected into path, which later bounds the fill area.
            path.lineTo(currentX, currentY)
            prevX = currentX
            prevY = currentY
        }


        val bodyPath = Path()
        bodyPath.addPath(path)
        // From the last point the path goes to the top-right corner, then to the top-left corner,
        // and close returns it to the first point. The fill therefore covers the area above the
        // line.
        bodyPath.lineTo(width.toFloat(), 0f)
        bodyPath.lineTo(0f, 0f)
        bodyPath.close()
        canvas.drawPath(bodyPath, bgPaint)

        // Measured down from the top: padding + (y_max − startPrice)·k·scaleY. When (height −
        // 2·padding) equals the scaled y range, this matches the bottom-based mapping used for the
        // points.
        val lineY = BigDecimal(chartData.y_max - chartData.startPrice).multiply(BigDecimal(if (yRange < 1) 100 else 1)).multiply(BigDecimal(scaleY)).toFloat() + padding
        canvas.drawLine(0f, lineY, width.toFloat(), lineY, paint)

    }
}

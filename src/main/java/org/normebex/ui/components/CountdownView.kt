/*
 * Draws a circular countdown: a ring that empties as time runs out, with the seconds left centred
 * inside and each change of number sliding the old one down and the new one in from above. start
 * sets the time, callback and running flag. After that, every onDraw runs drawFrame, which
 * subtracts the real time since the last frame, redraws, and posts another invalidate 5 ms later,
 * so frames keep coming. onMeasure sizes the stroke, arc box and text from the smaller side.
 */
package org.normebex.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import org.normebex.messenger.AndroidUtilities
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

class CountdownView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Built on first use; the circleColor setter writes into it, so later colour changes reach the
     * paint.
     */
    private val circlePaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = circleColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }
    private val textPaint: TextPaint by lazy {
        TextPaint().apply {
            isAntiAlias = true
            color = textColor
        }
    }
    private val strokeWidth = AndroidUtilities.dpf(1f)
    private val arcRect = RectF()
    private val textBounds = Rect()
    private var circleColor: Int = Color.WHITE
        set(value) {
            field = value
            circlePaint.color = field
        }
    private var textColor: Int = Color.WHITE
        set(value) {
            field = value
            textPaint.color = field
        }
    private var textSize: Float = 0f
        set(value) {
            field = value
            textPaint.textSize = field
        }
    private var secondsLeft: Long = 0
    /**
     * Counts down by the real time between frames rather than by a timer, so slow frames never
     * skew the total.
     */
    private var remainingMillis: Long = 0
    /**
     * Degrees of arc per millisecond left, so the ring starts full: 10 s gives 0.036, and 5000 ms
     * left sweeps 180 degrees.
     */
    private var sweepFactor = 0f
    private var lastTickTime: Long = 0
    private var running: Boolean = false
    private var onEnd: () -> Unit = {}
    // 0..1 progress of the slide between the previous and the current number
    private var textAnimProgress = 1f
    private var currentText = ""
    private var previousText = ""


    /**
     * Stops the countdown and drops the callback so it cannot fire; the last number stays drawn
     * until start sets everything again.
     */
    fun reset() {
        onEnd = {}
        secondsLeft = 0
        running = false
    }

    fun start(seconds: Long, onEnd: () -> Unit) {
        this.secondsLeft = seconds
        this.onEnd = onEnd
        remainingMillis = 1000L * secondsLeft
        sweepFactor = 360f / remainingMillis
        running = true
        currentText = secondsLeft.toString()
        // elapsedRealtime is monotonic, so wall-clock changes do not disturb the countdown.
        lastTickTime = SystemClock.elapsedRealtime()
        invalidate()
    }

    private fun drawFrame(canvas: Canvas) {
        if (running) {
            val now = SystemClock.elapsedRealtime()
            remainingMillis -= now - lastTickTime
            lastTickTime = now

            // Starts at the top (-90) and sweeps counterclockwise through a negative angle, so the
            // ring shrinks as remainingMillis drops.
            canvas.drawArc(
                arcRect, -90f, -sweepFactor * remainingMillis, false, circlePaint
            )

            // Rounds to the nearest second, so the number changes at half-second marks: 1600 ms
            // shows 2, 1400 ms shows 1, and under 500 ms shows 0, which ends the countdown below.
            val nextSeconds =
                round(remainingMillis / 1000f).toLong()
            if (nextSeconds != secondsLeft) {
                textAnimProgress = 0f
                previousText = secondsLeft.toString()
                secondsLeft = nextSeconds
                currentText = nextSeconds.toString()
            }
            // Steps 0.1 per frame, so the slide spans about ten frames whatever the frame rate.
            if (textAnimProgress < 1f) {
                textAnimProgress += 0.1f
                if (textAnimProgress > 1f) textAnimProgress = 1f
            }


        }
        if (textAnimProgress < 1f && running){
            // old number slides down and fades out
            canvas.save()
            canvas.translate(0f, textSize * textAnimProgress)
            textPaint.alpha = ((1f - textAnimProgress) * 255).toInt()
            textPaint.getTextBounds(previousText,0, previousText.length,textBounds)
            val textWidth = textBounds.right
            // Puts the baseline where the text bounds centre on measuredWidth/2: top is negative
            // above the baseline, so with W 100, top -40 and bottom 0 the baseline is 70 and the
            // text spans 30..70.
            var yOffset =  ((measuredWidth - textBounds.bottom) - textBounds.top) / 2f
            var xOffset = (measuredWidth - textWidth) / 2f
            canvas.drawText(previousText,0, previousText.length, xOffset,yOffset,textPaint)
            canvas.restore()


            // new number slides in from above and fades in
            canvas.save()
            // Starts one text size above its rest position and reaches it as progress hits 1.
            canvas.translate(0f, textSize * (textAnimProgress - 1f))
            textPaint.alpha = (255 * textAnimProgress).toInt()
            textPaint.getTextBounds(currentText,0, currentText.length,textBounds)
            xOffset = (measuredWidth - textBounds.right) / 2f
            yOffset = ((measuredWidth - textBounds.bottom) - textBounds.top) / 2f
            canvas.drawText(currentText,0, currentText.length,xOffset,yOffset,textPaint)
            canvas.restore()


        }else {
            textPaint.getTextBounds(currentText,0, currentText.length,textBounds)
            val textWidth = textBounds.right
            textPaint.alpha = 255
            val xOffset = (measuredWidth - textWidth) / 2f
            val yOffset = ((measuredWidth - textBounds.bottom) - textBounds.top) / 2f
            canvas.drawText(currentText, 0, currentText.length, xOffset, yOffset, textPaint)


        }
        // running is cleared before invoking, so the callback fires only once even though frames
        // keep coming.
        if (secondsLeft <= 0 && running) {
            running = false
            onEnd.invoke()
        }
        postDelayed({
            invalidate()
        },5)
    }

    override fun onDraw(canvas: Canvas) {
        drawFrame(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = min(measuredWidth, measuredHeight).toFloat()
        // The ring is a tenth of the smaller side but never thinner than 1 dp; a 100 px side gives
        // 10 px and 55 px text.
        val strokeWidth = max(0.1f * size, strokeWidth)
        circlePaint.strokeWidth = strokeWidth
        val halfStroke = strokeWidth / 2f
        // Insets by half the stroke so the stroked ring stays inside the padded view; with 10 px
        // stroke the box starts 5 px in.
        arcRect.set(
            paddingStart + halfStroke,
            paddingTop + halfStroke,
            measuredWidth - halfStroke - paddingEnd,
            measuredHeight - halfStroke - paddingBottom
        )

        textSize = size * .55f
    }
}

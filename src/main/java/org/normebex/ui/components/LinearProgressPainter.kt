/*
 * Paints a horizontal progress bar onto a host view's canvas and drives its own animation. The
 * host sets bounds and track colour, calls animateTo with a fraction from 0 to 1, and calls draw
 * from its own drawing. Each draw paints the track, then the fill, then advances the animation and
 * posts an invalidate of the bar's area, so the next frame follows. Rises ease over 300 ms, drops
 * jump at once, and a full bar fades its fill out.
 */
package org.normebex.ui.components

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import org.normebex.messenger.AndroidUtilities

class LinearProgressPainter(private val view: View) {
    private var lastFrameTime = 0L
    private var fromProgress = 0f
    private var animStartTime = 0L
    private var progress = 0f
    /**
     * -1 means no progress was ever set; draw then paints only the track.
     */
    private var targetProgress = -1f
    private val bounds = RectF()
    private var alpha = 1f
    private val trackPaint = Paint()
    private val fillPaint = Paint()

    private fun invalidateBounds(){
        view.postInvalidate(
            bounds.left.toInt() - AndroidUtilities.dp(2f),
            bounds.top.toInt() - AndroidUtilities.dp(2f),
            bounds.right.toInt() + AndroidUtilities.dp(2f)*2,
            bounds.bottom.toInt() + AndroidUtilities.dp(2f)*2
        )
    }
    private fun updateAnimation(animated: Boolean){
        val currentTime = System.currentTimeMillis()
        // Milliseconds since the previous frame, 0 on the very first one.
        val dt = if (lastFrameTime == 0L) 0L else currentTime - lastFrameTime
        lastFrameTime = currentTime
        if (animated){
            if (progress!=1f){
                if (targetProgress - fromProgress > 0){
                    // Accumulates elapsed animation time; at 300 ms progress snaps to the target.
                    // From 0.2 to 0.6, at 150 ms progress is 0.2 + 0.4 × the interpolated 0.5.
                    animStartTime += dt
                    if (animStartTime >= 300){
                        progress = targetProgress
                        fromProgress = targetProgress
                        animStartTime = 0
                    }else{
                        progress = fromProgress +
                                (targetProgress - fromProgress) *
                                AndroidUtilities.interpolator.getInterpolation(
                                    (animStartTime / 300f)
                                )
                    }
                }
                invalidateBounds()
            }
            // once full, fade the fill out
            if (progress >= 1f){
                if (alpha != 0f){
                    // Alpha falls by 1 per 200 ms, so a full fill fades away in about 200 ms of
                    // frames.
                    alpha -= dt/200f
                    if (alpha < 0f) alpha = 0f
                    invalidateBounds()
                }
            }

        }
    }
    fun draw(canvas: Canvas){
            canvas.drawRect(
                bounds.left,
                bounds.top + AndroidUtilities.dp(.5f),
                bounds.right,
                bounds.bottom - AndroidUtilities.dp(.5f),
                trackPaint
            )
            if (targetProgress != -1f){
                fillPaint.alpha = (alpha * 255).toInt()
                canvas.drawRect(
                    bounds.left,bounds.top + .3f,
                    bounds.left + (bounds.right - bounds.left) * progress,
                    bounds.bottom - .3f,
                    fillPaint
                )
                updateAnimation(true)
            }
    }
    fun setTrackColor(color: Int){
        trackPaint.isAntiAlias = true
        trackPaint.color = color
    }
    fun animateTo(newProgress: Float){
        // A lower value is applied at once and the fill is made opaque again; fromProgress then
        // equals the target, so nothing animates.
        if (progress > newProgress){
            progress = newProgress
            alpha = 1f
        }
        fromProgress = progress
        targetProgress = newProgress
        animStartTime = 0
        invalidateBounds()
    }

    fun setBounds(x: Int, y: Int, width: Int,height: Int){
        // The four values go to RectF.set as left, top, right, bottom.
        bounds.set(x.toFloat(),y.toFloat(),width.toFloat(),height.toFloat())
        fillPaint.color = Color.parseColor("#83D679")
    }
}

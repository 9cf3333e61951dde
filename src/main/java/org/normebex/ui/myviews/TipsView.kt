/*
 * Draws a short tooltip: a dark rounded bubble with a small downward arrow and white text, placed
 * above an anchor view and faded in and out. showAt stores the anchor, sets the text and restarts
 * the alpha animation, which makes the view visible when it starts and invisible when it ends.
 * updatePosition, called from onMeasure and showText, translates the view so its bottom meets the
 * anchor's top edge, clamped to the parent, and works out where the arrow is drawn. The anchor is
 * consumed after one positioning pass.
 */
package org.normebex.ui.myviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import org.normebex.messenger.AndroidUtilities

class TipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    /**
     * Height of the strip kept free below the bubble for the arrow; the bubble's bounds stop this
     * far above the bottom.
     */
    private val arrowHeight = AndroidUtilities.dpFloat(6f)
    /**
     * Side inset of the bubble within the view, also used as the top text padding.
     */
    private val bubbleInset = AndroidUtilities.dpRounded(7f)
    private val horizontalPadding = AndroidUtilities.dpRounded(14f)

    /**
     * Downward-pointing triangle 8dp wide and 4dp tall, drawn with its top-left corner at the
     * current canvas origin.
     */
    private val arrowPath = Path().apply {
        moveTo(0f, 0f)
        lineTo(AndroidUtilities.dpFloat(4f), AndroidUtilities.dpFloat(4f))
        lineTo(AndroidUtilities.dpFloat(8f), 0f)
        close()
    }

    private val arrowPaint = Paint().apply {
        // Same colour as the bubble's colour filter, so arrow and bubble read as one shape.
        color = (0xFF1C1C1C).toInt()
    }

    /**
     * Left edge of the arrow in view coordinates, set by updatePosition and read by draw.
     */
    private var arrowOffset = 0f

    init {
        setTextColor(0xFFFFFFFF.toInt())
        gravity = android.view.Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        // Bottom padding reuses the 14dp horizontal value, twice the 7dp top, keeping the text
        // clear of the 6dp arrow strip below the bubble.
        setPadding(
            horizontalPadding,
            bubbleInset, horizontalPadding, horizontalPadding
        )
        // Stays hidden until the animator's start listener shows it.
        visibility = INVISIBLE
    }

    /* ---------------- bubble drawable ---------------- */
    private  val bubble: Lazy<ShapeDrawable> = lazy {
        // Eight equal values give all four corners the same 7dp radius in x and y.
        val radii = FloatArray(8) { AndroidUtilities.dpFloat(7f) }
        ShapeDrawable(RoundRectShape(radii, null, null)).apply {
            // SRC_IN tints the whole shape with the bubble colour, whatever the drawable's own
            // paint colour.
            colorFilter = PorterDuffColorFilter(0xFF1C1C1C.toInt(), PorterDuff.Mode.SRC_IN)
        }
    }

    private val backgroundDrawable get() = bubble.value

    private val location = IntArray(2)
    private var anchor: View? = null
    /**
     * Screen point the arrow should aim at; it is public, so it can be read from outside.
     */
    val anchorPoint = PointF()


    fun showAt(view: View?, msg: CharSequence) {
        anchor = view
        setText(msg)
        // Restarting runs the fade again from zero, even if a previous tip is still showing.
        restartAnimation()
    }
    fun isShowing(): Boolean = visibility == VISIBLE
    fun showText(text: String) {
        // Repositions only if an anchor from showAt is still pending; otherwise just the text
        // changes.
        updatePosition()
        setText(text)
    }

    private fun updatePosition() {
        // Without a View parent there are no bounds to clamp against, so positioning is skipped.
        val parent = parent as View? ?: return

        anchor?.let { anchorView ->
            anchorView.getLocationOnScreen(location)
            val x0 = location[0]
            val y0 = location[1]
            // Horizontal centre of the anchor in screen coordinates.
            val centerX = x0 + anchorView.measuredWidth / 2
            val anchorCenterY = y0 + anchorView.measuredHeight / 1 / 2
            parent.getLocationOnScreen(location)
            val pX = location[0]
            val pY = location[1]

            // Clamps the anchor centre to the parent's horizontal extent; for example, a parent at
            // x 0..1080 and a centre at 1200 give 1080.
            anchorPoint.x = when {
                centerX < pX -> pX.toFloat()
                centerX > pX + parent.measuredWidth -> (pX + parent.measuredWidth).toFloat()
                else -> centerX.toFloat()
            }
            // Target y is the anchor's top edge, limited to the parent's bottom.
            anchorPoint.y = when {
                y0 > pY + parent.measuredHeight -> (pY + parent.measuredHeight).toFloat()
                y0 < pY -> y0.toFloat()
                else -> y0.toFloat()
            }


            anchorPoint.x = when {
                centerX < pX -> pX.toFloat()
                centerX > pX + parent.measuredWidth -> (pX + parent.measuredWidth).toFloat()
                else -> centerX.toFloat()
            }

            // Translate so tip aligns with anchor
            getLocationOnScreen(location)
            var tX = 0f
            var tY = 0f
            var left = location[0]
            var top = location[1]

            // Move horizontally so arrow tip matches anchor
            val leftT = left + (anchorPoint.x - left - measuredWidth / 2f)
            // Centres the view on anchorPoint.x but keeps it inside the parent's left and right
            // edges. tX is relative to the current on-screen position, so it is added to the
            // existing translation.
            tX = when {
                leftT < pX -> (pX - left).toFloat()
                leftT + measuredWidth > pX + parent.measuredWidth -> ((pX + parent.measuredWidth) - (left + measuredWidth)).toFloat()
                else -> anchorPoint.x - left - measuredWidth / 2f
            }

            // Move vertically so arrow tip matches anchor
            val topT = top + (anchorPoint.y - top - measuredHeight)
            // Puts the view's bottom on anchorPoint.y so the tip sits above the anchor; the first
            // case pins its top to the parent's top if it would otherwise rise above it.
            tY = when {
                topT < pY -> (pY - top).toFloat()
                topT > pY + parent.measuredHeight -> ((pY + parent.measuredHeight) - top).toFloat()
                else -> anchorPoint.y - top - measuredHeight
            }

            translationX += tX
            translationY += tY
            // Reads the position again after translating, so the arrow offset uses the final left
            // edge.
            getLocationOnScreen(location)
            // Puts the arrow's left edge 4dp left of the anchor so the 8dp triangle's tip lands on
            // it, clamped between 0 and the width minus 22dp. For example, a view at x 100 with
            // the anchor at 300 and dp(4) = 8 gives 192.
            arrowOffset = anchorPoint.x - location[0] - AndroidUtilities.dp(4f)
            if (arrowOffset < 0) arrowOffset = 0f
            else if (arrowOffset > measuredWidth - AndroidUtilities.dpFloat(22f)) arrowOffset = measuredWidth - AndroidUtilities.dpFloat(22f)
            // Clearing the anchor makes later measure passes leave the position alone until showAt
            // sets a new one.
            anchor = null
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The bubble spans the view minus the side insets and the bottom arrow strip.
        backgroundDrawable.setBounds(
            bubbleInset,
            0,
            measuredWidth - bubbleInset,
            measuredHeight - arrowHeight.toInt()
        )

        updatePosition()
    }
    override fun draw(canvas: Canvas) {
        // bubble
        backgroundDrawable.draw(canvas)

        // arrow
        canvas.save()
        // Moves the origin to the arrow's x and 6dp above the bottom, into the strip the bubble
        // bounds leave free.
        canvas.translate(arrowOffset, measuredHeight - AndroidUtilities.dpFloat(6f))
        canvas.drawPath(arrowPath, arrowPaint)
        canvas.restore()

        // The text is drawn last, so it appears over the bubble and arrow.
        super.draw(canvas)
    }




    private val animator = AnimatorSet().apply {
        // Thirteen keyframes over 3.4 s give 12 steps of about 283 ms: fade in during the first
        // step, hold fully opaque, then fade out during the last step.
        playTogether(
            ObjectAnimator.ofFloat(
                this@TipsView, "alpha",
                0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f
            )
        )
        duration = 3_400L
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Hides the view when the fade finishes, including when restartAnimation ends it
                // early.
                visibility = INVISIBLE
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                visibility = VISIBLE
            }
        })
    }

    private fun restartAnimation() {
        // end() fires the end listener, which hides the view, before start() shows it again.
        if (animator.isRunning) animator.end()
        animator.start()
    }



}

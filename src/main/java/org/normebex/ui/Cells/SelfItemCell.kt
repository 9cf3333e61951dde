/*
 * Draws a fixed-height settings row with an icon, a title, an end-aligned subtitle, a right arrow
 * and a hidden dot badge. The background's corner rounding follows the row's place in a group.
 * Construction adds the children and applies corners for the constructor's position. The setters
 * return the cell so calls can be chained, and reset restores the empty default so a recycled cell
 * carries no old content.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.myviews.DotCounterView
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * position may be null, which applyCorners treats like ALL.
 */
class SelfItemCell(context: Context, val position: Position?) : FrameLayout(context)  {

    enum class Position {TOP, MIDDLE, BOTTOM, ALL }

    private val iconView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    private val titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            setTextColor(Theme.getColor("key_global_general_text_color"))
            setSingleLine()
    }

    private val subtitleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTextColor(Color.parseColor("#BBBBBB"))
            setSingleLine()
    }

    private val arrowView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.icon_arrow_right)
    }

    private val badgeView = DotCounterView(context).apply {
            visibility = GONE
    }

    private val dividerView = View(context).apply {
            setBackgroundColor(Theme.getColor("divider_global"))
    }

    /**
     * TOP gives the 16 dp radius only to the first two corner arguments, BOTTOM only to the last
     * two, MIDDLE to none, and ALL or null to all four. For example, a three-row group uses TOP,
     * MIDDLE, BOTTOM.
     */
    fun applyCorners(position: Position?) {
        val backgroundColor = Theme.getColor("windowBackgroundWhite")
        val radius = AndroidUtilities.dpf(16f)
        when (position) {
            Position.TOP -> AndroidUtilities.setRoundedBackground(this, radius, radius, 0f, 0f, backgroundColor)
            Position.MIDDLE -> AndroidUtilities.setRoundedBackground(this, 0f, 0f, 0f, 0f, backgroundColor)
            Position.BOTTOM -> AndroidUtilities.setRoundedBackground(this, 0f, 0f, radius, radius, backgroundColor)
            Position.ALL, null -> AndroidUtilities.setRoundedBackground(this, radius, radius, radius, radius, backgroundColor)
        }
    }

    /**
     * Shows the arrow and hides the badge again, matching the state after construction, and
     * returns this for chaining.
     */
    fun reset(): SelfItemCell {
        iconView.setImageDrawable(null)
        titleView.text = ""
        subtitleView.text = ""
        badgeView.visibility = GONE
        arrowView.visibility = VISIBLE
        return this
    }

    fun setIconResource(resId: Int): SelfItemCell {
        iconView.setImageResource(resId)
        return this
    }

    fun setIconDrawable(drawable: Drawable): SelfItemCell {
        iconView.setImageDrawable(drawable)
        return this
    }

    fun setTitle(text: CharSequence): SelfItemCell {
        titleView.text = text
        return this
    }

    fun setSubtitle(text: CharSequence): SelfItemCell {
        subtitleView.text = text
        return this
    }

    fun setArrowVisible(visible: Boolean): SelfItemCell {
        arrowView.visibility = if (visible) VISIBLE else GONE
        return this
    }

    fun setBadgeVisible(visible: Boolean): SelfItemCell {
        badgeView.visibility = if (visible) VISIBLE else GONE
        return this
    }

    /**
     * Children are still measured by super, but the cell always reports a height of 56 dp whatever
     * its content or the parent's spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, AndroidUtilities.dp(56f))
    }

    /**
     * This block is placed after all property initializers because Kotlin runs them in textual
     * order, and it needs every child view built.
     */
    init {
        // The 29 dp icon sits at the 18 dp start padding set below.
        addView(iconView, LayoutHelper.createFrame(29, 29, Gravity.START or Gravity.CENTER_VERTICAL))
        // A 54 dp start margin begins the title past the 29 dp icon.
        addView(
            titleView,
            LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                -2f,
                Gravity.START or Gravity.CENTER_VERTICAL,
                54f, 0f, 20f, 0f
            )
        )
        // Its 36 dp end margin leaves room for the 16 dp arrow and the arrow's 16 dp end margin.
        addView(
            subtitleView,
            LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                -2f,
                Gravity.END or Gravity.CENTER_VERTICAL,
                56f, 0f, 36f, 0f
            )
        )
        addView(
            arrowView,
            LayoutHelper.createFrame(16f, 16f, Gravity.END or Gravity.CENTER_VERTICAL, 0f, 0f, 16f, 0f)
        )
        // A 4 dp dot near the top end, 20 dp down and 16 dp in from the edge, in the arrow's
        // column.
        addView(
            badgeView,
            LayoutHelper.createFrame(
                4, 4f,
                Gravity.END,
                0f, 20f, 16f, 0f
            )
        )

        setPadding(AndroidUtilities.dp(18f), 0, 0, 0)

        applyCorners(position)
    }

}

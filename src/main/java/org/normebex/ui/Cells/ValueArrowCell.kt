/*
 * Shows a row with an optional title at the start and, filling the rest, an ellipsized value
 * followed by a small arrow, plus an inset bottom divider. The views nest as a horizontal
 * container holding the title and a weighted right-hand container that holds the value and the
 * arrow. Setters return the cell for chaining. applyCorners takes the background color from the
 * caller and rounds corners by the row's position in a group.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

class ValueArrowCell(context: Context) : FrameLayout(context) {

    private val container = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    private val titleView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(Theme.getColor("key_global_general_text_color"))
    }

    private val rightContainer = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
    }

    /**
     * Public so callers can restyle the value directly. It is also the click target of
     * setOnValueClickListener.
     */
    val valueView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        setTextColor(Theme.getColor("key_personalinfo_hint_color"))
    }

    private val arrowView = ImageView(context).apply {
        setImageResource(R.drawable.icon_arrow_right)
    }

    private val dividerView = View(context).apply {
        setBackgroundColor(Theme.getColor("divider_global"))
    }

    enum class Position {TOP, MIDDLE, BOTTOM, ALL }

    /**
     * Only taps on the value text run the action. Taps elsewhere in the row are not routed here.
     */
    fun setOnValueClickListener(action: () -> Unit): ValueArrowCell {
        valueView.setOnClickListener { action.invoke() }
        return this
    }

    /**
     * TOP gives the 16 dp radius to the first two corner arguments, BOTTOM to the last two, MIDDLE
     * to none, and ALL or null to all four.
     */
    fun applyCorners(position: Position?, backgroundColor: Int) {
        val radius = AndroidUtilities.dpf(16f)
        when (position) {
            Position.TOP -> AndroidUtilities.setRoundedBackground(this, radius, radius, 0f, 0f, backgroundColor)
            Position.MIDDLE -> AndroidUtilities.setRoundedBackground(this, 0f, 0f, 0f, 0f, backgroundColor)
            Position.BOTTOM -> AndroidUtilities.setRoundedBackground(this, 0f, 0f, radius, radius, backgroundColor)
            Position.ALL, null -> AndroidUtilities.setRoundedBackground(this, radius, radius, radius, radius, backgroundColor)
        }
    }

    init {
        // Zero width with weight 1 lets the value shrink and ellipsize while the 12 dp arrow keeps
        // its size.
        rightContainer.addView(
            valueView,
            LayoutHelper.createLinear(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        )
        rightContainer.addView(
            arrowView,
            LayoutHelper.createLinear(12, 12, 8f, 0f, 0f, 0f)
        )

        container.addView(
            titleView,
            LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 0f, 8f, 0f)
        )
        // The right container takes the width left after the title and its 8 dp end margin,
        // running to the end padding.
        container.addView(
            rightContainer,
            LayoutHelper.createLinear(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        )

        addView(
            container,
            LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Inset 16 dp from the start to line up with the container's padding.
        addView(
            dividerView,
            LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT, 0.5f,
                Gravity.BOTTOM, 16f, 0f, 0f, 0f
            )
        )

        container.setPadding(
            AndroidUtilities.dp(16f),
            0,
            AndroidUtilities.dp(16f),
            0
        )
    }

    /**
     * Hides the title for null or empty text, so the value column then begins at the start
     * padding.
     */
    fun setTitle(title: CharSequence?): ValueArrowCell {
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) GONE else VISIBLE
        return this
    }

    fun setValue(value: CharSequence?): ValueArrowCell {
        valueView.text = value
        return this
    }

    /**
     * keepSpace hides the arrow with INVISIBLE, so its 12 dp plus its 8 dp margin stay reserved
     * and values line up with rows that show an arrow. Otherwise GONE frees that width.
     */
    @JvmOverloads
    fun setArrowVisible(visible: Boolean, keepSpace: Boolean = false): ValueArrowCell {
        arrowView.visibility = when {
            visible -> VISIBLE
            keepSpace -> INVISIBLE
            else -> GONE
        }
        return this
    }

    fun setDividerVisible(visible: Boolean) {
        dividerView.visibility = if (visible) VISIBLE else GONE
        invalidate()
    }
}

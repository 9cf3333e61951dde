/*
 * Lays out a single bottom-aligned row that pairs a start-aligned label with an end-aligned value,
 * both in the same small theme-colored text. It gives itself full-width, 96 dp-tall layout params,
 * and the label text is set after construction through setLabel.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper

class LabelValueRow @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val labelView: TextView
    private val valueView: TextView
    public  var state = 0

    init {
        labelView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(Theme.getColor("key_dayb2b2b2_night979799"))
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }

        valueView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(Theme.getColor("key_dayb2b2b2_night979799"))
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }

        orientation = HORIZONTAL
        // Bottom gravity plus the 10 dp bottom padding places both texts near the lower edge of
        // the 96 dp row.
        gravity = Gravity.BOTTOM
        setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), AndroidUtilities.dp(10f))

        // Zero width with weight 1 lets the label take whatever width the wrapped value leaves,
        // which pushes the value to the end.
        addView(labelView, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        addView(valueView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            AndroidUtilities.dp(96f)
        )
    }

    fun setLabel(text: String) {
        labelView.text = text
    }
}

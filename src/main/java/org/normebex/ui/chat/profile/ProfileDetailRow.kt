/*
 * Lays out one horizontal profile line: an icon, a title, a flexible gap, a value and a right
 * arrow, centred vertically with 16dp side padding and at least 44dp height. Views are built and
 * styled once in init; bind only swaps the icon, title and value.
 */
package org.normebex.ui.chat.profile

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper

import x260ky.m720gs.a2m0t.wz00h.R

class ProfileDetailRow(context: Context) : LinearLayout(context) {
    private val iconView = ImageView(context)
    private val titleView = TextView(context)
    private val valueView = TextView(context)
    private val arrowView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
        minimumHeight = AndroidUtilities.dp(44f)

        titleView.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            setTextColor(Theme.getColor("key_profile_sub_text"))
        }
        valueView.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTextColor(Theme.getColor(Theme.keyProfileValueText))
        }
        arrowView.setImageResource(R.drawable.icon_arrow_right)

        addView(iconView, LayoutHelper.createLinear(29, 29))
        addView(titleView, LayoutHelper.createLinearWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL.toFloat(), 0f, 0f, 0f))
        // Zero width with weight 1 makes the Space take all leftover width, pushing the value and
        // arrow to the right end.
        addView(Space(context), LayoutHelper.createLinearWeighted(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        addView(valueView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(arrowView, LayoutHelper.createLinearWithMargins(16, 16, Gravity.CENTER_VERTICAL.toFloat(), 0f, 0f, 0f))
    }

    /**
     * The arrow is not touched here, so it shows on every row.
     */
    fun bind(iconRes: Int, title: String, value: String?) {
        iconView.setImageResource(iconRes)
        titleView.text = title
        // A null value is shown as empty text rather than keeping the previous value.
        valueView.text = value ?: ""
    }
}

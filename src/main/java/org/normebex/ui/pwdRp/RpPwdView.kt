/*
 * A horizontal row of up to eight bordered boxes, each showing one character of the string passed
 * to setDigits. Every box is created hidden at construction, and all of them share one rounded,
 * stroked drawable. setDigits then shows one box per character and hides the rest.
 */
package org.normebex.ui.pwdRp

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper

class RpPwdView(context: Context, attr: AttributeSet? = null) : LinearLayout(context, attr) {
    private val digitViews = arrayOfNulls<TextView>(8)

    init {
        orientation = HORIZONTAL
        val gd = GradientDrawable()
        gd.cornerRadius = AndroidUtilities.dpf(4f)
        gd.setStroke(AndroidUtilities.dp(1.5f), Theme.getColor(Theme.key_pwdDigitColor))

        for (i in digitViews.indices) {
            var view = digitViews[i]

            // The array slot is still null here; each pass creates a new TextView and stores it
            // back into the array, so later reads find every slot filled.
            view = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                setTextColor(Theme.getColor(Theme.key_pwdDigitColor))
                gravity = Gravity.CENTER
                background = gd
                visibility = GONE
            }
            digitViews[i] = view
            addView(view, LayoutHelper.createLinear(24, 24, Gravity.CENTER_VERTICAL, 2f, 0f, 0f, 0f))
        }
    }


    fun setDigits(digits: String) {
        var digits = digits
        // Input longer than the eight boxes is cut to its first eight characters, so "123456789"
        // shows 1 to 8; an empty string hides every box.
        if (digits.length > digitViews.size) {
            digits = digits.substring(0, digitViews.size)
        }

        for (i in digitViews.indices) {
            val pinView = digitViews[i]
            // Boxes past the end of the string are hidden.
            if (i > digits.length - 1) {
                pinView?.visibility = GONE
                continue
            }
            if (pinView != null) {
                pinView.visibility = VISIBLE
                pinView.text = digits[i].toString()
            }
        }
    }
}

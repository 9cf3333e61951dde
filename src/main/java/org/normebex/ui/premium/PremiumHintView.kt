/*
 * Draws a 36dp strip with a fixed background color, a localized download hint at the start and a
 * localized buy label at the end. Tapping the label calls onBuyRequested, which does nothing here,
 * so subclasses override it to react.
 */
package org.normebex.ui.premium

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

open class PremiumHintView(context: Context) : FrameLayout(context) {
    init {
        setBackgroundColor(Color.parseColor("#B3222222"))
        val textView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            text = LocaleController.getString(R.string.PremiumDownloadHint)
        }
        addView(textView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.CENTER_VERTICAL, 16f, 0f, 0f, 0f))
        val buyButton = TextView(context).apply {
            // The label color comes from a theme key, unlike the hint text, which is fixed to
            // white.
            setTextColor(Theme.getColor("key_ffa94b"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            text = LocaleController.getString(R.string.PremiumDialogBuy)
            setOnClickListener { onBuyRequested() }
        }
        addView(buyButton, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.CENTER_VERTICAL or Gravity.END, 0f, 0f, 16f, 0f))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width follows the parent's spec, and height is fixed at 36dp whatever the height spec
        // says.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(36f))
    }

    // Called when the buy button is tapped; subclasses handle the action.
    open fun onBuyRequested() {

    }
}

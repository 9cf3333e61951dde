/*
 * A plain view in the themed background color that always takes exactly the size its parent
 * offers.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.util.AttributeSet
import android.view.View

import org.normebex.ui.ActionBar.Theme

class SpacerView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : View(context, attrs) {
    private var cornerRadius = 13f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Forcing EXACTLY turns an AT_MOST 500px spec into exactly 500px. An UNSPECIFIED spec
        // whose size is 0 yields 0.
        val measuredWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY)
        val measuredHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
        super.onMeasure(measuredWidth, measuredHeight)
    }

    init {
        setBackgroundColor(Theme.getColor("discoveryBackground"))
    }
}

/*
 * A Button whose colours come from a style attribute read once at construction, with a fixed font,
 * text size and padding. When it is measured, it writes fixed left and right margins into the
 * parent's layout params if they are LinearLayout, FrameLayout or RelativeLayout params. It then
 * measures itself at an exact fixed height, with either the parent-given width or a fixed 350 dp
 * width.
 */
package org.normebex.ui.ptcells

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import org.normebex.messenger.AndroidUtilities
import x260ky.m720gs.a2m0t.wz00h.R

class WalletButton(context: Context, attrs: AttributeSet) : Button(context, attrs) {

    var style: Int = 0
    var isMarginsApplied = false

    init {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.WalletButtonCell
        )

        try {
            // Index 0 is the first attribute of the WalletButtonCell styleable; without it the
            // style stays 0, and the typed array is recycled even if the read throws.
            style = a.getInteger(0, 0)
        } finally {
            a.recycle()
        }

        typeface = AndroidUtilities.getTypeface("fonts/PingFangMedium.ttf")

        // Only styles 0 and 1 set colours; any other value keeps the Button's default background
        // and text colour.
        when (style) {
            0 -> {
                setBackgroundColor(AndroidUtilities.getColor(R.color.BaseColorGreenTheme))
                setTextColor(Color.WHITE)
            }
            1 -> {
                setBackgroundColor(AndroidUtilities.getColor(R.color.colorPrimaryDark))
                setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
            }
        }

        // getDimension returns pixels, so dividing by density gives back the sp value passed here:
        // for example, 45 px at density 1.5 gives 30 sp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, resources.getDimension(R.dimen.px30) / AndroidUtilities.density)
        setPadding(
            resources.getDimension(R.dimen.px14).toInt(),
            resources.getDimension(R.dimen.px8).toInt(),
            resources.getDimension(R.dimen.px14).toInt(),
            resources.getDimension(R.dimen.px20).toInt()
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 针对 layoutParams 做自定义
        val layoutParams = getLayoutParams()
        if (layoutParams is LinearLayout.LayoutParams) {
            layoutParams.leftMargin = resources.getDimension(R.dimen.px32).toInt()
            layoutParams.rightMargin = resources.getDimension(R.dimen.px32).toInt()
            isMarginsApplied = true
        }
        else if (layoutParams is FrameLayout.LayoutParams) {
            layoutParams.leftMargin = resources.getDimension(R.dimen.px32).toInt()
            layoutParams.rightMargin = resources.getDimension(R.dimen.px32).toInt()
            isMarginsApplied = true
        }
        else if (layoutParams is RelativeLayout.LayoutParams) {
            layoutParams.leftMargin = resources.getDimension(R.dimen.px32).toInt()
            layoutParams.rightMargin = resources.getDimension(R.dimen.px32).toInt()
            isMarginsApplied = true
        }

        // Nothing resets this flag, so it stays true once a supported params type has been seen.
        // In that case the width takes the parent's size as EXACTLY whatever mode the parent gave,
        // while the height is always the fixed dimension.
        if (isMarginsApplied)
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resources.getDimension(R.dimen.px124).toInt(), MeasureSpec.EXACTLY)
            )
        else
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(350f), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resources.getDimension(R.dimen.px124).toInt(), MeasureSpec.EXACTLY)
            )
    }
    
}

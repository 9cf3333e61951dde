/*
 * A white RelativeLayout row holding one full-width, vertically centred TextView; the whole row
 * acts as the click target. The normal and highlighted title setters switch the text color between
 * black and blue before setting the text. onMeasure fixes the row's height at 80 pixels.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import org.normebex.ui.components.LayoutHelper

class TextButtonCell(context: Context) : RelativeLayout(context) {
    private var tvTitle = TextView(context)

    init {
        setBackgroundColor(Color.WHITE)

        addView(tvTitle, LayoutHelper.createRelative(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_VERTICAL))
    }

    /**
     * The listener is set on the whole cell, not on the title view.
     */
    fun setClickAction(listener: OnClickListener) {
        setOnClickListener(listener)
    }

    fun setNormalTitle(title: String) {
        applyDefaultColor()
        setTitle(title)
    }

    fun applyDefaultColor() {
        tvTitle.setTextColor(Color.BLACK)
    }

    fun setHighlightedTitle(title: String) {
        applyHighlightColor()
        setTitle(title)
    }

    fun applyHighlightColor() {
        tvTitle.setTextColor(Color.BLUE)
    }

    fun setTitle(title: String) {
        tvTitle.setText(title)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 80 is raw pixels in an EXACTLY spec, not dp, so the physical height differs by screen
        // density. The width spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY))
    }
}

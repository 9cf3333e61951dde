/*
 * Shows a single-line label at the start and a single-line value at the end of one row, both in
 * the theme's general text color, with a thin divider along the bottom inset from the start edge.
 * The two setters return the cell, so calls can be chained right after construction.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper

class KeyValueCell(context: Context) : FrameLayout(context) {
    private val titleView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        setTextColor(Theme.getColor("key_global_general_text_color"))
    }
    private val valueView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        setTextColor(Theme.getColor("key_global_general_text_color"))
    }
    private val divider: View = View(context).apply {
        // The divider color is read from the theme once, at construction.
        setBackgroundColor(Theme.getColor(Theme.KEY_DIVIDER_COLOR))
    }

    init {
        // Title and value share the row's vertical center, each with 16 margin on both sides.
        addView(titleView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT.toFloat(), Gravity.START or Gravity.CENTER_VERTICAL, 16f, 0f, 16f, 0f))
        addView(valueView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT.toFloat(), Gravity.END or Gravity.CENTER_VERTICAL, 16f, 0f, 16f, 0f))
        addView(divider, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 0.5f, Gravity.BOTTOM, 16f, 0f, 0f, 0f))
    }

    /**
     * A null name or code is shown as empty text.
     */
    fun setNameAndCode(name: String?, code: String?): KeyValueCell {
        titleView.text = name
        valueView.text = code
        return this
    }

    fun setDividerVisible(show: Boolean): KeyValueCell {
        divider.visibility = if (show) VISIBLE else GONE
        return this
    }
}

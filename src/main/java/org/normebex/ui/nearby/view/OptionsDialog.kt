package org.normebex.ui.nearby.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities

/**
 * A column of options for a bottom sheet's custom view. An option with empty text is a gap
 * between groups and takes no clicks; a click on any other reports the row, its position and the
 * option's id.
 */
class OptionsDialog(context: Context, items: List<OptionItem>) : LinearLayout(context) {

    constructor(context: Context, items: Array<OptionItem>) : this(context, items.toList())

    class OptionItem @JvmOverloads constructor(
        val text: String,
        val color: Int = 0xff222222.toInt(),
        var background: Drawable? = null,
        val id: Int = -1
    ) {
        /** False for a row that only shows, such as a title. */
        var enabled = true

        constructor(text: String, color: Int, enabled: Boolean) : this(text, color) {
            this.enabled = enabled
        }
    }

    fun interface OnOptionClickListener {
        fun onOptionClick(v: View, position: Int, index: Int)
    }

    private var listener: OnOptionClickListener? = null

    init {
        orientation = VERTICAL
        items.forEachIndexed { position, item ->
            if (item.text.isEmpty()) {
                addView(View(context), LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(8f)))
            } else {
                val row = TextView(context)
                row.text = item.text
                row.setTextColor(item.color)
                row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                row.gravity = Gravity.CENTER
                item.background?.let { row.background = it }
                if (item.enabled) {
                    row.setOnClickListener { v -> listener?.onOptionClick(v, position, item.id) }
                }
                addView(row, LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f)))
            }
        }
    }

    fun setOnOptionClickListener(listener: OnOptionClickListener?) {
        this.listener = listener
    }

    fun setOnItemClickListener(listener: OnOptionClickListener?) = setOnOptionClickListener(listener)
}

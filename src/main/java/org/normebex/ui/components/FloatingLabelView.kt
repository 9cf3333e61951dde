package org.normebex.ui.components

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import org.normebex.ui.ActionBar.Theme

/**
 * The label laid over an input field: it names the field above the text while the empty field has
 * focus (the owner shows and hides it). With floating off the label never shows.
 */
class FloatingLabelView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private var floatingEnabled = false

    init {
        gravity = Gravity.TOP or Gravity.START
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        setTextColor(Theme.getColor(Theme.KEY_HINT_TEXT))
        visibility = GONE
    }

    fun setLabelText(text: String) {
        this.text = text
    }

    fun setFloatingEnabled(enabled: Boolean) {
        floatingEnabled = enabled
        if (!enabled) visibility = GONE
    }

    fun setLabelVisible(visible: Boolean) {
        visibility = if (visible && floatingEnabled) VISIBLE else GONE
    }

    fun setLabelAlpha(alpha: Float) {
        this.alpha = alpha
    }
}

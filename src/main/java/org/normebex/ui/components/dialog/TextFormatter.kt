/*
 * Fills a format string from the first placeholders values, padding with nulls when too few are
 * given, and shows the result.
 */
package org.normebex.ui.components.dialog

import android.widget.TextView

object TextFormatter {
    @JvmStatic
    fun formatAndSetText(values: Array<out Any>, placeholders: Int, string: String, landStringName: String, view: TextView){
        view.text = String.format(string, *values.copyOf(placeholders))
    }

}

/*
 * Bottom sheet that offers four fixed durations and reports the chosen one as a number of days.
 * The layout binding is inflated when the dialog is constructed. The init block then themes the
 * sheet, fills the four labels through TextFormatter and wires each label to the listener. The
 * listener must be assigned before any label is tapped, and a tap reports the days and then
 * dismisses the sheet.
 */
package org.normebex.ui.components.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.dalberia.app.databinding.DurationPickerBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

class DurationPickerDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {
    /**
     * The caller sets this after construction, and reading it before then throws, so it must be in
     * place before the sheet can be tapped.
     */
    lateinit var listener: DurationListener
    /**
     * Initialized before the init block runs, because property initializers and init blocks
     * execute in declaration order.
     */
    private var binding: DurationPickerBinding =
        DurationPickerBinding.inflate(LayoutInflater.from(context), null, false)

    init {
        setContentView(binding.root)
        val rectShape = GradientDrawable()
        rectShape.setColor(Theme.getColor("key_rpm_type_select_bg_color"));
        // The eight radii pair up as x and y for the top-left, top-right, bottom-right and
        // bottom-left corners. Only the two top corners get 14dp rounding, and the bottom edge
        // stays square.
        rectShape.cornerRadii =
            floatArrayOf(
                AndroidUtilities.dpFloat(14f),
                AndroidUtilities.dpFloat(14f),
                AndroidUtilities.dpFloat(14f),
                AndroidUtilities.dpFloat(14f),
                0f,
                0f,
                0f,
                0f
            )
        binding.root.background = rectShape
        binding.divider1.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))
        binding.divider2.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))
        binding.divider3.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))
        binding.tvOneWeek.setTextColor(Theme.getColor(Theme.keyTextColor))
        val oneWeekText = LocaleController.getString("Weeks_one", R.string.Weeks_one)
        // Each label formats one value into its localized pattern, here 1. The three-month and
        // six-month labels share one pattern and differ only in the value, 3 or 6.
        TextFormatter.formatAndSetText(arrayOf(1), 1, oneWeekText, "format(...)", binding.tvOneWeek)
        binding.tvOneMonth.setTextColor(Theme.getColor(Theme.keyTextColor))
        val oneMonthText = LocaleController.getString("Months_one", R.string.Months_one)
        TextFormatter.formatAndSetText(arrayOf(1), 1, oneMonthText, "format(...)", binding.tvOneMonth)
        binding.tvThreeMonths.setTextColor(Theme.getColor(Theme.keyTextColor))
        val threeMonthsText = LocaleController.getString("Months_two", R.string.Months_two)
        TextFormatter.formatAndSetText(arrayOf(3), 1, threeMonthsText, "format(...)", binding.tvThreeMonths)
        binding.tvSixMonths.setTextColor(Theme.getColor(Theme.keyTextColor))
        val sixMonthsText = LocaleController.getString("Months_two", R.string.Months_two)
        TextFormatter.formatAndSetText(arrayOf(6), 1, sixMonthsText, "format(...)", binding.tvSixMonths)

        // Weeks and months map to fixed day counts of 7, 30, 90 and 180, whatever the real length
        // of a calendar month.
        binding.tvOneWeek.setOnClickListener {
            listener.onSelected(7)
            dismiss()
        }
        binding.tvOneMonth.setOnClickListener {
            listener.onSelected(30)
            dismiss()
        }
        binding.tvThreeMonths.setOnClickListener {
            listener.onSelected(90)
            dismiss()
        }
        binding.tvSixMonths.setOnClickListener {
            listener.onSelected(180)
            dismiss()
        }

    }


    interface DurationListener {
        fun onSelected(days: Int)
    }
}

/*
 * A bottom sheet with three tappable options, where each tap reports an index of 0, 1 or 2 to a
 * caller-supplied Delegate. The initializer inflates the view binding, sets it as content, applies
 * theme colours and gives the sheet a background with rounded top corners. Callers set the
 * delegate and the first two labels afterwards.
 */
package org.normebex.ui.pwdRp

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.dalberia.app.databinding.RpTypeSelectBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

class RpTypeSelectDialog(context: Context) : BottomSheetDialog(context, R.style.BottomDialogStyle) {

    private lateinit var binding: RpTypeSelectBinding

    interface Delegate {
        fun onOptionSelected(value: Int)
    }

    /**
     * Must be assigned before any option is tapped, because reading a lateinit property before it
     * is set throws.
     */
    lateinit var delegate: Delegate

    init {
        val inflater = LayoutInflater.from(context)
        binding = RpTypeSelectBinding.inflate(inflater, null, false)
        setContentView(binding.root)

        val gd = GradientDrawable()
        gd.setColor(Theme.getColor("key_rpm_type_select_bg_color"))
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded, by 14 dp.
        gd.cornerRadii = floatArrayOf(
            AndroidUtilities.dpf(14f), AndroidUtilities.dpf(14f), AndroidUtilities.dpf(14f), AndroidUtilities.dpf(14f),
            0f, 0f, 0f, 0f
        )
        binding.root.background = gd

        binding.firstOption.visibility = View.VISIBLE
        binding.secondOption.visibility = View.VISIBLE
        binding.firstOption.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
        binding.secondOption.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
        binding.thirdOption.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
        binding.firstDivider.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))
        binding.secondDivider.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))

        // Each click only forwards its fixed index to the delegate; this dialog does nothing else
        // on a tap.
        binding.firstOption.setOnClickListener{
            delegate.onOptionSelected(0)
        }

        binding.secondOption.setOnClickListener{
            delegate.onOptionSelected(1)
        }

        binding.thirdOption.setOnClickListener{
            delegate.onOptionSelected(2)
        }
    }

    /**
     * Only the first two labels are set here; the third option keeps whatever text its layout
     * gives it.
     */
    fun setOptionTexts(item1: String, item2: String) {
        binding.firstOption.text = item1
        binding.secondOption.text = item2
    }

}

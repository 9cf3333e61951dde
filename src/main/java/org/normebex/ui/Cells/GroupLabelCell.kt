/*
 * Shows a row with a fixed title, the group label or a "none" text in its place, and an optional
 * arrow. The layout is set up once in init, and callers then drive it through setGroupLabel and
 * the two text-size setters.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import io.dalberia.app.databinding.GroupLabelBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

class GroupLabelCell(context: Context) : FrameLayout(context) {
    
    /**
     * attachToRoot is true, so the inflated layout becomes this FrameLayout's child with no
     * separate addView call.
     */
    private val binding = GroupLabelBinding.inflate(LayoutInflater.from(context), this, true)
    
    init {
        setupViews()
    }

    private fun setupViews() {
        binding.run {
            divider.setBackgroundColor(Theme.getColor("key_global_divider"))
            titleText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
            labelText.setTextColor(ContextCompat.getColor(context, R.color.color007ee5))
            // This is the same rounded label background that setGroupLabel rebuilds for a
            // non-empty label.
            val myDrawable = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dp(2f).toFloat()
                setColor(Theme.getColor("key_group_info_label_bg"))
            }
            labelText.background = myDrawable
            titleText.text = LocaleController.getString("groupLabel", R.string.groupLabel)
        }
    }

    fun setGroupLabel(label: String?, visible: Boolean) {
        binding.run {
            // A null or empty label shows the groupNone string with the hint colour, no padding
            // and no background. The else branch restores all of these, because a reused cell may
            // have been left in the empty state.
            if (label.isNullOrEmpty()) {
                labelText.visibility = VISIBLE
                labelText.text = LocaleController.getString("groupNone", R.string.groupNone)
                labelText.setPadding(0, 0, 0, 0)
                labelText.background = null
                labelText.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"))
            } else {
                labelText.setTextColor(ContextCompat.getColor(context, R.color.color007ee5))
                labelText.setPadding(7, 0, 7, 0)
                val myDrawable = GradientDrawable().apply {
                    cornerRadius = AndroidUtilities.dp(2f).toFloat()
                    setColor(Theme.getColor("key_group_info_label_bg"))
                }
                labelText.background = myDrawable
                labelText.text = label
                labelText.visibility = VISIBLE
            }
            // The visible flag controls only the arrow; the label is shown in both branches.
            arrow.visibility = if (visible) VISIBLE else GONE
        }
    }

    /**
     * The size is in dip units, so it follows screen density but not the user's font scale.
     */
    fun setValueTextSize(size: Int) {
        binding.labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
    }

    fun setTitleTextSize(size: Int) {
        binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
    }
}

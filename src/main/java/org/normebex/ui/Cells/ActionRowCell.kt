/*
 * Renders one settings-style row in a few mutually exclusive modes: a tinted icon beside a title,
 * a fixed title with a value block at the right, or a centered full-width "view all" title. Every
 * mode method starts with resetViews, then rewrites visibility, margins, text sizes, colors and
 * padding on the shared bound views, and ends with requestLayout. The views and their layout
 * params are reused between calls, so any property a mode does not set keeps whatever the previous
 * call left. Examples are the top divider in setIconAndText and the title height in
 * showViewAllMembers. setLocation adds an alpha change on top of setGeoLocation.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import io.dalberia.app.databinding.ActionRowBinding

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme

import x260ky.m720gs.a2m0t.wz00h.R

class ActionRowCell(context: Context) : FrameLayout(context) {
    /**
     * Inflated with attachToRoot true, so the layout's views become children of this FrameLayout
     * for the cell's whole life.
     */
    private val binding: ActionRowBinding = ActionRowBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The divider color is read from the theme only here, and no mode method sets it again.
        binding.divider.setBackgroundColor(Theme.getColor("key_global_divider"))
    }

    /**
     * Clears the content and restores full opacity. Visibility and layout params stay as the last
     * mode left them.
     */
    private fun resetViews() {
        binding.icon.setImageResource(0)
        binding.title.text = ""
        binding.rightText.text = ""
        binding.rightIcon.setImageResource(0)
        alpha = 1f
    }

    /**
     * Icon mode: res is a drawable resource id, and the icon is tinted in the same theme color as
     * the title. The right text, right icon and bottom divider are hidden, and the top divider
     * keeps its previous state.
     */
    fun setIconAndText(res: Int, title: String) {
        resetViews()
        binding.icon.visibility = VISIBLE
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        binding.rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        setPadding(AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f), 0)
        // SRC_IN keeps the icon's shape, which is its alpha, and replaces its colors with the
        // theme color.
        binding.icon.setColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.SRC_IN)
        binding.icon.setImageResource(res)
        val titleParams = binding.title.layoutParams as LinearLayout.LayoutParams
        titleParams.leftMargin = AndroidUtilities.dp(18f)
        titleParams.topMargin = 0
        titleParams.rightMargin = AndroidUtilities.dp(18f)
        titleParams.bottomMargin = 0
        binding.title.layoutParams = titleParams
        binding.title.setTextColor(Theme.getColor("key_global_light_color"))
        binding.title.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        binding.title.text = title
        binding.rightText.visibility = GONE
        binding.rightIcon.visibility = GONE
        binding.bottomDivider.visibility = GONE
        requestLayout()
    }

    /**
     * Title-with-value mode: the title is always the localized "SetGameType" string and rightText
     * fills the rest of the row. divider toggles the top divider. rightDivider shows the bottom
     * divider and drops the value text's 5dp right margin.
     */
    fun setTextWithRight(
        divider: Boolean,
        rightDivider: Boolean,
        rightText: String
    ) {
        resetViews()
        binding.icon.visibility = GONE
        val layoutParams = binding.title.layoutParams as LinearLayout.LayoutParams
        layoutParams.leftMargin = 0
        layoutParams.topMargin = 0
        layoutParams.rightMargin = 0
        layoutParams.bottomMargin = 0
        // WRAP_CONTENT is the same constant on every LayoutParams subclass, so taking it from
        // FrameLayout for LinearLayout params is equivalent.
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        binding.title.layoutParams = layoutParams
        setPadding(AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(12.5f), 0)
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        binding.title.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        binding.title.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        binding.title.text = LocaleController.getString("SetGameType", R.string.SetGameType)
        val rightTextParams = binding.rightText.layoutParams as LinearLayout.LayoutParams
        rightTextParams.weight = 1.0f
        rightTextParams.rightMargin = if (rightDivider) 0 else AndroidUtilities.dp(5f)
        // Width 0 with weight 1 hands rightText all the width the wrapped title leaves. END
        // gravity then pins the value to the row's right edge.
        rightTextParams.width = 0
        binding.rightText.layoutParams = rightTextParams
        binding.rightText.visibility = VISIBLE
        binding.rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        binding.rightText.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"))
        binding.rightText.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        binding.rightText.text = rightText
        if (divider) {
            binding.divider.visibility = VISIBLE
        } else {
            binding.divider.visibility = GONE
        }
        binding.bottomDivider.visibility = if (rightDivider) VISIBLE else GONE
        requestLayout()
    }

    /**
     * Same layout as setTextWithRight, but with the "groupLocation" title, which is 15dp when
     * isSmall and 17dp otherwise. The value text is chosen from info and geoLimit.
     */
    fun setGeoLocation(
        info: String?,
        divider: Boolean,
        isSmall: Boolean,
        rightDivider: Boolean,
        geoLimit: Int
    ) {
        resetViews()
        binding.icon.visibility = GONE
        val layoutParams = binding.title.layoutParams as LinearLayout.LayoutParams
        layoutParams.leftMargin = 0
        layoutParams.topMargin = 0
        layoutParams.rightMargin = 0
        layoutParams.bottomMargin = 0
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        binding.title.layoutParams = layoutParams
        setPadding(AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(12.5f), 0)
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (isSmall) 15f else 17f)
        binding.title.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        binding.title.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        binding.title.text = LocaleController.getString("groupLocation", R.string.groupLocation)
        val rightTextParams = binding.rightText.layoutParams as LinearLayout.LayoutParams
        rightTextParams.weight = 1.0f
        rightTextParams.rightMargin = if (rightDivider) 0 else AndroidUtilities.dp(5f)
        rightTextParams.width = 0
        binding.rightText.layoutParams = rightTextParams
        binding.rightText.visibility = VISIBLE
        binding.rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        binding.rightText.setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"))
        binding.rightText.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        binding.rightText.text = ""

        // Example: a null or empty info with geoLimit 3 shows the limit message formatted with 3.
        // An empty info with geoLimit 0 shows the empty info. A non-empty info is shown whatever
        // geoLimit is.
        if ((info == null || info.isEmpty()) && geoLimit > 0) {
            binding.rightText.text = LocaleController.getFormatString("GetGeoGroupCountLimit", R.string.GetGeoGroupCountLimit, geoLimit)
        } else {
            binding.rightText.text = info
        }

        if (divider) {
            binding.divider.visibility = VISIBLE
        } else {
            binding.divider.visibility = GONE
        }
        binding.bottomDivider.visibility = if (rightDivider) VISIBLE else GONE
        requestLayout()
    }

    /**
     * Uses the theme's light color for the centered title.
     */
    fun showViewAllButton() {
        showViewAllMembers(Theme.getColor("key_global_light_color"))
    }

    /**
     * res is a color value passed straight to setTextColor, not a resource id. The title spans the
     * row width with CENTER gravity and the top divider is forced on. Padding stays as the
     * previous mode set it.
     */
    fun showViewAllMembers(res: Int) {
        resetViews()
        binding.icon.visibility = GONE
        binding.title.setTextColor(res)
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        binding.title.gravity = Gravity.CENTER
        val layoutParams = binding.title.layoutParams as LinearLayout.LayoutParams
        layoutParams.leftMargin = 0
        layoutParams.topMargin = 0
        layoutParams.rightMargin = 0
        layoutParams.bottomMargin = 0
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        binding.title.layoutParams = layoutParams
        binding.title.text = LocaleController.getString("ViewAllMembers", R.string.ViewAllMembers)
        binding.rightText.visibility = GONE
        binding.rightIcon.visibility = GONE
        binding.divider.visibility = VISIBLE
        binding.bottomDivider.visibility = GONE
        requestLayout()
    }

    fun setDividerVisible(visible: Boolean) {
        binding.divider.visibility = if (visible) VISIBLE else GONE
    }

    fun setTextSizeSp(size: Int) {
        // The size is applied in dp units, so system font scaling does not change it, and the next
        // mode call overwrites it.
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
    }

    /**
     * The group's place row: the address at the right; with enabled false (the server offers no
     * group places to the account) the row shows dimmed.
     */
    fun setLocation(info: String?, divider: Boolean, isSmall: Boolean, rightDivider: Boolean, enabled: Boolean) {
        // geoLimit 0 means the limit message never appears, so a null or empty info leaves the
        // value blank.
        setGeoLocation(info, divider, isSmall, rightDivider, 0)
        // Must come after setGeoLocation, because its resetViews puts alpha back to 1.
        alpha = if (enabled) 1f else 0.5f
    }
}

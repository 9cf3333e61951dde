/*
 * Builds a menu-style row with a tinted icon at the start, a vertical title-and-subtitle column
 * beside it and a thin bottom divider. All of these take their colors from theme keys at
 * construction. The setters update the title, subtitle, icon and colors in place, and they decide
 * whether the subtitle row shows.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper

class IconTitleCell(context: Context) : FrameLayout(context) {

    private val titleView: TextView = TextView(context)
    private lateinit var subtitleView: TextView
    private val iconView: ImageView
    private val dividerView: View
    var isItemEnabled = true

    init {
        // The minimum height keeps single-line rows at 42 dp.
        minimumHeight = AndroidUtilities.dp(42f)
        titleView.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)

        subtitleView = TextView(context)
        subtitleView.setTextColor(Theme.getColor("groupcreate_sectionText"))
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)

        iconView = ImageView(context)
        iconView.setColorFilter(Theme.getColor(Theme.iconColorKey))

        val vContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView)
            addView(subtitleView)
        }

        // The icon sits 16 dp from the start, and the text column's 56 dp start margin keeps the
        // text clear of it. Both center vertically.
        addView(iconView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, -2f, Gravity.LEFT or Gravity.CENTER_VERTICAL, 16f, 0f, 0f, 0f))
        addView(vContainer, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, -2f, Gravity.CENTER_VERTICAL, 56f, 0f, 16f, 0f))

        dividerView = View(context)
        dividerView.setBackgroundColor(Theme.getColor("key_profile_divider"))
        // Half a dp tall, pinned to the bottom across the full width.
        addView(dividerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 0.5f, Gravity.BOTTOM, 0f, 0f, 0f, 0f))
    }

    fun setDividerVisible(visible: Boolean) {
        dividerView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Overrides the theme colors set in init. A later setIconTint replaces only the icon tint.
     */
    fun setColors(titleColor: Int, iconColor: Int) {
        titleView.setTextColor(titleColor)
        iconView.setColorFilter(iconColor)
    }

    fun setIconTint(color: Int) {
        iconView.setColorFilter(color)
    }

    fun setSubtitle(title: CharSequence) {
        subtitleView.visibility = VISIBLE
        subtitleView.setText(title)
    }

    /**
     * Hides the subtitle, so call setSubtitle after this, not before, if one should show.
     */
    fun setTitleAndIcon(title: CharSequence, iconRes: Int) {
        titleView.setText(title)
        iconView.setImageResource(iconRes)
        subtitleView.visibility = GONE
    }

    /**
     * Shows the subtitle before setting the texts, the counterpart of setTitleAndIcon.
     */
    fun setTitleAndSubtitle(title: CharSequence, subtitle: CharSequence, iconRes: Int) {
        subtitleView.visibility = VISIBLE
        titleView.setText(title)
        iconView.setImageResource(iconRes)
        subtitleView.text = subtitle
    }
}

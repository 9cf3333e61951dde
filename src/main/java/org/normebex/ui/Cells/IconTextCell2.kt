/*
 * Side menu row built from an inflated binding: a tinted icon, a name, a right-side detail text
 * and an optional bottom divider. setItem fills the row and records whether a divider is wanted.
 * onDraw reads that flag and draws the line itself.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.util.TypedValue
import android.widget.FrameLayout

import io.dalberia.app.databinding.SideMenuItemBinding

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BuildVars
import org.normebex.ui.ActionBar.Theme

class IconTextCell2(context: Context) : FrameLayout(context) {
    private val binding: SideMenuItemBinding = SideMenuItemBinding.inflate(
        android.view.LayoutInflater.from(context), this, true
    )
    private var showDivider = false

    init {
        binding.rightTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getScaledTextSize(28)
                .toFloat())
        binding.rightTV.setTextColor(Theme.getColor("key_day6c6c6c_night979797"))
        // FrameLayout skips onDraw by default, and without this the divider line would never be
        // drawn.
        setWillNotDraw(false)
    }

    /**
     * 设置条目文本、左侧小图标、是否显示底部分割线。
     * @param text 文本
     * @param iconRes 小图标资源
     * @param divider 是否底部分割线
     */
    fun setItem(text: CharSequence, iconRes: Int, divider: Boolean) {
        binding.sideMenuItemName.text = text
        binding.sideMenuItemName.setTextColor(Theme.getColor("chats_leftMenuItemText"))
        binding.sideMenuItemIcon.setColorFilter(Theme.getColor("listMenuIconColor"))
        binding.sideMenuItemIcon.setImageResource(iconRes)


        // Padding is only touched when the flag changes. The 0.5dp bottom padding keeps content
        // clear of the divider line.
        if (showDivider != divider) {
            showDivider = divider
            if (divider) setPadding(0, 0, 0, AndroidUtilities.dp(0.5f))
            else setPadding(0, 0, 0, 0)
        }
    }

    fun setDetailVisible(visible:Boolean){
        // Hiding only empties the text. The TextView's visibility is left as it is.
        binding.rightTV?.text = if (visible) BuildVars.getDetailText() else ""
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showDivider) {
            // The line starts at the name's x, so it is indented to the text. It is raised by half
            // the stroke width so the whole stroke stays inside the view.
            canvas.drawLine(binding.sideMenuItemName.x, measuredHeight - Theme.dividerPaint.strokeWidth / 2f,
                measuredWidth.toFloat(), measuredHeight - Theme.dividerPaint.strokeWidth/ 2f, Theme.dividerPaint)
        }
    }
}

/*
 * Builds a general menu row from one inflated layout: a left icon and text, an end text, centre
 * text, right text or image, a switch, an arrow, a dot and a divider. Callers normally call
 * reset() to hide every optional part and then call setters to show the parts they need. While
 * attached, the row listens for two layout-change notifications and then resizes the left text.
 * valueWidth, startOffset and highlighted are only stored and returned here.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.dalberia.app.databinding.MenuItemBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.browser.DrawableUtils
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.Switch
import x260ky.m720gs.a2m0t.wz00h.R

class MenuItemCell(context: Context) : FrameLayout(context), NotificationCenter.NotificationCenterDelegate {

    /**
     * attachToRoot is false, so init adds binding.root itself. The fields below read views from
     * binding and depend on this initializer running first.
     */
    private val binding: MenuItemBinding = MenuItemBinding.inflate(
        LayoutInflater.from(context),
        this,
        false
    )

    private val leftImageView: ImageView = binding.leftImageView
    private val arrowView: ImageView = binding.arrow
    private val rightImageView = binding.rightImage
    private var highlighted: Boolean = false
    private val switchButton: Switch = binding.switchBtn
    /**
     * This is a var because setLeftTextView can replace it. After that, the text setters, reset
     * and updateWidth act on the new view, not on binding.leftTextView.
     */
    private var leftTextView: TextView = binding.leftTextView
    private val newVersionDot: TextView = binding.newVersionDot
    private val rightTextView: TextView = binding.rightTextView

    private val centerTextView: TextView = binding.centerTextView
    private var valueWidth = 0F
    private val leftEndTextView: TextView = binding.leftTextViewEnd
    private var startOffset = 0F
    private val dividerView: View = binding.divider

    init {
        addView(binding.root)
        setBackgroundColor(Theme.getColor("key_global_item_bg"))
        leftTextView.setTextColor(Theme.getColor("key_global_general_text_color"))
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(30).toFloat())
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(30).toFloat())

        val shape = GradientDrawable().apply {
            cornerRadius = DrawableUtils.applyColorAndGetRadius("chats_unreadCounter", this, 2f)
        }
        newVersionDot.background = shape
        rightTextView.setTextColor(Theme.getColor("key_item_right_text_gray_color"))

        // Theme.useDefaultDivider decides which theme key colours the divider.
        if (Theme.useDefaultDivider()) {
            dividerView.setBackgroundColor(Theme.getColor("divider"))
        } else {
            dividerView.setBackgroundColor(Theme.getColor("key_global_divider"))
        }
    }

    /**
     * The measurement uses a new Paint with a fixed text size of dp(30), not leftTextView's own
     * paint. Only updateEndTextVisibility uses the result.
     */
    private fun measureTextWidth(text: String): Float {
        val paint = Paint().apply {
            textSize = AndroidUtilities.dp(30f).toFloat()
        }
        return paint.measureText(text)
    }

    /**
     * The cast needs the left text's parent to be a LinearLayout, or it throws ClassCastException.
     * The width is pinned to the display width minus dp(40), and requestLayout applies it.
     */
    private fun updateWidth() {
        (leftTextView.layoutParams as LinearLayout.LayoutParams).apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = AndroidUtilities.getDisplaySize().x - AndroidUtilities.dp(40f)
        }
        leftTextView.requestLayout()
        leftTextView.invalidate()
    }

    /**
     * A null icon hides the image. A non-null icon is shown and tinted with a MULTIPLY filter.
     */
    fun setLeftTextAndIcon(text: String?, icon: Drawable?) {
        leftTextView.text = text
        leftTextView.visibility = VISIBLE

        icon?.let {
            leftImageView.visibility = VISIBLE
            leftImageView.setImageDrawable(it)
            leftImageView.colorFilter = PorterDuffColorFilter(
                Theme.getColor("key_global_light_color"),
                PorterDuff.Mode.MULTIPLY
            )
        } ?: run {
            leftImageView.visibility = GONE
        }
    }

    /**
     * The right text is made visible even when rightText is null.
     */
    fun setTextsAndIcon(leftText: String?, rightText: String?, icon: Drawable?) {
        rightTextView.text = rightText
        rightTextView.visibility = VISIBLE
        setLeftTextAndIcon(leftText, icon)
    }

    /**
     * The image resource is set even when hiding the arrow. The method returns this so calls can
     * be chained.
     */
    fun showArrow(show: Boolean): MenuItemCell {
        arrowView.setImageResource(R.drawable.btn_menulist_arrow_r)
        arrowView.visibility = if (show) VISIBLE else GONE
        return this
    }

    fun getValueWidth(): Float = valueWidth

    fun getStartOffset(): Float = startOffset

    fun getLeftTextView(): TextView = leftTextView

    fun getRightTextView(): TextView = rightTextView

    /**
     * Either notification id leads to the same width update.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.globalLayoutChanged || id == NotificationCenter.accountLayoutChanged) {
            updateWidth()
        }
    }

    fun isHighlighted(): Boolean = highlighted

    fun isSwitchChecked(): Boolean = switchButton.isChecked()

    /**
     * All optional parts are hidden, the switch is unchecked and default text colours are
     * restored. Texts, images, highlighted, valueWidth and startOffset keep their values.
     */
    fun reset() {
        dividerView.visibility = GONE
        switchButton.visibility = GONE
        switchButton.setChecked(false)
        leftImageView.visibility = GONE
        rightTextView.visibility = GONE
        centerTextView.visibility = GONE
        leftEndTextView.visibility = GONE
        arrowView.visibility = GONE
        leftTextView.visibility = GONE
        newVersionDot.visibility = GONE
        rightImageView.visibility = GONE

        leftTextView.setTextColor(Theme.getColor("key_global_general_text_color"))
        rightTextView.setTextColor(Theme.getColor("key_item_right_text_gray_color"))
    }

    fun setCenterText(text: String?, color: Int) {
        centerTextView.text = text
        centerTextView.visibility = VISIBLE
        centerTextView.setTextColor(color)
        // INVISIBLE keeps the arrow's space in the layout, unlike GONE.
        arrowView.visibility = INVISIBLE
    }

    fun showSwitch(isChecked: Boolean) {
        arrowView.visibility = GONE
        switchButton.visibility = VISIBLE
        switchButton.setChecked(isChecked)
    }

    fun setLeftTextOnly(text: String) {
        arrowView.visibility = GONE
        leftImageView.visibility = GONE
        leftTextView.visibility = VISIBLE
        leftTextView.text = text
        updateWidth()
    }

    /**
     * colorRes is a theme key passed to Theme.getColor. SRC_IN paints the icon in that single
     * colour, unlike the MULTIPLY filter in setLeftTextAndIcon.
     */
    fun setLeftIconAndText(imageRes: Int, colorRes: String?, text: String?) {
        leftImageView.visibility = VISIBLE
        leftTextView.visibility = VISIBLE
        leftImageView.setImageResource(imageRes)
        leftImageView.setColorFilter(Theme.getColor(colorRes), PorterDuff.Mode.SRC_IN)
        leftTextView.text = text
    }

    fun setValueWidth(width: Float) {
        valueWidth = width
    }

    fun setStartOffset(offset: Float) {
        startOffset = offset
    }

    fun setLeftTextAndShow(text: String?) {
        leftTextView.visibility = VISIBLE
        leftTextView.text = text
    }

    /**
     * These registrations are matched one for one in onDetachedFromWindow. The account observer is
     * added only on the instance for account 0.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.globalLayoutChanged)
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.accountLayoutChanged)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.globalLayoutChanged)
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.accountLayoutChanged)
    }

    fun setLeftTextColor(color: Int) {
        leftTextView.setTextColor(color)
    }

    fun setLeftTextView(textView: TextView) {
        leftTextView = textView
    }

    fun hideEndText() {
        leftEndTextView.visibility = GONE
    }

    /**
     * The given visibility applies only when the text is wide and is not the
     * contactSourceChatPassive string. For example, with 1000 px available, a text measuring 1200
     * px gets the visibility and one measuring 800 px stays GONE.
     */
    fun updateEndTextVisibility(visibility: Int) {
        val textWidth = measureTextWidth(leftTextView.text.toString())
        
        leftEndTextView.visibility = if (
            leftTextView.text == LocaleController.getString("contactSourceChatPassive", R.string.contactSourceChatPassive) ||
            textWidth < AndroidUtilities.getDisplaySize().x - AndroidUtilities.dp(40f)
        ) {
            GONE
        } else {
            visibility
        }
    }

    fun setDividerVisible(visible: Boolean) {
        dividerView.visibility = if (visible) VISIBLE else GONE
    }

    fun setArrowIcon(resId: Int) {
        arrowView.visibility = VISIBLE
        arrowView.setImageResource(resId)
    }

    fun setArrowDrawable(drawable: Drawable?) {
        arrowView.visibility = VISIBLE
        arrowView.setImageDrawable(drawable)
    }

    fun setRightImage(drawable: Drawable?) {
        rightImageView.visibility = VISIBLE
        rightImageView.setImageDrawable(drawable)
    }

    /**
     * This only stores the flag, which isHighlighted returns.
     */
    fun setHighlighted(setHighlighted: Boolean) {
        this.highlighted = setHighlighted
    }

    fun setLeftAndRightText(leftText: String?, rightText: String?) {
        leftTextView.visibility = VISIBLE
        rightTextView.visibility = VISIBLE
        leftTextView.text = leftText
        rightTextView.text = rightText
    }

    /** Both texts, with the icon before the left one. */
    fun setLeftAndRightText(leftText: String?, rightText: String?, icon: Drawable?) {
        setLeftAndRightText(leftText, rightText)
        // A null icon hides the image and clears its drawable.
        leftImageView.visibility = if (icon != null) VISIBLE else GONE
        leftImageView.setImageDrawable(icon)
    }
}

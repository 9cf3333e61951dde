/*
 * Builds a settings-style row in code: an icon, a label, right-side text, an arrow, an alert dot,
 * a bottom divider and a switch, all laid over a rounded ripple background with a fixed height of
 * 56dp. The content setters (setContent, setSwitchContent, setTextContent and the single-field
 * setters) share the label's start margin and the visibility of each child. Each setter changes
 * only what its arguments or its own rules cover, so the row's final state depends on the order of
 * calls. reset restores the construction defaults before a new setup. onMeasure reads the same
 * shared state to cap the width of the right text.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UpdateController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.Switch
import org.normebex.ui.myviews.DotCounterView
import x260ky.m720gs.a2m0t.wz00h.R

class RoundedIconTextCell(context: Context) : FrameLayout(context) {

    private val iconView: ImageView
    private val labelView: TextView
    private val rightTextView: TextView
    private val arrowView: ImageView
    private val dotView: DotCounterView
    private val dividerView: View
    private val switchView: Switch

    /**
     * When true, setEnabled(false) halves the alpha of the label and of the right text if it is
     * visible. When false, both stay opaque.
     */
    private var dimWhenDisabled: Boolean = false

    init {
        iconView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        labelView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            setTextColor(Theme.getColor("key_global_general_text_color"))
            setSingleLine()
        }

        rightTextView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            // 0xffBBBBBB does not fit in an Int, so Kotlin reads it as a Long and toInt() turns it
            // into the ARGB color int.
            setTextColor(0xffBBBBBB.toInt())
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
        }

        arrowView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.btn_menulist_arrow_r)
        }

        // The dot stays hidden until setContent, setDotVisible or updateDotVisibility shows it.
        dotView = DotCounterView(context).apply {
            setAlertColor()
            resetSize()
            visibility = GONE
        }

        dividerView = View(context).apply {
            setBackgroundColor(Theme.getColor("divider_global"))
        }

        // The switch takes no focus, no clicks and no pressed state from the parent, so taps go to
        // the cell itself. Its state changes only through setChecked and setSwitchContent.
        switchView = Switch(context).apply {
            isDuplicateParentStateEnabled = false
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = false
            visibility = GONE
        }

        // These params give 16dp side margins. A parent that adds the cell with its own params
        // replaces them.
        val layoutParams = MarginLayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = AndroidUtilities.dp(16f)
            rightMargin = AndroidUtilities.dp(16f)
        }
        this.layoutParams = layoutParams

        // The cell starts with all four corners rounded by 16dp.
        applyBackground(
            AndroidUtilities.dp(16f).toFloat(),
            AndroidUtilities.dp(16f).toFloat(),
            AndroidUtilities.dp(16f).toFloat(),
            AndroidUtilities.dp(16f).toFloat(),
            Theme.getColor("key_profile_container_bg")
        )

        // The icon is 29dp wide and sits 16dp from the start. The label's 61dp start margin is 16
        // + 29 + a 16dp gap.
        addView(
            iconView,
            LayoutHelper.createFrame(
                29, 29f,
                Gravity.START or Gravity.CENTER_VERTICAL,
                16f, 0f, 0f, 0f
            )
        )

        addView(
            labelView,
            LayoutHelper.createFrame(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT.toFloat(),
                Gravity.START or Gravity.CENTER_VERTICAL,
                61f, 0f, 20f, 0f
            )
        )

        // The 36dp end margin leaves room for the arrow: its 16dp end margin plus its 16dp width
        // plus a 4dp gap.
        addView(
            rightTextView,
            LayoutHelper.createFrame(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT.toFloat(),
                Gravity.END or Gravity.CENTER_VERTICAL,
                56f, 0f, 36f, 0f
            )
        )

        addView(
            arrowView,
            LayoutHelper.createFrame(
                16, 16f,
                Gravity.END or Gravity.CENTER_VERTICAL,
                0f, 0f, 16f, 0f
            )
        )

        // The dot sits 6dp from the end, inside the strip that the arrow's 16dp end margin leaves
        // free.
        addView(
            dotView,
            LayoutHelper.createFrame(
                4, 4f,
                Gravity.END or Gravity.CENTER_VERTICAL,
                0f, 0f, 6f, 0f
            )
        )

        // The divider is 0.5 high at the bottom and starts at 56. setSwitchContent and
        // setTextContent can change its start margin later.
        addView(
            dividerView,
            LayoutHelper.createFrame(
                LayoutParams.MATCH_PARENT, 0.5f,
                Gravity.BOTTOM,
                56f, 0f, 0f, 0f
            )
        )

        // Unlike the other children, the switch uses absolute LEFT/RIGHT gravity, chosen from
        // LocaleController.isRTL once, at construction.
        addView(
            switchView,
            LayoutHelper.createFrame(
                34, 17f,
                (if (LocaleController.isRTL) Gravity.LEFT else Gravity.RIGHT) or Gravity.CENTER_VERTICAL,
                56f, 0f, 16f, 0f
            )
        )
    }

    // Rounded ripple background, clipped to its outline
    private fun applyBackground(
        topLeft: Float,
        topRight: Float,
        bottomLeft: Float,
        bottomRight: Float,
        color: Int
    ) {
        // GradientDrawable.cornerRadii expects eight values, an x/y pair for each corner in the
        // order top-left, top-right, bottom-right, bottom-left. That is why bottomRight comes
        // before bottomLeft here.
        val radii = floatArrayOf(
            topLeft, topLeft,
            topRight, topRight,
            bottomRight, bottomRight,
            bottomLeft, bottomLeft
        )

        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = radii
            setColor(color)
        }
        // An opaque mask (-0x1 is 0xFFFFFFFF) with the same radii keeps the ripple inside the
        // rounded shape.
        val mask = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = radii
            setColor(-0x1)
        }
        val selectorColor = Theme.getColor("listSelectorSDK21")
        this.background = RippleDrawable(
            ColorStateList.valueOf(selectorColor),
            background,
            mask
        )

        // Clipping to the background's outline also clips the children, such as the divider, at
        // the rounded corners. invalidateOutline recomputes the outline after the background is
        // swapped.
        setClipToOutline(true)
        outlineProvider = ViewOutlineProvider.BACKGROUND
        invalidateOutline()
        // With zero elevation and no state list animator, the cell casts no shadow and does not
        // lift when pressed.
        elevation = 0f

        stateListAnimator = null
    }

    fun getIconView(): ImageView = iconView

    fun getLabelView(): TextView = labelView

    /**
     * This reads the switch even when the switch is hidden.
     */
    val isChecked: Boolean get() = switchView.isChecked

    /**
     * The top corners become square, the bottom corners keep a 16dp radius, and the divider is
     * hidden.
     */
    fun hideDivider() {
        applyBackground(
            0f, 0f,
            AndroidUtilities.dp(16f).toFloat(),
            AndroidUtilities.dp(16f).toFloat(),
            Theme.getColor("key_profile_container_bg")
        )
        dividerView.visibility = GONE
    }

    /**
     * Only the top corners are rounded here. Divider visibility is left as it was.
     */
    fun roundTopCorners() {
        applyBackground(
            AndroidUtilities.dp(16f).toFloat(),
            AndroidUtilities.dp(16f).toFloat(),
            0f, 0f,
            Theme.getColor("key_profile_container_bg")
        )
    }

    fun squareCorners() {
        applyBackground(0f, 0f, 0f, 0f, Theme.getColor("key_profile_container_bg"))
    }

    /**
     * This restores the construction defaults and returns this for chaining. It leaves alone
     * divider visibility and margin, the right text's margin, the label and right-text alpha,
     * dimWhenDisabled and the switch's checked state.
     */
    fun reset(): RoundedIconTextCell {
        applyBackground(
            AndroidUtilities.dp(16f).toFloat(),
            AndroidUtilities.dp(16f).toFloat(),
            AndroidUtilities.dp(16f).toFloat(),
            AndroidUtilities.dp(16f).toFloat(),
            Theme.getColor("key_profile_container_bg")
        )

        iconView.visibility = VISIBLE
        iconView.setImageDrawable(null)

        (labelView.layoutParams as LayoutParams).leftMargin = AndroidUtilities.dp(61f)
        // Assigning the params back is what makes the changed margin take effect.
        labelView.layoutParams = labelView.layoutParams
        labelView.text = ""
        labelView.setTextColor(Theme.getColor("key_global_general_text_color"))
        rightTextView.text = ""
        rightTextView.visibility = VISIBLE
        dotView.visibility = GONE
        arrowView.visibility = VISIBLE
        switchView.visibility = GONE

        return this
    }

    fun setDimWhenDisabled(dim: Boolean) {
        dimWhenDisabled = dim
    }

    fun setChecked(checked: Boolean) {
        switchView.setChecked(checked, false)
    }

    fun setIconResource(resId: Int): RoundedIconTextCell {
        return setContent(iconResId = resId) as RoundedIconTextCell
    }

    fun setIconDrawable(drawable: Drawable): RoundedIconTextCell {
        return setContent(iconDrawable = drawable) as RoundedIconTextCell
    }

    /**
     * A null argument leaves its view unchanged. If both icon arguments are given, iconResId wins.
     * This method never changes the visibility of the icon, right text or switch, nor any margin,
     * so anything hidden by setSwitchContent or setTextContent stays hidden until reset.
     */
    fun setContent(
        labelText: CharSequence? = null,
        rightText: CharSequence? = null,
        iconResId: Int? = null,
        iconDrawable: Drawable? = null,
        showDot: Boolean? = null,
        showArrow: Boolean? = null,
        showDivider: Boolean? = null
    ): RoundedIconTextCell {
        labelText?.let { labelView.text = it }
        rightText?.let { rightTextView.text = it }
        if (iconResId != null) iconView.setImageResource(iconResId)
        else if (iconDrawable != null) iconView.setImageDrawable(iconDrawable)
        showDot?.let { dotView.visibility = if (it) VISIBLE else GONE }
        showArrow?.let { arrowView.visibility = if (it) VISIBLE else GONE }
        showDivider?.let { dividerView.visibility = if (it) VISIBLE else GONE }
        return this
    }

    fun setLabelText(text: CharSequence): RoundedIconTextCell {
        labelView.text = text
        return this
    }

    fun setLabelColor(color: Int) {
        labelView.setTextColor(color)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Limit the right text to the space left beside the label and arrow
        if (rightTextView.visibility == VISIBLE && labelView.visibility != GONE) {
            measureChild(labelView, widthMeasureSpec, heightMeasureSpec)
            val widthSize = MeasureSpec.getSize(widthMeasureSpec)

            val labelLayoutParams = labelView.layoutParams as MarginLayoutParams
            val rightLayoutParams = rightTextView.layoutParams as MarginLayoutParams

            // Extra room for the arrow (16dp width + 8dp gap) is reserved only when the arrow is
            // visible and the right text's margin is below 36dp, meaning the margin does not
            // already clear the arrow. setTextContent sets that margin to 16dp unless showArrow is
            // true.
            val arrowPadding = if (arrowView.visibility == VISIBLE &&
                rightLayoutParams.rightMargin < AndroidUtilities.dp(36f))
                AndroidUtilities.dp(16f) + AndroidUtilities.dp(8f) else 0

            // Example in px at density 1: a width of 360, a label of 120 and label margins 61 and
            // 20, with a right margin of 36, give no arrowPadding, so 360 - 120 - 61 - 20 - 36 =
            // 123. With a right margin of 16 and the arrow visible, 360 - 120 - 61 - 20 - 16 - 24
            // = 119.
            val maxWidth =
                widthSize -
                        labelView.measuredWidth -
                        labelLayoutParams.leftMargin -
                        labelLayoutParams.rightMargin -
                        rightLayoutParams.rightMargin -
                        arrowPadding

            // A label wider than the space available would give a negative result, so the maximum
            // is clamped to 0.
            rightTextView.maxWidth = if (maxWidth < 0) 0 else maxWidth
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The children are measured with the given specs, but the cell's own height is forced to
        // 56dp whatever the height spec says.
        setMeasuredDimension(measuredWidth, AndroidUtilities.dp(56f))
    }

    /**
     * Puts a switch in place of the right text. Unlike setContent, the icon is hidden unless this
     * call passes one. The label moves to 16dp without an icon or to 61dp with one.
     */
    fun setSwitchContent(
        labelText: CharSequence? = null,
        checked: Boolean,
        iconResId: Int? = null,
        iconDrawable: Drawable? = null,
        showArrow: Boolean? = null,
        showDivider: Boolean? = null
    ): RoundedIconTextCell {
        labelText?.let { labelView.text = it }
        rightTextView.visibility = GONE
        switchView.visibility = VISIBLE
        switchView.setChecked(checked)

        iconView.visibility = GONE
        if (iconResId != null) {
            iconView.setImageResource(iconResId)
            iconView.visibility = VISIBLE
        } else if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable)
            iconView.visibility = VISIBLE
        }

        if (iconView.visibility == GONE) {
            (labelView.layoutParams as LayoutParams).leftMargin = AndroidUtilities.dp(16f)
            labelView.layoutParams = labelView.layoutParams
        } else {
            (labelView.layoutParams as LayoutParams).leftMargin = AndroidUtilities.dp(61f)
            labelView.layoutParams = labelView.layoutParams
        }

        showArrow?.let { arrowView.visibility = if (it) VISIBLE else GONE }

        showDivider?.let {
            dividerView.visibility = if (it) VISIBLE else GONE
            val divParams = dividerView.layoutParams as MarginLayoutParams
            // The divider margin is chosen from the icon arguments, which matches the icon's
            // visibility set above. It changes only when showDivider is non-null.
            if (iconDrawable == null && iconResId == null)
                divParams.leftMargin = AndroidUtilities.dp(16f)
            else
                divParams.leftMargin = AndroidUtilities.dp(61f)
            dividerView.layoutParams = divParams
        }

        return this
    }

    fun setRightText(text: CharSequence): RoundedIconTextCell {
        rightTextView.text = text
        return this
    }

    /**
     * Sets up an icon-free row. The icon is always hidden and the label moved to 16dp. The right
     * text's margin is adjusted only when rightText is non-null. It becomes 36dp only when
     * showArrow is true, otherwise 16dp, including when showArrow is null.
     */
    fun setTextContent(
        labelText: CharSequence? = null,
        rightText: CharSequence? = null,
        showArrow: Boolean? = null,
        showDivider: Boolean? = null
    ): RoundedIconTextCell {
        labelText?.let { labelView.text = it }
        rightText?.let {
            // Empty right text hides the view and keeps its previous text, instead of showing an
            // empty string.
            if (TextUtils.isEmpty(it)) {
                rightTextView.visibility = GONE
            } else {
                rightTextView.visibility = VISIBLE
                rightTextView.text = it
            }

            val rightLayoutParams = rightTextView.layoutParams as MarginLayoutParams
            if (showArrow == true) {
                rightLayoutParams.rightMargin = AndroidUtilities.dp(36f)
            } else {
                rightLayoutParams.rightMargin = AndroidUtilities.dp(16f)
            }
            rightTextView.layoutParams = rightLayoutParams
        }

        iconView.visibility = GONE
        (labelView.layoutParams as LayoutParams).leftMargin = AndroidUtilities.dp(16f)
        labelView.layoutParams = labelView.layoutParams

        if (showArrow != null) {
            arrowView.visibility = if (showArrow) VISIBLE else GONE
        }

        if (showDivider != null) {
            dividerView.visibility = if (showDivider) VISIBLE else GONE
            val divParams = dividerView.layoutParams as MarginLayoutParams
            // The start margin becomes 16dp when the divider is shown and 61dp when it is hidden;
            // a GONE divider is not drawn either way.
            if (showDivider) divParams.leftMargin = AndroidUtilities.dp(16f)
            else divParams.leftMargin = AndroidUtilities.dp(61f)
            dividerView.layoutParams = divParams
        }

        return this
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The right text's alpha is set only if it is visible at this moment. Text shown later
        // keeps whatever alpha it had.
        labelView.alpha = if (enabled || !dimWhenDisabled) 1.0f else 0.5f
        if (rightTextView.visibility == VISIBLE)
            rightTextView.alpha = if (enabled || !dimWhenDisabled) 1.0f else 0.5f
        if (rightTextView.visibility == VISIBLE)
            rightTextView.alpha = if (enabled || !dimWhenDisabled) 1.0f else 0.5f
    }

    fun setRightTextColor(color: Int) {
        rightTextView.setTextColor(color)
    }

    fun setArrowVisible(visible: Boolean): RoundedIconTextCell {
        arrowView.visibility = if (visible) VISIBLE else GONE
        return this
    }

    fun setDividerVisible(visible: Boolean): RoundedIconTextCell {
        dividerView.visibility = if (visible) VISIBLE else GONE
        return this
    }

    fun setDotVisible(visible: Boolean): RoundedIconTextCell {
        dotView.visibility = if (visible) VISIBLE else GONE
        return this
    }

    /**
     * This can only show the dot. It never hides it when no update is available.
     */
    fun updateDotVisibility() {
        if (UpdateController.updateAvailable) {
            dotView.visibility = VISIBLE
        }
    }
}

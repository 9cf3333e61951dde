/*
 * Builds a padded frame whose background is a rounded GradientDrawable outline, with a title and
 * per-month column at the start and a price and saving column at the end, both centred vertically.
 * setTier fills the four texts from a PremiumTier and setChecked restyles the outline's stroke;
 * the two are independent, so a caller sets both when binding.
 */
package org.normebex.ui.premium

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * One tier of the premium preview: its length, price, price per month and, for the yearly tier,
 * what it saves; the chosen tier is outlined.
 */
class PremiumTierCell(context: Context) : FrameLayout(context) {
    private val titleView = TextView(context)
    private val priceView = TextView(context)
    private val monthlyView = TextView(context)
    private val savingView = TextView(context)
    /**
     * One drawable instance serves as the background, so setChecked only changes its stroke in
     * place.
     */
    private val outline = GradientDrawable()
    var isChecked = false
        private set

    init {
        setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(12f))
        outline.cornerRadius = AndroidUtilities.dpf2(12f)
        background = outline
        val texts = LinearLayout(context)
        texts.orientation = LinearLayout.VERTICAL
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        // Colours are read from Theme when the cell is built, not when it is bound.
        titleView.setTextColor(Theme.getColor(Theme.key_primaryText))
        monthlyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        monthlyView.setTextColor(Theme.getColor(Theme.key_secondaryText))
        texts.addView(titleView)
        texts.addView(monthlyView)
        addView(texts, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        val right = LinearLayout(context)
        right.orientation = LinearLayout.VERTICAL
        // End gravity aligns the price and saving lines on their right edges.
        right.gravity = Gravity.END
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        priceView.setTextColor(Theme.getColor(Theme.key_primaryText))
        savingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        savingView.setTextColor(Theme.getColor(Theme.key_buttonBackground))
        right.addView(priceView)
        right.addView(savingView)
        addView(right, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
        // Gives the outline its unchecked 1dp stroke from the start; until then the drawable has
        // no stroke.
        setChecked(false, false)
    }

    /** Shows the tier; the yearly one also shows its saving. */
    fun setTier(tier: PremiumTier, yearly: Boolean) {
        titleView.text = tier.description
        priceView.text = LocaleController.formatString(R.string.PremiumTierPrice, tier.subscribePrice, tier.coinType)
        monthlyView.text = LocaleController.formatString(R.string.PremiumTierMonthly, tier.pricePerMonth, tier.coinType)
        // Every text is overwritten on each call, so a reused cell keeps nothing of its last tier;
        // the saving is emptied unless yearly with a positive saving, so a saving of 0 or a
        // monthly tier gives "".
        savingView.text = if (yearly && tier.saving > 0) LocaleController.formatString(R.string.PremiumTierSaving, tier.saving) else ""
    }

    fun setChecked(checked: Boolean, animated: Boolean) {
        // Checked gives a 2dp stroke in the button colour, unchecked a 1dp stroke in the secondary
        // text colour.
        isChecked = checked
        outline.setStroke(AndroidUtilities.dp(if (checked) 2f else 1f),
            Theme.getColor(if (checked) Theme.key_buttonBackground else Theme.key_secondaryText))
    }
}

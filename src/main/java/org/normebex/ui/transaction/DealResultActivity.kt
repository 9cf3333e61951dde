/*
 * Shows a fixed result screen for a guaranteed trade: a centred status line and a Done button,
 * both built in createView. The status text comes from resultText, which a subclass may override
 * to show another result. The back item and Done both just finish the fragment and hand nothing
 * back.
 */
package org.normebex.ui.transaction

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

/** A guaranteed trade was started: it waits for the other side to pay. Done closes it. */
open class DealResultActivity : BaseFragment() {

    /** The result the screen tells. */
    protected open fun resultText(): String =
        LocaleController.getString("GuaranteedWaittingOtherPay", R.string.GuaranteedWaittingOtherPay)

    override fun createView(context: Context): View {
        actionBar.setTitle(LocaleController.getString("GuaranteedTransactions", R.string.GuaranteedTransactions))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only id -1 closes the screen; other ids are ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.setBackgroundColor(Theme.getColor("fragmentWhiteBackground"))
        val text = TextView(context)
        text.id = R.id.tv_status
        // resultText is read only once, here, so an override must return its final text by the
        // time the view is built; later changes are not shown.
        text.text = resultText()
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        text.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        text.gravity = Gravity.CENTER
        layout.addView(text, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16f, 48f, 16f, 24f))
        val done = TextView(context)
        done.id = R.id.btnConfirm
        done.text = LocaleController.getString("Done", R.string.Done)
        done.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        done.setTextColor(Theme.getColor("text_white"))
        done.gravity = Gravity.CENTER
        // The background is a rounded rectangle whose 6dp corner radius is converted to pixels by
        // dp.
        done.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(6f), Theme.getColor("featuredStickers_addButton"))
        done.setOnClickListener { finishFragment() }
        layout.addView(done, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 16f, 0f, 16f, 0f))
        fragmentView = layout
        return layout
    }
}

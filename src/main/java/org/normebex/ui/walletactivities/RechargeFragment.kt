/*
 * Top-up screen: on create it starts listening for rechargeLimitLoaded and asks
 * walletRequestManager for the limits, then createView builds a vertical list with the amount
 * field first and one row per channel of walletRequestManager.walletAccount. The hint and the
 * channel check both read the limits through range(), so they agree. When the limits arrive, the
 * notification redraws the hint. Picking a row only marks it when the typed amount passes the
 * check.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.math.BigDecimal
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.DecimalDigitsInputFilter
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.ToastUtils2
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment

/**
 * The fiat wallet's top-up: the amount, checked against the top-up limits of the payment service,
 * and the channels it may come from (the wallet home loads them). The money itself arrives from
 * the channel's own payment service.
 */
class RechargeFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Set in createView; updateHint and selectChannel read it, so neither may run before the view
     * exists.
     */
    private lateinit var amountView: EditText
    /**
     * Index into walletAccount.channels, in the same order as the rows; -1 means no channel picked
     * yet.
     */
    private var selectedChannel = -1

    /**
     * The observer is registered before the request is sent, so the rechargeLimitLoaded
     * notification that the reply leads to finds this fragment listening.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.rechargeLimitLoaded)
        walletRequestManager.requestWalletLimit()
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.rechargeLimitLoaded)
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View {
        actionBar.setTitle(LocaleController.getString("Topup", R.string.Topup))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Item id -1 closes the screen; other ids are ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        amountView = EditText(context)
        amountView.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        amountView.filters = arrayOf(DecimalDigitsInputFilter())
        layout.addView(amountView)
        // Runs before the limits may have come, in which case range() yields 0 and the hint reads
        // "0-0" until didReceivedNotification calls it again.
        updateHint()
        // The rows follow the amount field, so channel i is child i + 1 of the layout, which
        // selectChannel relies on. A null account or channel list adds no rows.
        walletRequestManager.walletAccount?.channels?.forEachIndexed { index, channel ->
            val row = TextView(context)
            row.text = channel.name
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(12f))
            row.setOnClickListener { selectChannel(layout, index) }
            layout.addView(row)
        }
        fragmentView = layout
        return layout
    }

    /** The range a top-up may be, in yuan, from the limits last loaded (zero until they come). */
    private fun range(): Pair<BigDecimal, BigDecimal> {
        val limit = walletRequestManager.walletLimit
        // Each bound goes through WalletErrors.formatMoney and is parsed into a BigDecimal, so the
        // checks compare numeric values, not text.
        return BigDecimal(WalletErrors.formatMoney(limit?.rechargeSingleMin ?: 0L)) to BigDecimal(WalletErrors.formatMoney(limit?.rechargeSingleMax ?: 0L))
    }

    private fun updateHint() {
        val (min, max) = range()
        // With limits of 10 and 5000, the range argument becomes "10-5000" and is put into the
        // TopupRange text.
        amountView.hint = String.format(LocaleController.getString("TopupRange", R.string.TopupRange), "$min-$max")
    }

    /** Picks a channel for an amount within the limits; else tells it is not allowed. */
    private fun selectChannel(layout: LinearLayout, index: Int) {
        val text = amountView.text.toString()
        // Empty or non-numeric text, such as "" or ".", gives null and is rejected below.
        val amount = text.toBigDecimalOrNull()
        val (min, max) = range()
        // Both bounds are inclusive. With limits 10 to 5000: "0" fails the sign test, "9.99" is
        // under the minimum, and "5000" passes. Before the limits load, the range is 0 to 0, so
        // every positive amount is over the maximum.
        if (amount == null || amount.signum() <= 0 || amount < min || amount > max) {
            ToastUtils2.showToast("IllegalAmount", R.string.IllegalAmount, parentActivity, 0)
            return
        }
        selectedChannel = index
        // Starts at 1 to skip the amount field; child i is channel i - 1, and only that row stays
        // selected.
        for (i in 1 until layout.childCount) {
            layout.getChildAt(i).isSelected = i - 1 == index
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // The fragmentView check keeps updateHint from touching amountView before createView has
        // set it, which would throw for an uninitialized lateinit property.
        if (id == NotificationCenter.rechargeLimitLoaded && fragmentView != null) {
            updateHint()
        }
    }
}

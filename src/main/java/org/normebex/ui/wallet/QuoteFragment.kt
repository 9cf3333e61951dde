/*
 * Shows the quote list. onCreateView builds the action bar and binding, then creates one
 * TrendDrawables set that is shared by the layout and the adapter. A QuotesViewModel owns that
 * adapter. Each onStart fetches quotes and passes them to the view model on the UI thread, and
 * onDestroyView tells the view model to unsubscribe.
 */
package org.normebex.ui.wallet

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import io.dalberia.app.databinding.QuoteBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserConfig
import org.normebex.messenger.config.AppConfigs
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.myviews.ArrowDrawable
import org.normebex.ui.wallet.adapter.QuotesAdapter
import org.normebex.ui.wallet.model.fetchQuotes
import org.normebex.ui.wallet.viewModel.QuotesViewModel

class QuoteFragment : BaseFragment() {

    /**
     * Builds three arrows with the same 8x13dp bounds and colors, differing only in direction (0,
     * 1, -1), plus green and red backgrounds with 4dp corners. All are created once and reused for
     * every row.
     */
    class TrendDrawables(val context: Context) {

        val neutralArrow: ArrowDrawable = ArrowDrawable()
        val upArrow: ArrowDrawable = ArrowDrawable()
        val downArrow: ArrowDrawable = ArrowDrawable()
        val greenBackground = Theme.createRoundRectDrawable(
            AndroidUtilities.dp(4f),
            Theme.getColor("key_walletFocusItemQuotationGreen")
        )
        val redBackground = Theme.createRoundRectDrawable(
            AndroidUtilities.dp(4f),
            Theme.getColor("key_walletFocusItemQuotationRed")
        )

        init {
            neutralArrow.apply {
                setBounds(0, 0, AndroidUtilities.dp(8f), AndroidUtilities.dp(13f))
                direction = 0
                arrowColor = Theme.getColor("key_dayb2b2b2_night979799")
                fillColor = Theme.getColor("key_global_general_text_color")
            }
            upArrow.apply {
                setBounds(0, 0, AndroidUtilities.dp(8f), AndroidUtilities.dp(13f))
                direction = 1
                arrowColor = Theme.getColor("key_dayb2b2b2_night979799")
                fillColor = Theme.getColor("key_global_general_text_color")
            }
            downArrow.apply {
                setBounds(0, 0, AndroidUtilities.dp(8f), AndroidUtilities.dp(13f))
                direction = -1
                arrowColor = Theme.getColor("key_dayb2b2b2_night979799")
                fillColor = Theme.getColor("key_global_general_text_color")
            }
        }

        /**
         * Reads the quotation colour setting of the currently selected account on every call, so a
         * changed setting applies at the next call.
         */
        private fun getThemeType() = AppConfigs.getOrCreate(UserConfig.selectedAccount).getWalletQuotation()

        /**
         * An up or down arrow is returned only when position equals the absolute value of filter,
         * and the sign of filter picks the direction. For example, filter -2 with position 2 gives
         * downArrow, while position 1 gives neutralArrow. Filter 0 with position 0 gives
         * downArrow, because 0 is not greater than 0.
         */
        fun getArrowDrawable(position: Int, filter: Int): Drawable {
            return if (Math.abs(filter) == position) {
                if (filter > 0) {
                    upArrow
                } else {
                    downArrow
                }
            } else {
                neutralArrow
            }
        }

        /**
         * A setting of 1 makes the quote background green and the inverted background red. Any
         * other value swaps the two.
         */
        fun getQuoteBackground(): Drawable = if (getThemeType() == 1) greenBackground else redBackground
        fun getInvertedBackground(): Drawable = if (getThemeType() == 1) redBackground else greenBackground

    }

    private var binding: QuoteBinding? = null

    private var adapter: QuotesAdapter? = null

    override fun onCreateView(context: Context): View {
        actionBar.setBackIconResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.ic_ab_back)
        hasOwnBackground = true
        actionBar.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        actionBar.setTitle(LocaleController.getString("", x260ky.m720gs.a2m0t.wz00h.R.string.Quote))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    else -> {}
                }
            }
        })
        binding = QuoteBinding.inflate(LayoutInflater.from(context))
        val drawables = TrendDrawables(context)
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        binding?.trendDrawables = drawables
        QuotesViewModel(this).run {
            // The adapter is given the shared drawables and this view model, and it is also kept
            // in the fragment's adapter field.
            quotesAdapter = QuotesAdapter(drawables, this).also { this@QuoteFragment.adapter = it }
            binding?.viewModel = this
        }
        fragmentView = binding?.root
        // The view background uses the same theme key as the action bar, because hasOwnBackground
        // is set above.
        fragmentView.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        return fragmentView

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the subscriptions that the onStart fetches pass to the view model.
        binding?.viewModel?.unsubscribeAll()
    }

    override fun onStart() {
        super.onStart()
        // Quotes are fetched again on every start, and the view-model update is posted to the UI
        // thread. If the binding or view model is null by then, the update is skipped.
        fetchQuotes {
            AndroidUtilities.runOnUIThread {
                binding?.viewModel?.updateSubscriptions(it)
            }
        }
    }

}

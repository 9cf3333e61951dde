/*
 * Backs a wallet coin list screen. An observable adapter holds the chart records, the expanded and
 * empty flags drive the layout, and the open methods push receive, transfer and asset detail
 * screens onto the hosting fragment. Whole-list replacement goes through updateList, while
 * single-coin updates are posted to the UI thread before they reach the adapter.
 */
package org.normebex.ui.wallet.viewModel

import android.os.Bundle
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.wallet.AssetDetailActivity
import org.normebex.ui.wallet.QuoteFragment
import org.normebex.ui.wallet.ReceiveFragment
import org.normebex.ui.wallet.adapter.CoinDetailAdapter
import org.normebex.ui.wallet.model.WalletModel.ChartModel
import org.normebex.ui.walletactivities.DigitalWalletActivity

class WalletListViewModel(
    val context: BaseFragment,
    val profile: DigitalWalletActivity.WalletResources
){
    val expanded = ObservableBoolean(true)
    /**
     * Starts true, so the empty state shows until the first updateList call.
     */
    val empty = ObservableBoolean(true)
    val adapter = ObservableField<CoinDetailAdapter>(
        CoinDetailAdapter(context.parentActivity, profile, ArrayList<ChartModel>(), this)
    )

    fun openReceiveFragment() {
        context.presentFragment(ReceiveFragment())
    }

    fun openTransferFragment() {
        context.presentFragment(QuoteFragment())
    }

    fun toggleExpanded() {
        expanded.set(!expanded.get())
    }

    fun openCoinDetail(balance: ChartModel) {
        val bundle = Bundle().apply {
            putString("coinType", balance.coin)
            putBoolean("focused", true)
        }
        context.presentFragment(AssetDetailActivity().apply { setArguments(bundle) })
    }

    fun updateCoinDetail(coinType: String, detail: ChartModel) {
        // Posting to the UI thread lets callers on background threads change the adapter without
        // touching views off the main thread.
        AndroidUtilities.runOnUIThread {  notifyCoinChanged(coinType, detail) }
    }

    private fun notifyCoinChanged(coinType: String, detail: ChartModel) {
        adapter.get()?.updateCoin(coinType, detail)
    }

    fun updateList(list: ArrayList<ChartModel>) {
        empty.set(list.isEmpty())
        adapter.get()?.setList(list)
    }
}

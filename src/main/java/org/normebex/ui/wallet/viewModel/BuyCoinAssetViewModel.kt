/*
 * Backs a coin-purchase section: bindable name, symbol, price and list visibility, plus an adapter
 * of supported symbols. setSymbols computes an item width from the screen width and hands it to
 * the adapter with the data. openCoinDetail opens the detail screen for whatever coinType the
 * caller last assigned.
 */
package org.normebex.ui.wallet.viewModel

import android.os.Bundle
import android.view.View
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.wallet.AssetDetailActivity
import org.normebex.ui.wallet.adapter.BuyCoinAssetAdapter
import org.normebex.ui.wallet.model.WalletModel

class BuyCoinAssetViewModel(
    val fragment: BaseFragment,
    val adapter: BuyCoinAssetAdapter
) {
    val name = ObservableField<String>("")
    val symbol = ObservableField<String>("")
    val price = ObservableField<String>("")
    var listVisibility = ObservableInt(View.GONE)
    var coinType = ""
    private fun calculateItemWidth(itemCount: Int): Int {
        if (itemCount == 0) return 0
        val screenWidth = AndroidUtilities.displayMetrics.widthPixels

        // At most two items share the width, so lists of three or more still use half-width items.
        val displayCount = itemCount.coerceAtMost(2)
        // 左右各16dp边距，项之间18dp间距
        val totalMargins = AndroidUtilities.dp((displayCount - 1) * 18f + 32)
        val availableWidth = screenWidth - totalMargins
        // Example at density 3 on a 1080 px screen: two items take dp(50) = 150 px of margins,
        // leaving 465 px each. One item takes dp(32) = 96 px, leaving 984 px.
        return availableWidth / displayCount
    }

    fun getAdapterItem(position: Int): String? {
        return adapter.getSymbol(position)
    }


    fun openCoinDetail(){
        val fragment = AssetDetailActivity()
        val args = Bundle()
        // coinType is empty until set, and the detail screen receives it unchanged.
        args.putString("coinType", coinType)
        fragment.setArguments(args)
        this.fragment.presentFragment(fragment)
    }

    fun setSymbols(symbols: ArrayList<WalletModel.SupportSymbol>) {
        val itemWidth = calculateItemWidth(symbols.size)
        adapter.updateData(symbols, itemWidth)
    }
}

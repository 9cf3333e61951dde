/*
 * Holds an observable AssetAdapter for a MyAssetFragment's asset list. It starts with an empty
 * adapter, and setBalances swaps in a whole new adapter built from the given balances, so bound
 * views receive a new adapter instance rather than a changed one.
 */
package org.normebex.ui.wallet.viewModel

import androidx.databinding.ObservableField
import java.util.ArrayList
import org.normebex.ui.wallet.MyAssetFragment
import org.normebex.ui.wallet.adapter.AssetAdapter
import org.normebex.ui.wallet.model.WalletModel

class AssetListViewModel(context: MyAssetFragment, viewModel: AssetViewModel2) {
    val context = context
    val assetViewModel = viewModel
    val adapter: ObservableField<AssetAdapter>

    init {
        val adapter = AssetAdapter(context.parentActivity, viewModel, ArrayList())
        this.adapter = ObservableField(adapter)
    }

    fun setBalances(balances: ArrayList<WalletModel.Assets.AssetBalance>) {
        adapter.set(AssetAdapter(context.parentActivity, assetViewModel, balances))
    }

}

/*
 * Shows wallet asset balances in data-bound item_asset views. onCreateViewHolder inflates each
 * view and attaches its binding, and onBindViewHolder fetches that binding back from the item
 * view. Each bind wraps the balance in a new AssetItemViewModel2, builds WalletResources from the
 * context and sets the shared AssetViewModel2.
 */
package org.normebex.ui.wallet.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import io.dalberia.app.databinding.ItemAssetBinding
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.viewModel.AssetItemViewModel2
import org.normebex.ui.wallet.viewModel.AssetViewModel2
import org.normebex.ui.walletactivities.DigitalWalletActivity
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * data is a public var, so whoever changes it must notify the adapter for rows to refresh.
 */
class AssetAdapter(val context: Context, val viewModel: AssetViewModel2, var data: ArrayList<WalletModel.Assets.AssetBalance>) : RecyclerView.Adapter<AssetAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        /**
         * A null binding skips the row instead of failing.
         */
        val binding: ItemAssetBinding? = DataBindingUtil.getBinding(holder.itemView)
        binding?.apply {
            data[position].let {
                item = AssetItemViewModel2(it)
                // A new WalletResources is created on every bind, not once per adapter.
                resources = DigitalWalletActivity.WalletResources(context)
                viewModel = this@AssetAdapter.viewModel
                // Flushes the bindings now so a recycled row never shows stale values.
                executePendingBindings()
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The !! makes a null binding fail here instead of leaving a blank row later.
        val binding = DataBindingUtil.bind<ItemAssetBinding>(
            LayoutInflater.from(context).inflate(
                R.layout.item_asset,
                parent,false))!!
        return ViewHolder(binding.root)
    }

    override fun getItemCount() = data.size
}

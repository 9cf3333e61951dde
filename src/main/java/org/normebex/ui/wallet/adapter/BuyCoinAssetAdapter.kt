/*
 * Shows a row of supported coin symbols, each with its tip text, its icon and a rounded background
 * tinted by symbol. Callers pass a list and an optional fixed item width through updateData, which
 * redraws the whole list. getSymbol maps a position back to its symbol. Each ViewHolder owns one
 * GradientDrawable that is recoloured on every bind.
 */
package org.normebex.ui.wallet.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import io.dalberia.app.databinding.BuyCoinAssetBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.walletactivities.DigitalWalletActivity
import x260ky.m720gs.a2m0t.wz00h.R

class BuyCoinAssetAdapter(val context: Context, val mProfile: DigitalWalletActivity.WalletResources) : RecyclerListView.SelectionAdapter() {

    /**
     * Stays null until updateData is first called, and in that case the list shows no items.
     */
    var data: ArrayList<WalletModel.SupportSymbol>? = null
    /**
     * Item width in pixels written into each row's layout params, where 0 leaves the inflated
     * width.
     */
    var width = 0

    override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
        return true
    }

    /**
     * Returns null when no data is set, but an out-of-range position still throws from get.
     */
    fun getSymbol(position: Int): String? {
        return data?.get(position)?.symbol;
    }

    /**
     * An itemWidth of 0 keeps the inflated item width.
     */
    fun updateData(data: java.util.ArrayList<WalletModel.SupportSymbol>, itemWidth: Int) {
        this.data = data;
        width = itemWidth;
        notifyDataSetChanged();
    }


    override fun getItemCount(): Int {
        return data?.size ?: 0
    }


    private fun getCoinBackgroundColor(coinType: String): Int {
        // Only exact matches get their own key. For example, "USDT-TRC20" maps to
        // key_DEEFEA_20322F, while any other string, such as another network suffix, falls back to
        // the default key.
        return when (coinType) {
            "USDH-TRC20" -> Theme.getColor("key_FFE1E1_3C262A")
            "USDT-TRC20" -> Theme.getColor("key_DEEFEA_20322F")
            else -> Theme.getColor("key_buyCoinAssetBgColor")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        data?.get(position)?.let {
            if (holder is ViewHolder) {
                if (width != 0) {
                    // The safe call skips the width override when the view has no layout params.
                    val lp = holder.binding.root.layoutParams
                    lp?.width = width;
                }
                holder.bind(it, getCoinBackgroundColor(it.symbol));
                holder.binding.H.text = it.asserttips
                holder.binding.I.setImage(it.pic_url, "", null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.bind(LayoutInflater.from(context).inflate(
            R.layout.buy_coin_asset, parent,false)
        ) as BuyCoinAssetBinding?
        binding?.resources = this.mProfile
        return ViewHolder(binding!!)
    }



    class ViewHolder(val binding: BuyCoinAssetBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each holder has its own drawable, so recolouring one row leaves the others unchanged.
         */
        val background = GradientDrawable()

        init {
            background.setColor(Theme.getColor("key_buyCoinAssetBgColor"))
            // dp converts 10 density-independent units to whole pixels for the corner radius.
            background.cornerRadius = AndroidUtilities.dp(10f).toFloat()
        }

        fun bind(data: WalletModel.SupportSymbol, color: Int) {
            background.setColor(color)
            binding.F.background = background
            binding.H.text = data.asserttips
            binding.I.setImage(data.pic_url, "", null)
        }
    }
}

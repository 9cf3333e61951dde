/*
 * Draws each ChartModel of its list into an item_coin_detail row, building a CoinDetailViewModel
 * on every bind to format the coin, balance, price and trend. setList replaces the whole list and
 * redraws everything. updateCoin swaps one entry matched by coin and redraws that row alone. Taps
 * go to WalletListViewModel.openCoinDetail with the row's ChartModel.
 */
package org.normebex.ui.wallet.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.wallet.model.WalletModel.ChartModel
import org.normebex.ui.wallet.viewModel.CoinDetailViewModel
import org.normebex.ui.wallet.viewModel.WalletListViewModel
import org.normebex.ui.walletactivities.DigitalWalletActivity
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The wallet home's followed coins: one row a coin with its holding, price and change (through
 * CoinDetailViewModel); a tap opens the coin's detail.
 */
class CoinDetailAdapter(
    val context: Context,
    val profile: DigitalWalletActivity.WalletResources,
    private var list: ArrayList<ChartModel>,
    val viewModel: WalletListViewModel
) : RecyclerListView.SelectionAdapter() {

    /**
     * The four text views are looked up once per row view, so a bind doesn't search the layout
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coinView: TextView = itemView.findViewById(R.id.coinView)
        val balanceView: TextView = itemView.findViewById(R.id.balanceView)
        val priceView: TextView = itemView.findViewById(R.id.priceView)
        val trendView: TextView = itemView.findViewById(R.id.trendView)
    }

    fun setList(list: ArrayList<ChartModel>) {
        this.list = list
        notifyDataSetChanged()
    }

    /** A pushed price of one coin: its row is redrawn in place. */
    fun updateCoin(coinType: String, detail: ChartModel) {
        // Matched by coin only: with no match indexOfFirst gives -1 and the push is dropped, and
        // with duplicates only the first row is updated.
        val index = list.indexOfFirst { it.coin == coinType }
        if (index >= 0) {
            // The entry is replaced in the list given to setList or the constructor, since that
            // list is held, not copied.
            list[index] = detail
            notifyItemChanged(index)
        }
    }

    /**
     * Every row takes taps.
     */
    override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = true

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coin_detail, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        // A fresh view model per bind, so a reused holder keeps nothing of the row it showed
        // before.
        val row = CoinDetailViewModel().apply { applyDetail(item) }
        (holder as ViewHolder).apply {
            coinView.text = row.coin.get()
            coinView.setTextColor(Theme.getColor("key_global_general_text_color"))
            balanceView.text = row.balance.get()
            // A coin whose balance string is empty shows no balance line.
            balanceView.visibility = if (item.balance.isEmpty()) View.GONE else View.VISIBLE
            priceView.text = row.symbol.get() + row.price.get()
            // The sign comes from trendUp and the number from trendPercent: trendUp false with
            // trendPercent "2.5" shows "-2.5%".
            trendView.text = (if (row.trendUp.get()) "+" else "-") + row.trendPercent.get() + "%"
            trendView.setTextColor(if (row.trendUp.get()) row.positiveColorKey.get() else row.negativeColorKey.get())
            // The listener is set again on each bind, so a recycled row opens the coin it now
            // shows.
            itemView.setOnClickListener { viewModel.openCoinDetail(item) }
        }
    }
}

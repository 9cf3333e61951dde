/*
 * Shows one icon row for each selected pay type URL. updateIcons rebuilds the URL list from the
 * pay types flagged as selected, while addIconUrl and removeIconUrl change it one URL at a time.
 * Each change redraws the whole list. The shared BuyCoinViewModel2 is set once when a view is
 * created, and each bind makes a new PayTypeAdapter for that URL and refreshes it.
 */
package org.normebex.ui.wallet.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.dalberia.app.databinding.ItemPayTypeIconBinding
import org.normebex.ui.wallet.viewModel.BuyCoinViewModel2

class BuyCoinPayIconAdapter(val context: Context, val viewModel: BuyCoinViewModel2) : RecyclerView.Adapter<BuyCoinPayIconAdapter.ViewHolder>() {

    private var iconUrls = ArrayList<String>()

    class ViewHolder(val binding: ItemPayTypeIconBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(vm: org.normebex.ui.wallet.adapter.PayTypeAdapter) {
            // Bind Data
            binding.adapter = vm

            // The new adapter is refreshed right after it is set on the binding.
            vm.refresh()
        }
    }

    fun addIconUrl(url: String) {
        iconUrls.add(url)
        notifyDataSetChanged()
    }

    fun removeIconUrl(url: String) {
        // remove drops only the first matching URL; if the URL is absent, the list is unchanged
        // but still redraws.
        iconUrls.remove(url)
        notifyDataSetChanged()
    }

    fun updateIcons(list: MutableList<BuyCoinPayType>) {
        // Clearing first removes pay types that are no longer selected. For example, selected
        // flags true, false, true leave two URLs in their original order.
        iconUrls.clear()
        list.forEach {
            if (it.selected) {
                addIconUrl(it.iconUrl)
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = iconUrls.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A new PayTypeAdapter is built on every bind, so no state carries over between recycled
        // rows.
        val adapter = org.normebex.ui.wallet.adapter.PayTypeAdapter(iconUrls[position])
        holder.bind(adapter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(context)

        // Inflate the item view using data binding
        val payTypeIconBinding = ItemPayTypeIconBinding.inflate(inflater, parent, false)
        payTypeIconBinding.viewModel = viewModel

        return BuyCoinPayIconAdapter.ViewHolder(payTypeIconBinding)
    }
}

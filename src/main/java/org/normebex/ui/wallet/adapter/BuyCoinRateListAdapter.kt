/*
 * Lists selected payment options as rows, each showing a localized rate sentence built from the
 * option and the adapter's coinType. updateTypes fills items and refreshes the list, and each
 * bound row receives its item as the layout's vm variable, so nothing shows until updateTypes
 * runs.
 */
package org.normebex.ui.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.RecyclerView
import io.dalberia.app.databinding.BuyCoinRateBinding
import java.util.ArrayList
import org.normebex.messenger.LocaleController
import x260ky.m720gs.a2m0t.wz00h.R

class BuyCoinRateListAdapter(val coinType: String) :
    RecyclerView.Adapter<BuyCoinRateListAdapter.BuyCoinRateViewHolder>(){
    private var items: ArrayList<BuyCoinRateItem> = ArrayList()

    override fun onBindViewHolder(holder: BuyCoinRateViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyCoinRateViewHolder {
        val binding = BuyCoinRateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BuyCoinRateViewHolder(binding)
    }

    /**
     * Replaces the whole list rather than merging, and drops options whose selected flag is false,
     * so three options with one selected give one row.
     */
    fun updateTypes(types: List<BuyCoinPayType>){
        this.items.clear()
        for(t in types) {
            if(t.selected) {
                this.items.add(BuyCoinRateItem(t))
            }
        }
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return items.size
    }

    inner class BuyCoinRateItem (val type:BuyCoinPayType){
        /**
         * Formatted once, from name, symbol, rateAmount and the outer adapter's coinType, which is
         * why the class is inner; later changes to the option don't update it.
         */
        var text:ObservableField<String> = ObservableField(String.format(
            LocaleController.getString("buyCoinRateText", R.string.buyCoinRateText),
            type.name, type.symbol, type.rateAmount, coinType))

        val mainTextKey = org.normebex.ui.ActionBar.Theme.getColor("key_buy_coin_main_text")
    }

    class BuyCoinRateViewHolder(val binding: BuyCoinRateBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(vm: BuyCoinRateItem) {
            binding.vm = vm
        }
    }
}

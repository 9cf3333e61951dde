/*
 * Lists saved addresses for selection. Each row is bound to a CurrencyItemViewModel built from its
 * AddressBook.Address and a flag saying whether that address matches the one held in
 * SelectAddressViewModel. Every row also shares that same view model. Holders keep only the root
 * view, so the binding is looked up again from the view each time a row is bound.
 */
package org.normebex.ui.wallet.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import io.dalberia.app.databinding.AddressItemBinding
import org.normebex.ui.wallet.model.AddressBook
import org.normebex.ui.wallet.viewModel.CurrencyItemViewModel
import org.normebex.ui.wallet.viewModel.SelectAddressViewModel
import x260ky.m720gs.a2m0t.wz00h.R

class AddressListAdapter(val context: Context, val viewModel: SelectAddressViewModel, var data: ArrayList<AddressBook.Address>): RecyclerView.Adapter<AddressListAdapter.AddressViewHolder>() {
    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        // The !! throws if the inflated layout yields no data binding.
        val binding = DataBindingUtil.bind<AddressItemBinding>(
            LayoutInflater.from(context).inflate(R.layout.item_select_address, parent, false)
        )!!
        return AddressViewHolder(binding.root)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        DataBindingUtil.getBinding<AddressItemBinding>(holder.itemView)?.let { binding ->
            binding.item = CurrencyItemViewModel(
                context, data[position],

                viewModel.addressString?.let {
                    // This is a case-sensitive match against the row's address; a null
                    // addressString leaves the row unselected.
                    it.get().equals(data[position].address, false)
                } ?: false
            )
            binding.viewModel = viewModel
            // Applies the values at once, so a recycled row does not show the previous address for
            // a frame.
            binding.executePendingBindings()
        }
    }

    override fun getItemCount(): Int = data?.size ?: 0

    open class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

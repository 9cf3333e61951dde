/*
 * Exposes an observable adapter for a list of addresses that starts empty; views bound to the
 * field refresh when setAddresses replaces it.
 */
package org.normebex.ui.wallet.viewModel

import androidx.databinding.ObservableField
import org.normebex.ui.wallet.WalletContext
import org.normebex.ui.wallet.adapter.AddressListAdapter
import org.normebex.ui.wallet.model.AddressBook

class AddressListViewModel(
    val context: WalletContext,
    val viewModel: SelectAddressViewModel
){
    val adapter = ObservableField<AddressListAdapter>(
        AddressListAdapter(context.parentActivity, viewModel, ArrayList<AddressBook.Address>())
    )

    /**
     * Builds a new adapter instead of changing the old one, so setting the field notifies its
     * observers.
     */
    fun setAddresses(address: ArrayList<AddressBook.Address>) {
        adapter.set(AddressListAdapter(context.parentActivity, viewModel, address))
    }
}

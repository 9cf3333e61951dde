/*
 * Reads the saved addresses and two observable fields from the arguments, falling back to an empty
 * list and empty fields when a value is missing or of another type. It binds
 * SelectAddressViewModel to those fields and AddressListViewModel to the list, and shows both in
 * the wallet_list layout. The list model is given the select model, so a tapped row reaches it
 * through the list model.
 */
package org.normebex.ui.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.LinearLayoutManager
import io.dalberia.app.databinding.WalletListBinding
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.wallet.model.AddressBook
import org.normebex.ui.wallet.viewModel.AddressListViewModel
import org.normebex.ui.wallet.viewModel.SelectAddressViewModel
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The transfer's address picker: the user's saved addresses ("walletAddressList"); a tap writes
 * the chosen one into the transfer's fields ("currentWalletAddressString", "currentWalletAddress")
 * and closes the page.
 */
class WalletContext : WalletBaseFragment() {

    /**
     * A Bundle value cast to a generic type can't be checked at run time, and
     * getSerializable(String) is deprecated on newer Android; both warnings are muted.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun createView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("wallet_choose_address", R.string.wallet_choose_address))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val args = arguments
        // as? with ?: gives empty values when a key is absent or holds another type, so the page
        // opens empty instead of failing on the cast.
        val addresses = args?.getSerializable("walletAddressList") as? ArrayList<AddressBook.Address> ?: ArrayList()
        val addressString = args?.getSerializable("currentWalletAddressString") as? ObservableField<String> ?: ObservableField("")
        val address = args?.getSerializable("currentWalletAddress") as? ObservableField<AddressBook.Address> ?: ObservableField()

        // bind returns null when the inflated view has no data binding; !! turns that into a crash
        // here.
        val binding = DataBindingUtil.bind<WalletListBinding>(LayoutInflater.from(context).inflate(R.layout.wallet_list, null))!!
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        val viewModel = SelectAddressViewModel(this, addressString, address)
        // The list model gets the select model, so a chosen row's address goes through
        // SelectAddressViewModel.
        val listViewModel = AddressListViewModel(this, viewModel)
        listViewModel.setAddresses(addresses)
        binding.setViewModel(viewModel)
        binding.setListViewModel(listViewModel)
        fragmentView = binding.root
        return binding.root
    }
}

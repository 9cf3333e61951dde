/*
 * Lets the user pick an address book entry and writes it back into observable fields owned by the
 * caller.
 */
package org.normebex.ui.wallet.viewModel

import androidx.databinding.ObservableField
import org.normebex.ui.wallet.WalletContext
import org.normebex.ui.wallet.model.AddressBook

class SelectAddressViewModel(
    val context: WalletContext,
    currentWalletAddressString_: ObservableField<String>,
    currentWalletAddress_: ObservableField<AddressBook.Address>
) {
    private val tag = "SelectAddressViewModel"
    var addressString: ObservableField<String>? = currentWalletAddressString_
    var address: ObservableField<AddressBook.Address>? = currentWalletAddress_

    /**
     * Both fields are set before the screen closes, and a null field is skipped.
     */
    fun selectAddress(address: AddressBook.Address) {
        addressString?.set(address.address)
        this.address?.set(address)
        context.finishFragment()
    }
}

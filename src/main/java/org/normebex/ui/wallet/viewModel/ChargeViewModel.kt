package org.normebex.ui.wallet.viewModel

import androidx.databinding.ObservableField
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.config.AppConfig
import org.normebex.ui.wallet.ChargeActivity
import org.normebex.ui.wallet.model.AddressResponse
import org.normebex.ui.wallet.model.coinsByFlagX

/**
 * The deposit screen's state: the selected coin, its address and memo. Selecting a coin tab
 * fetches that coin's address; each address that arrives redraws the coin tabs with the selected
 * one first marked.
 */
class ChargeViewModel(private val fragment: ChargeActivity) {
    val coin = ObservableField(AppConfig.selectedCoin)
    val address = ObservableField("")
    val memo = ObservableField("")

    fun selectCoin(name: String) {
        AppConfig.selectedCoin = name
        coin.set(name)
        fragment.loadCoinAddress(false)
    }

    fun applyAddress(item: AddressResponse.Address) {
        fragment.hideLoading()
        coin.set(item.coin_type)
        address.set(item.address)
        memo.set(item.memo)
        fragment.addressText?.text = item.address
        fragment.clearCoinList()
        coinsByFlagX.forEach { c ->
            fragment.addCoinTab(c.coin, if (c.coin == AppConfig.selectedCoin) 0 else 1)
        }
    }

    /** Saves the address QR image once the storage permission is granted. */
    fun refresh() {
        try {
            val (_, file) = fragment.captureQrImage()
            AndroidUtilities.addMediaToGallery(file.absolutePath)
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }
}

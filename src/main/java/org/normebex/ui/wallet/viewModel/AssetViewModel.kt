/*
 * Holds the wallet summary shown through data binding: the balance text, a hide-balance flag saved
 * per account, an info list and a refresh interval. Asset data arrives through setData or
 * updateAssets. Both store it, reread the hide flag from preferences and rebuild balanceText;
 * updateAssets first recomputes the total from each coin_sum. Action methods open other screens
 * through the owning fragment. cycleCurrency loads the currency list once, then requests
 * conversion to the next currency. The reply is broadcast and followed by an asset refetch.
 */
package org.normebex.ui.wallet.viewModel

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import androidx.core.util.Consumer
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import java.math.BigDecimal
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.messenger.config.AppConfigs2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ptactivities.QrScanActivity
import org.normebex.ui.pwdRp.PwdRpActivity
import org.normebex.ui.wallet.AssetDetailActivity
import org.normebex.ui.wallet.ChargeActivity
import org.normebex.ui.wallet.CollectQrCodeActivity
import org.normebex.ui.wallet.MyAssetFragment
import org.normebex.ui.wallet.WithdrawActivity
import org.normebex.ui.wallet.model.ChangeCurrencyResponse
import org.normebex.ui.wallet.model.CurrencyListResponse
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.utils.WalletActions

class AssetViewModel(
    val fragment: BaseFragment,
    isMine: Boolean = false
) {
    private val TAG = "AssetViewModel"
    
    companion object {
        const val HIDE_STATE_KEY = "AssetHideState"
    }
    
    private val currentAccountId = UserConfig.selectedAccount
    val prefs = AppConfigs2.getInstance(currentAccountId).mainConfig
    private var assetsData: WalletModel.Assets? = null
    
    // Observable fields for data binding
    val isMine = ObservableBoolean(isMine)
    val isLoading = ObservableBoolean(false)
    /**
     * Loaded from the account's main config, so the hidden state survives restarts.
     */
    val hideBalance = ObservableBoolean(prefs.getBoolean(HIDE_STATE_KEY, false))
    val isVisible = ObservableBoolean(true)
    val balanceText = ObservableField<CharSequence>()
    
    // Observable list for data binding
    val infoList = ObservableArrayList<WalletModel.AssetDetails.AssetInfoItem>()
    
    // Refresh interval in milliseconds (5 seconds default)
    val refreshInterval = ObservableInt(5000)
    
    val copyListener = Consumer<String> { address: String ->
        copyToClipboard(address)
    }
    private val currencies = ArrayList<CurrencyListResponse.CurrencyInfo>()
    private var currencyIndex = 0

    private fun updateBalanceText() {
        val currency = assetsData?.sum?.currency ?: ""
        // Example: balance_sum "12.5" and currency "USD" give "12.5 USD". Without data the text is
        // "0.0 " with an empty currency.
        val originalText = "${assetsData?.sum?.balance_sum ?: "0.0"} $currency"
        val spannable = SpannableString(originalText)
        val smallTextSize = 20 // 设置较小的文字大小
        // The span covers only the trailing currency code, shown at 20 dip. With an empty currency
        // it has zero length.
        spannable.setSpan(
            AbsoluteSizeSpan(smallTextSize, true),
            spannable.length - currency.length,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // When hidden, the plain mask replaces the whole text, including the currency.
        balanceText.set(if (hideBalance.get()) "****" else spannable)
    }

    private fun updateTotalBalance(assets: WalletModel.Assets) {
        var totalBalance = BigDecimal.ZERO
        for (asset in assets.balance){
            // BigDecimal(String) keeps decimals exact: "1.5" plus "2.25" gives "3.75".
            totalBalance = totalBalance.add(BigDecimal(asset.coin_sum))
        }
        // The total is written into the stored model only when it has a sum object.
        assetsData?.sum?.balance_sum = "${totalBalance.toPlainString()}"
    }


    private fun copyToClipboard(address: String) {
        AndroidUtilities.addToClipboard(address)
    }

    fun onActionClick() {
        if (!isMine.get()){
            fragment.presentFragment(MyAssetFragment())
        } else {
            cycleCurrency(fragment)
        }
    }   

    fun toggleHideBalance() {
        hideBalance.set(!hideBalance.get())
        
        // Save the preference
        prefs.edit().putBoolean(HIDE_STATE_KEY, hideBalance.get()).apply()
        // Other listeners receive the current assets, so they can redraw with the new hide state.
        NotificationCenter.getInstance(currentAccountId).postNotificationName(NotificationCenter.walletAssetsUpdated, getWalletInfo().assets)
        // Update UI
        updateBalanceText()
    }

    fun openTransfer() {
        fragment.presentFragment(ChargeActivity())
    }
    
    fun openReceive() {
        fragment.presentFragment(PwdRpActivity())
    }
    
    fun openTransactions() {
        fragment.presentFragment(CollectQrCodeActivity())
    }
    
    fun openPtActivities() {
        fragment.presentFragment(QrScanActivity())
    }

    
    fun openSettings() {
        fragment.presentFragment(WithdrawActivity())
    }


    /**
     * Index wraps to 0 after the last currency. With an empty list the currencies are fetched
     * first, the index set to the one shown, and the cycle runs again once they arrive; an empty
     * reply requests nothing. With one currency the same currency is requested again.
     */
    fun cycleCurrency(context: BaseFragment) {
        if (currencies.isEmpty()) {
            WalletActions.fetchCurrencyList(currentAccountId, context) { data ->
                val list = data?.getOrNull(0) as? ArrayList<CurrencyListResponse.CurrencyInfo>
                if (!list.isNullOrEmpty()) {
                    currencies.addAll(list)
                    // If the shown currency is not in the list, indexOfFirst returns −1 and the
                    // index is clamped to 0. The recursive call then advances the index before it
                    // requests a currency.
                    currencyIndex = maxOf(0, list.indexOfFirst { it.currency == assetsData?.sum?.currency })
                    cycleCurrency(context)
                }
            }
            return
        }
        // Example with three currencies: index 2 goes to 0, and index 0 goes to 1.
        if (currencyIndex >= currencies.size - 1) {
            currencyIndex = 0
        } else {
            currencyIndex++
        }
        if (currencyIndex >= 0 && currencyIndex < currencies.size) {
            val currency = currencies[currencyIndex].currency
            WalletActions.exchangeCurrency(currentAccountId, context, currency,  { data -> onCurrencyChanged(context, data) })
        }
    }

    private fun onCurrencyChanged(context: BaseFragment, data: Array<out Any?>?) {
        if (data == null || data.isEmpty()) return
        val response = data[0] ?: return
        response as ChangeCurrencyResponse
        // The new coin detail is broadcast first, then a fresh asset fetch refreshes the balances
        // for the new currency.
        NotificationCenter.getInstance(currentAccountId).postNotificationName(NotificationCenter.walletCoinDetailUpdated, response.coin_detail)
        WalletActions.fetchAssets(currentAccountId, context)
    }

    fun openAssetDetail(asset: WalletModel.Assets.AssetBalance) {
        val fragment = AssetDetailActivity()
        val args = Bundle()
        args.putString("coinType", asset.coin_type)
        fragment.setArguments(args)
        this.fragment.presentFragment(fragment)
    }

    fun setData(assets: WalletModel.Assets, assetDetails: WalletModel.AssetDetails?) {
        this.assetsData = assets
        // Rereading the preference picks up hide-state changes made by another instance.
        hideBalance.set(prefs.getBoolean(HIDE_STATE_KEY, false))
        
        // Handle asset details if provided
        assetDetails?.let {
            // isLoading is true only for state 1.
            isLoading.set(it.state == 1)
            // Update the asset info list
            infoList.clear()
            infoList.addAll(it.info)
            // Update refresh interval (convert seconds to milliseconds)
            refreshInterval.set(it.time * 1000)
        }
        
        updateBalanceText()
    }


    fun updateAssets(asset: WalletModel.Assets, isRefresh: Boolean) {
        assetsData = asset
        updateTotalBalance(asset)
        hideBalance.set(prefs.getBoolean(HIDE_STATE_KEY, false))
        updateBalanceText()
    }
}

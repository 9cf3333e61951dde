/*
 * Backs a wallet asset summary by keeping the latest assets, a currency list and a cycling index,
 * and exposing observable flags and texts for data binding. bindAssets and updateAssets store
 * incoming assets, re-read the hidden flag from preferences and end in updateDisplayedBalance,
 * which refreshes balanceText and currencyText; toggleHidden also ends there. The action tap
 * either cycles to the next currency or presents MyAssetFragment. Cycling asks WalletActions to
 * switch currency, and its callback broadcasts the result and re-fetches assets. The other methods
 * present further fragments from the hosting BaseFragment.
 */
package org.normebex.ui.wallet.viewModel

import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.util.Consumer
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import java.math.BigDecimal
import java.util.ArrayList
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.messenger.browser.BrowserLauncher
import org.normebex.messenger.config.AppConfigs2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ptactivities.QrScanActivity
import org.normebex.ui.wallet.AssetDetailActivity
import org.normebex.ui.wallet.ChargeActivity
import org.normebex.ui.wallet.CollectQrCodeActivity
import org.normebex.ui.wallet.MyAssetFragment
import org.normebex.ui.wallet.WithdrawActivity
import org.normebex.ui.wallet.model.CurrencyListResponse
import org.normebex.ui.wallet.model.ChangeCurrencyResponse
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.utils.WalletActions

class AssetViewModel2(val context: BaseFragment, mine: Boolean = false) {

    companion object {
        /**
         * Preferences key for the hidden state, which is read at construction and again on every
         * bind or update.
         */
        const val hideStateKey = "AssetHideState"
    }

    private val logTag = "AssetViewModel"

    private val accountId = UserConfig.selectedAccount
    val preferences: SharedPreferences = AppConfigs2.getInstance(accountId).mainConfig
    /**
     * Null until bindAssets or updateAssets runs, and while it is null updateDisplayedBalance
     * shows "0.0".
     */
    private var assets: WalletModel.Assets? = null
    private var currencies = ArrayList<CurrencyListResponse.CurrencyInfo>()
    /**
     * Position in currencies that cycleCurrency steps from; setCurrencies aligns it with the
     * currency being shown.
     */
    private var currencyIndex = 0

    val isMine = ObservableBoolean(mine)
    val isVerified = ObservableBoolean(false)
    val isHidden = ObservableBoolean(preferences.getBoolean(hideStateKey, false))
    val isEnabled = ObservableBoolean(true)

    val balanceText = ObservableField("")
    val currencyText = ObservableField("")
    /**
     * Starts at 5000 and is replaced in updateAssets by the details time multiplied by 1000.
     */
    val updateTime = ObservableInt(5000)
    val infoList = ObservableArrayList<WalletModel.AssetDetails.AssetInfoItem>()

    /**
     * Each string delivered here goes to showToast, which opens it with BrowserLauncher in the
     * parent activity.
     */
    val toastEvent = Consumer<String> {
        showToast(it)
    }

    fun bindAssets(assets: WalletModel.Assets, shouldRefresh: Boolean) {
        this.assets = assets
        // This call must follow the assignment above, because computeBalanceSum writes the total
        // into this.assets and not into its argument.
        computeBalanceSum(assets)
        isHidden.set(preferences.getBoolean(hideStateKey, false))
        updateDisplayedBalance()
    }

    // Stores the summed coin balances of the given assets as the current balance sum
    private fun computeBalanceSum(newAssets: WalletModel.Assets) {
        var totalAssets = BigDecimal.ZERO
        // BigDecimal adds the decimal digits exactly, so 1.5 plus 2.25 gives 3.75 with no binary
        // rounding.
        newAssets.balance.forEach { balance -> totalAssets = totalAssets.add(BigDecimal(balance.coin_sum)) }
        // toPlainString keeps large or tiny sums out of exponent notation.
        assets?.sum?.balance_sum = totalAssets.toPlainString()
    }

    fun onActionClicked() {
        when {
            isMine.get() -> cycleCurrency(context)
            else -> context.presentFragment(MyAssetFragment())
        }
    }

    fun toggleHidden() {
        isHidden.set(!isHidden.get())
        // The flag is persisted before the notification is posted, so any bindAssets or
        // updateAssets it triggers re-reads the new value instead of reverting it.
        preferences.edit()
            .putBoolean(hideStateKey, isHidden.get())
            .apply()
        NotificationCenter.getInstance(accountId).postNotificationName(
            NotificationCenter.walletAssetsUpdated, getWalletInfo().assets
        )
        updateDisplayedBalance()
    }

    /**
     * While hidden, the balance shows four asterisks and the currency is blank; with no assets
     * yet, it shows "0.0" and no currency.
     */
    private fun updateDisplayedBalance() {
        val balance = when {
            isHidden.get() -> "****"
            assets != null -> assets!!.sum.balance_sum
            else -> "0.0"
        }
        balanceText.set(balance)

        val currency = when {
            isHidden.get() -> ""
            assets != null -> assets!!.sum.currency
            else -> ""
        }
        currencyText.set(currency)
    }

    fun openPageOne() {
        context.presentFragment(ChargeActivity())
    }

    fun openPageTwo() {
        context.presentFragment(CollectQrCodeActivity())
    }

    fun openPageThree() {
        context.presentFragment(QrScanActivity())
    }

    fun openPageFour() {
        context.presentFragment(WithdrawActivity())
    }

    fun cycleCurrency(context: BaseFragment) {
        // The index wraps to 0 after the last entry, so three currencies give 0, 1, 2, 0. With an
        // empty list, size - 1 is -1, the index becomes 0, and the range check below skips the
        // request.
        currencyIndex = if (currencyIndex >= currencies.size - 1) 0 else currencyIndex + 1
        if (currencyIndex >= 0 && currencyIndex < currencies.size) {
            // The callback runs after the switch completes and hands the response to
            // onCurrencyChanged.
            WalletActions.exchangeCurrency(
                accountId, context,
                currencies[currencyIndex].currency
            ) { args -> onCurrencyChanged(context, args) }
        }
    }

    private fun onCurrencyChanged(context: BaseFragment, args: Array<out Any?>?) {
        if (args.isNullOrEmpty()) return
        // Null or empty args are ignored. The first argument is cast to ChangeCurrencyResponse.
        val response = (args[0] ?: return) as ChangeCurrencyResponse
        NotificationCenter.getInstance(accountId)
            .postNotificationName(NotificationCenter.walletInfoUpdated, response.coin_detail)
        // Assets are reloaded after the change so they can be bound again with the new currency.
        WalletActions.fetchAssets(accountId, context)
    }

    fun openAssetDetail(asset: WalletModel.Assets.AssetBalance) {
        val args = Bundle()
        args.putString("coinType", asset.coinType)
        // focused is sent as true only when the asset's value is exactly 1.
        args.putBoolean("focused", asset.focused == 1)
        val fragment = AssetDetailActivity()
        fragment.arguments = args
        context.presentFragment(fragment)
    }

    fun updateAssets(assets: WalletModel.Assets, details: WalletModel.AssetDetails?) {
        this.assets = assets
        isHidden.set(preferences.getBoolean(hideStateKey, false))
        // Without details, only the assets and the hidden flag change, and verification, info
        // items and update time keep their previous values.
        details?.let {
            isVerified.set(it.state == 1)
            infoList.clear()
            infoList.addAll(it.info)
            // A time of 5, for example, gives 5000, the same as the initial value.
            updateTime.set(it.time * 1000)
        }
        updateDisplayedBalance()
    }

    fun setCurrencies(currencies: ArrayList<CurrencyListResponse.CurrencyInfo>) {
        this.currencies = currencies
        // If no entry matches the currency being shown, currencyIndex keeps its old value, and
        // cycleCurrency steps on from there.
        for (info in currencies) {
            if (info.currency == currencyText.get()) {
                currencyIndex = currencies.indexOf(info)
            }
        }
    }

    private fun showToast(link: String) {
        BrowserLauncher.openUrl(context.parentActivity, link)
    }
}

/*
 * Drives the wallet home screen: it loads wallet info, passes it to the asset, focus list,
 * buy-coin and control view models, and then keeps prices current from a pushed rate stream. The
 * loaded info is cached through setWalletInfo and cnyRate is kept here. onRatesPushed later edits
 * that cache in place and notifies the asset view model and other listeners. A single loading
 * dialog is tracked so it can be dismissed later.
 */
package org.normebex.ui.wallet.viewModel

import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import java.math.BigDecimal
import java.math.RoundingMode
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.wallet.model.RateQuote
import org.normebex.ui.wallet.model.RateUpdateEvent
import org.normebex.ui.wallet.model.SendData
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.fetchMainInfo
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.model.setWalletInfo
import org.normebex.ui.wallet.model.toBigDecimalOrOne
import org.normebex.ui.wallet.model.toBigDecimalOrZero
import org.normebex.ui.wallet.utils.WalletPush

class WalletHomeViewModel (
    val context: BaseFragment,
    private val mAssetViewModel: AssetViewModel,
    private val mFocusViewModel: WalletListViewModel,
    private val mBuyCoinViewModel: BuyCoinAssetViewModel,
    private val mAdBannerVm: AdsVisibilityViewModel,
    private val mFunctionViewModel: OtcControlsViewModel
) {
    /**
     * Only the most recently shown dialog is tracked, and showDialog replaces it.
     */
    private var dialog: LoadingDialog? = null
    var cnyRate:String? = null

    var visibility = ObservableInt(View.GONE)
    val hasControlInfo = ObservableBoolean(false)
    fun showDialog(
        cancelable: Boolean = false,
        onDismiss: () -> Unit = {}
    ) {
        dialog = LoadingDialog(context.parentActivity).also {
            it.setCancelable(cancelable)
        }
        context.showDialog(dialog, true, false) { onDismiss() }
    }

    /**
     * Returns whether the tracked dialog was showing before it was dismissed, and false when no
     * dialog is tracked.
     */
    fun dismissDialog(): Boolean {
        dialog?.let {
            val isShowing = it.isShowing
            dialog?.dismiss()
            dialog = null
            return isShowing
        }
        return false
    }

    /**
     * Order in the success callback matters: cnyRate must be stored before subscribeRates, because
     * the CNY conversions in onRatesPushed divide by it. The other three callbacks do nothing.
     */
    fun fetchWalletInfo() {
        fetchMainInfo(
            context.currentAccount,
            {
                setWalletInfo(it)
                cnyRate = it.cny_rate
                applyWalletData(it)
                subscribeRates()
            },
            { },
            { },
            { }
        )
    }

    fun applyWalletData(info: WalletModel) {
        mAssetViewModel.setData(info.assets, info.broadcast)
        hasControlInfo.set(info.control.info.isNotEmpty())
        mFunctionViewModel.bindControls(info.control)
        mFocusViewModel.updateList(info.coin_detail)
        // Buy-coin symbols are passed on only when buycoins_support is 1; otherwise the previous
        // list is left as it is.
        if (info.buycoins_support == 1) {
            mBuyCoinViewModel.setSymbols(info.buycoins_support_info.supportsymbol)
        }
    }

    private fun subscribeRates() {
        val sub = WalletPush.Subscription(
            type = "get_rate_ex",
            subscribeJson = AndroidUtilities.gson.toJson(SendData("get_rate_ex")),
            unsubscribeJson = AndroidUtilities.gson.toJson(SendData("cancel_rate_ex")),
            eventClass = RateUpdateEvent::class.java,
            onMessage = { event ->
                if (event is RateUpdateEvent) {
                    onRatesPushed(event.data)
                }
            }
        )
        // The subscription is registered first, and then WalletPush is asked to ensure a
        // connection exists.
        WalletPush.subscribe(sub)
        WalletPush.ensureConnected()
    }

    // Applies pushed rates to the cached coin details and balances
    fun onRatesPushed(hashMap: HashMap<String, RateQuote>) {
        var isChange = false
        var coins = getWalletInfo().coin_detail
        var assets = getWalletInfo().assets
        // Every pushed key is matched by coin name against both the cached coin details and the
        // balances, and each match sets isChange.
        hashMap.forEach { (key, value) ->
            coins.forEach {
                if (key == it.coin) {
                    val usdTrends = BigDecimal(value.rate.toString())
                        .subtract(BigDecimal(it.usd_rate))
                        .toPlainString()
                    it.trends_percent = BigDecimal(usdTrends)
                        .multiply(BigDecimal("100"))
                        .divide(BigDecimal(it.usd_rate), 2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString()
                    if (it.lc == "CNY") {
                        it.price = BigDecimal(value.rate.toString())
                            .divide(BigDecimal(cnyRate), 4, BigDecimal.ROUND_HALF_UP)
                            .toPlainString()

                        // Open is divided by cnyRate, or by 1 when cnyRate is null, keeping the
                        // scale of the open value with half-even rounding: an open of 1.00 and a
                        // cnyRate of 3 give 0.33.
                        it.open = toBigDecimalOrZero(value.open)
                            .divide(toBigDecimalOrOne(cnyRate ?: 1), RoundingMode.HALF_EVEN)
                            .toPlainString()
                    } else {
                        it.price = value.rate.toString()
                        it.open = value.open
                    }

                    it.trends_percent = value.trendsper

                    // trends is price minus open; for example, 5.0000 minus 4.50 gives 0.5000.
                    it.trends = BigDecimal(it.price)
                        .subtract(BigDecimal(it.open))
                        .toPlainString()

                    // Each updated coin is also passed to the focus list view model right away.
                    mFocusViewModel.updateCoinDetail(key, it)
                    isChange = true
                }
            }
            // The coin and balance lists are written back into the cached wallet info after each
            // pushed key.
            getWalletInfo().coin_detail = coins
            assets.balance.forEach {
                if (key == it.coin) {
                    if (it.lc == "CNY") {
                        // CNY price is rate / cnyRate at 4 decimals, e.g. 2.5 / 0.5
                        // gives 5.0000.
                        it.price = BigDecimal(value.rate.toString())
                            .divide(BigDecimal(cnyRate), 4, BigDecimal.ROUND_HALF_UP)
                            .toPlainString()
                        it.open = toBigDecimalOrZero(value.open)
                            .divide(toBigDecimalOrOne(cnyRate ?: 1), RoundingMode.HALF_EVEN)
                            .toPlainString()
                    } else {
                        it.price = value.rate.toString()
                        it.open = value.open
                    }
                    it.trendsPercent= value.trendsper
                    // Value is balance times the new price, rounded to 2 decimals; for example, a
                    // balance of 2 at 5.0000 gives 10.00.
                    it.value = BigDecimal(it.balance)
                        .multiply(BigDecimal(it.price))
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString()
                    isChange = true
                }
            }
            getWalletInfo().assets = assets
        }
        // Observers are told only when some coin matched, and the notification is posted on the UI
        // thread.
        if (isChange) {
            mAssetViewModel.updateAssets(assets, true)
            AndroidUtilities.runOnUIThread {
                NotificationCenter.getInstance(context.currentAccount)
                    .postNotificationName(NotificationCenter.walletRatesChanged)
            }
        }
    }
}

/*
 * Backs an asset detail screen with observable fields that a data-binding layout reads through the
 * getters at the bottom. setCoin is the main entry point. It fills the amount, value, price and
 * change texts from one AssetBalance, maps the coin's config statuses to Availability values, and
 * refreshes the support tip. switchCurrency loads a currency list on first use and then cycles
 * through it. Each step asks WalletActions to exchange to the next currency, then broadcasts
 * coinDetailChanged and fetches the assets again. The open methods push other fragments through
 * host with the selected coin type in a Bundle, so setCoin needs to run first. Otherwise they pass
 * an empty or null type, or, in openReceivePage, do nothing.
 */
package org.normebex.ui.wallet.viewModel

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import java.math.BigDecimal
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.ChargeActivity
import org.normebex.ui.wallet.AssetDetailActivity
import org.normebex.ui.wallet.TransferActivity
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.WithdrawActivity
import org.normebex.ui.wallet.model.ChangeCurrencyResponse
import org.normebex.ui.wallet.model.CurrencyListResponse
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.findCoinConf
import org.normebex.ui.wallet.model.formatAmount
import org.normebex.ui.wallet.model.formatForCoin
import org.normebex.ui.wallet.model.getCoinConf
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.model.toTwoDecimals
import org.normebex.ui.wallet.utils.WalletActions
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * host is the fragment used both to present other pages and as the context handed to every
 * WalletActions call.
 */
class AssetDetailViewModel(context: WalletBaseFragment) {
    private val host: WalletBaseFragment = context

    private val amountText = ObservableField("")
    private val coinName = ObservableField("")
    private val valueText = ObservableField("")  // 折合价值
    private val lastValueText = ObservableField("")
    /**
     * Index into currencyList of the currency last requested. It starts at 0, so with more than
     * one entry the first cycle requests index 1.
     */
    private var currencyIndex = 0

    // 最新价格
    private val priceText = ObservableField(SpannableStringBuilder(""))

    /**
     * Written only by setFocused and forwarded by openTransferPage as the "focused" argument.
     */
    private var focused: Boolean = false
    /**
     * Empty until loadCurrencies replaces it with the fetched list; switchCurrency uses its
     * emptiness to decide whether to fetch first.
     */
    private var currencyList = ArrayList<CurrencyListResponse.CurrencyInfo>()


    // 涨/跌幅
    private val changeText = ObservableField("-")
    private val changeVisible = ObservableBoolean()
    private val transferEnabled = ObservableBoolean(false)
    private val tipsText = ObservableField("")

    // 是否支持访问
    private val buyState = ObservableField(Availability.HIDE)
    private val sellState = ObservableField(Availability.HIDE)
    private val swapState = ObservableField(Availability.HIDE)
    private val depositState = ObservableField(Availability.HIDE)
    /**
     * Holds View.VISIBLE or View.GONE, and updateSupportTips is its only writer.
     */
    private val tipsVisibility = ObservableField<Int>(View.GONE)
    // 当前选中的coin信息
    private var selectedCoin: WalletModel.Assets.AssetBalance? = null

    /**
     * Read once when the view model is built, so every request and notification here uses that
     * account.
     */
    private val currentAccount = UserConfig.selectedAccount

    /**
     * Moves to the next currency, wrapping to 0 after the last entry. For example, with 3 entries,
     * index 2 goes to 0. An empty currencyList does nothing.
     */
    private fun cycleCurrency(context: BaseFragment) {
        if (currencyList.isNotEmpty()) {
            // The index advances before the request is made, whatever the request later returns.
            if (currencyIndex >= currencyList.size - 1) {
                currencyIndex = 0
            } else {
                currencyIndex += 1
            }
            var currency = currencyList[currencyIndex].currency
            // The callback posts coinDetailChanged first and only then requests the asset list
            // again.
            WalletActions.exchangeCurrency(currentAccount, context, currency) { args ->
                if (args != null && args.size > 0) {
                    // A null first argument ends the callback with no notification and no refetch.
                    // The cast below throws ClassCastException if the payload is some other type.
                    var respData = args[0] ?: return@exchangeCurrency
                    respData as ChangeCurrencyResponse

                    // 通知用户币种切换完成
                    NotificationCenter.getInstance(currentAccount)
                        .postNotificationName(
                            NotificationCenter.coinDetailChanged,
                            respData.coin_detail
                        )
                    // 重新拉取资产列表
                    WalletActions.fetchAssets(currentAccount, context)
                }
            }
        }
    }




    /**
     * Shows the asserttips of the first supportsymbol entry whose symbol matches the selected coin
     * type, ignoring case. Each earlier non-matching entry sets GONE, which a later match
     * overrides. With an empty list neither field changes.
     */
    private fun updateSupportTips() {
        var supportSymbol = getWalletInfo().buycoins_support_info.supportsymbol
        for (item in supportSymbol) {
            if (item.symbol.lowercase() == selectedCoin?.coinType?.lowercase()) {
                tipsVisibility.set(View.VISIBLE)
                tipsText.set(item.asserttips)
                break
            } else {
                tipsVisibility.set(View.GONE)
            }
        }
    }

    private fun loadCurrencies() {
        // Replaces currencyList with the fetched list and cycles at once, so the first
        // switchCurrency both loads and switches. For example, a fetched list of three moves
        // currencyIndex from 0 to 1.
        WalletActions.fetchCurrencyList(currentAccount, host) { args ->
            if (args != null && args.size > 0) {
                var data = args[0] ?: return@fetchCurrencyList
                currencyList = data as ArrayList<CurrencyListResponse.CurrencyInfo>
                cycleCurrency(host)
            }
        }
    }

    /**
     * setCoin maps each status to one of these: 1 gives ENABLE, 0 gives HIDE, and any other value
     * gives DISABLE.
     */
    enum class Availability {
        ENABLE,
        DISABLE,
        HIDE
    }

    /**
     * Fetches on first use only; later calls cycle the cached list without fetching again.
     */
    fun switchCurrency() {
        if (currencyList == null || currencyList.size == 0) {
            loadCurrencies()
        } else {
            cycleCurrency(host)
        }
    }


    /**
     * Does nothing when no coin has been set. The other open methods still present their page,
     * with an empty or null coin type.
     */
    fun openReceivePage() {
        selectedCoin?.let {
            host.presentFragment(ChargeActivity().also { f ->
                f.arguments = Bundle().also { args ->
                    args.putString("coinType", it.coinType)
                }
            })
        }
    }

    fun openWithdrawPage() {
        host.presentFragment(TransferActivity().also { f ->
            f.arguments = Bundle().also { args ->
                args.putString("coinType", selectedCoin?.coinType ?: "")
            }
        })
    }

    /**
     * amountText comes from balance, while valueText and lastValueText are formatted from amount
     * and value with the coin type.
     */
    fun setCoin(coin: WalletModel.Assets.AssetBalance) {
        selectedCoin = coin
        amountText.set(coin.balance.toTwoDecimals())
        coinName.set(coin.currency)
        // 折合估值
        valueText.set(formatForCoin(coin.amount, coin.coinType))
        lastValueText.set(formatForCoin(coin.value, coin.coinType))
        priceText.set(
            LocaleController.getString("currentPrice", R.string.currentPrice).let { lastValueTip ->
                SpannableStringBuilder(lastValueTip).let { b ->
                    var start = b.length
                    // This local shadows the amountText field, which stays untouched here. The
                    // spans cover only the formatted price. With a label of length 6 and price
                    // "1.23", color and bold apply to indexes 6 through 9, leaving the space and
                    // currency plain.
                    var amountText = formatAmount(BigDecimal(coin.price))
                    b.append(amountText + " " + coin.currency)
                    b.setSpan(
                        ForegroundColorSpan(
                            Theme.getColor("key_walletAssetDetailCurrentPrice")
                        ), start, start + amountText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    b.setSpan(
                        StyleSpan(Typeface.BOLD), start, start + amountText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    b
                }
            }
        )
        // Adds a plus sign unless the value already starts with a minus: "2.5" becomes "+2.5%" and
        // "-1.2" stays "-1.2%".
        changeText.set("${if (coin.changePercent.startsWith("-")) "" else "+"}${coin.changePercent}%")
        // True when the text does not start with a minus, so "+2.5%" gives true and "-1.2%" gives
        // false. A null text gives false.
        changeVisible.set(changeText.get().let { !(it?.startsWith("-") ?: true) })

        // 获取该货币的配置
        val coinConf = getCoinConf().find { it.coinType == coin.coinType }
        // When getCoinConf has no entry for this coin type, all four states keep their earlier
        // values, initially HIDE.
        coinConf?.let { coinConf ->
            /**
             * 买入状态 0 - 已关闭 1 - 开启 2 - 维护
             */
            buyState.set(
                when (coinConf.buyStatus) {
                    // Status 2, maintenance, falls to the else branch below and shows the action
                    // disabled rather than hidden.
                    1 -> {
                        Availability.ENABLE
                    }

                    0 -> {
                        Availability.HIDE
                    }

                    else -> {
                        Availability.DISABLE
                    }
                }
            )

            /**
             * 卖出状态 0 - 已关闭 1 - 开启 2 - 维护
             */
            sellState.set(
                when (coinConf.sellStatus) {
                    1 -> {
                        Availability.ENABLE
                    }

                    0 -> {
                        Availability.HIDE
                    }

                    else -> {
                        Availability.DISABLE
                    }
                }
            )

            /**
             * swapStatus 底部分区兑换状态 0 - 已关闭 1 - 启动 2 - 维护
             * exchangeStatus 买入卖出兑换状态 0 - 已关闭 1 - 启动 2 - 维护
             */
            swapState.set(
                if (coinConf.swapStatus == 1 || coinConf.exchangeStatus == 1) {
                    // Either flag at 1 enables, and only both at 0 hides. For example, swapStatus
                    // 2 with exchangeStatus 0 gives DISABLE.
                    Availability.ENABLE
                } else if (coinConf.swapStatus == 0 && coinConf.exchangeStatus == 0) {
                    Availability.HIDE
                } else {
                    Availability.DISABLE
                }
            )
            /**
             * 存款状态 0 - 已关闭 1 - 启动 2 - 维护
             */
            depositState.set(
                when (coinConf.depositStatus) {
                    1 -> {
                        Availability.ENABLE
                    }

                    0 -> {
                        Availability.HIDE
                    }

                    else -> {
                        Availability.DISABLE
                    }
                }
            )
        }
        // Runs last and reads selectedCoin, which was set at the top of this method.
        updateSupportTips()

    }


    /**
     * Presents ChargeActivity like openReceivePage does, but still opens it with an empty coin
     * type when no coin is set.
     */
    fun openCoinInfoPage() {
        host.presentFragment(ChargeActivity().also { f ->
            f.arguments = Bundle().also { args ->
                args.putString("coinType", selectedCoin?.coinType ?: "")
            }
        })
    }


    fun openHistoryPage() {
        host.presentFragment(WithdrawActivity().also { f ->
            f.arguments = Bundle().also { args ->
                args.putString("coinType", selectedCoin?.coinType ?: "")
            }
        })

    }

    /**
     * Does nothing while transferEnabled is false.
     */
    fun openTransferPage() {
        // 是否允许划转
        if (transferEnabled.get()) {
            val coin = selectedCoin?.coinType ?: ""
            val coinConf = findCoinConf(coin)
            // 维护时禁止访问
            coinConf?.let {
                // A maintainStatus of 2 shows the wallet's maintenance tip and returns before any
                // page opens. A coin with no config entry goes straight to the page.
                if (it.maintainStatus == 2) {
                    host.showAlert(getWalletInfo().exchange_maintain_tips)
                    return
                }
            }
            // This page takes the key "coin_type" rather than "coinType", and the value is null
            // when no coin is set.
            host.presentFragment(AssetDetailActivity().also { f ->
                f.arguments = Bundle()
                f.arguments!!.apply {
                    putString("coin_type", selectedCoin?.coinType)
                }
                f.arguments!!.apply {
                    putBoolean("focused", focused)
                }
            })
        }
    }


    @SuppressLint("CheckResult")
    fun refreshWallet() {
        host?.apply {
            WalletActions.openWalletApp(this)
        }
    }

    fun getAmountText(): ObservableField<String> = amountText
    fun getPriceText(): ObservableField<SpannableStringBuilder> = priceText
    fun getDepositState(): ObservableField<Availability> = depositState
    fun getSellState(): ObservableField<Availability> = sellState
    fun getSwapState(): ObservableField<Availability> = swapState
    fun getChangeText(): ObservableField<String> = changeText
    fun getCoinName(): ObservableField<String> = coinName
    fun getValueText(): ObservableField<String> = valueText
    fun getContext(): WalletBaseFragment = host;
    fun getChangeVisible(): ObservableBoolean = changeVisible
    /**
     * Returns buyState; there is no separate price state.
     */
    fun getPriceState(): ObservableField<Availability> = buyState
    fun getLastValueText(): ObservableField<String> = lastValueText
    fun getTransferEnabled(): ObservableBoolean = transferEnabled
    fun getTipsText(): ObservableField<String> = tipsText
    fun getTipsVisibility(): ObservableField<Int> = tipsVisibility
    fun isFocused(): Boolean = focused

    fun setFocused(v:Boolean) {
        focused = v;
    }
}

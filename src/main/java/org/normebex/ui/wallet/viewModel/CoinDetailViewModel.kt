/*
 * Turns one chart record into bindable strings, flags and colors for a coin detail view.
 * applyDetail fills the fields from the record and rereads the account's quotation style, so the
 * up and down colors follow a style change made after construction. Price, balance and trend keep
 * their previous value when the source string is empty, and symbol keeps its value when the
 * currency map has no entry for the record's lc.
 */
package org.normebex.ui.wallet.viewModel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import java.math.BigDecimal
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserConfig
import org.normebex.messenger.config.AppConfigs
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.formatAmount
import org.normebex.ui.wallet.model.getCurrencyConfMap
import x260ky.m720gs.a2m0t.wz00h.R

class CoinDetailViewModel {
    var detail: WalletModel.ChartModel? = null
    val coin = ObservableField<String>("")
    val price = ObservableField<String>("")
    val trendPercent = ObservableField<String>("")
    val symbol = ObservableField<String>("")
    val trend = ObservableField<String>("")
    val picUrl = ObservableField<String>("")
    val trendUp = ObservableBoolean(false)//涨跌
    val hasBalance = ObservableBoolean(false)
    val balance = ObservableField<String>("")
    /**
     * Style 1 swaps the colors: positive values take the red key and negative values the green
     * key, while any other style uses green for positive and red for negative.
     */
    val trendStyle = ObservableInt(AppConfigs.getOrCreate(UserConfig.selectedAccount).getWalletQuotation())
    val positiveColorKey = ObservableInt(
        Theme.getColor(if (trendStyle.get() == 1) "key_walletFocusItemQuotationRed" else "key_walletFocusItemQuotationGreen")
    )
    val negativeColorKey = ObservableInt(
        Theme.getColor(if (trendStyle.get() == 1) "key_walletFocusItemQuotationGreen" else "key_walletFocusItemQuotationRed")
    )

    fun applyDetail(data: WalletModel.ChartModel) {
        detail = data
        coin.set(data.coin)
        if(data.price.isNotEmpty()){
            // BigDecimal throws NumberFormatException on a non-numeric string, so a malformed
            // price stops applyDetail before the remaining fields are set.
            val price2 = BigDecimal(data.price)
            this.price.set(price2.formatAmount)
        }

        if(data.balance.isNotEmpty()){
            balance.set(LocaleController.formatString(R.string.CoinHold, data.balance))
        }
        getCurrencyConfMap()[data.lc]?.let { this.symbol.set(it.symbol) }
        // The minus sign is removed from both the percent and the amount, so direction is carried
        // only by trendUp; for example "-2.5" is shown as "2.5".
        this.trendPercent.set(data.trends_percent.replace("-", ""))
        if(data.trends.isNotEmpty()){
            trend.set(BigDecimal(data.trends.replace("-", "")).formatAmount)
        }
        this.picUrl.set(data.pic_url)
        this.trendUp.set(data.trends_state == 1)
        trendStyle.set(AppConfigs.getOrCreate(UserConfig.selectedAccount).getWalletQuotation())
        positiveColorKey.set(Theme.getColor(if (trendStyle.get() == 1) "key_walletFocusItemQuotationRed" else "key_walletFocusItemQuotationGreen"))
        negativeColorKey.set(Theme.getColor(if (trendStyle.get() == 1) "key_walletFocusItemQuotationGreen" else "key_walletFocusItemQuotationRed"))
    }
}

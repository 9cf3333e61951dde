/*
 * Turns one AssetBalance into the display strings of a list row. The init block writes the rounded
 * fiat and amount back into the passed object, so getCoinData returns the balance carrying those
 * reformatted strings.
 */
package org.normebex.ui.wallet.viewModel

import androidx.databinding.ObservableField
import java.math.BigDecimal
import java.math.RoundingMode
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.getCurrencyConfMap
import org.normebex.ui.wallet.model.getPrecisionMap
import org.normebex.ui.wallet.model.toTwoDecimals

class AssetItemViewModel2(data: WalletModel.Assets.AssetBalance) {
    private val coinData = data
    private val coinTypeText = ObservableField("")
    private val nameText = ObservableField("")
    private val balanceText = ObservableField("")
    private val fiatText = ObservableField("")

    init {
        coinTypeText.set(data.coinType)
        nameText.set(data.name)
        // An empty fiat is kept, so the text reads "≈ " with nothing after it unless a currency
        // symbol is found.
        if (data.fiat.isNotEmpty()) {
            data.fiat = data.fiat.toTwoDecimals()
        }
        fiatText.set("≈ ${data.fiat}")
        // When the currency has a config entry, the text is rebuilt with its symbol in front,
        // replacing the one set just above.
        getCurrencyConfMap()[data.currency]?.let {
            var coin = it as WalletModel.CoinInfo2
            fiatText.set("≈ ${coin.symbol}${data.fiat}")
        }

        // 根据 limit 确定 balance的精度
        if (data.amount.isNotEmpty()) {
            val amount = BigDecimal(data.amount)

            // The coin's limit string sets the number of decimal places, falling back to 2 when
            // the coin has no entry or no limit. For example, amount "1.23456" with limit "4"
            // becomes "1.2346" under HALF_UP. A non-numeric limit or amount throws
            // NumberFormatException.
            val precision = getPrecisionMap()[data.coinType]?.limit?.let { Integer.parseInt(it) } ?: 2
            data.amount = amount.setScale(precision, RoundingMode.HALF_UP).toPlainString()
        }
        balanceText.set(data.amount)
    }

    fun getBalanceText(): ObservableField<String> = balanceText
    fun getNameText(): ObservableField<String> = nameText
    fun getCoinTypeText(): ObservableField<String> = coinTypeText
    fun getFiatText(): ObservableField<String> = fiatText
    fun getCoinData(): WalletModel.Assets.AssetBalance = coinData;
}

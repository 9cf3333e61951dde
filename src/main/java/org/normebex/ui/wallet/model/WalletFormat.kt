@file:JvmName("WalletFormat")

package org.normebex.ui.wallet.model

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.text.DecimalFormat
import org.normebex.ui.wallet.model.WalletModel.CoinInfo2
import org.normebex.ui.wallet.model.WalletModel.PrecisionInfo

/** The fiat currencies' settings (symbol per currency) from the main info. */
@get:JvmName("currencyConfs")
val currencyConfMap = hashMapOf<String, CoinInfo2>()

fun getCurrencyConfMap(): HashMap<String, CoinInfo2> = currencyConfMap

/** The number of decimals kept per coin, from the main info. */
@get:JvmName("precisions")
val precisionMap = hashMapOf<String, PrecisionInfo>()

fun getPrecisionMap(): HashMap<String, PrecisionInfo> = precisionMap

/**
 * This uses HALF_UP, so "1.005" becomes "1.01" and "2" becomes "2.00".
 */
fun toTwoDecimals(src: String): String = BigDecimal(src).setScale(2, RoundingMode.HALF_UP).toPlainString()

/** The receiver form of [toTwoDecimals]. */
@JvmName("twoDecimals")
fun String.toTwoDecimals(): String = toTwoDecimals(this)

/**
 * Any unparsable string gives zero instead of throwing.
 */
fun parseBigDecimalSafe(str: String) = try {
    BigDecimal(str)
} catch (ex: Exception) {
    BigDecimal(0)
}

/** The receiver form of [parseBigDecimalSafe]. */
@JvmName("bigDecimalOrZero")
fun String.parseBigDecimalSafe(): BigDecimal = parseBigDecimalSafe(this)

/** An amount as the wallet shows it, see [formatAmount]. */
val BigDecimal.formatAmount: String
    get() = formatAmount(this)

/**
 * Ten and up keeps 2 decimals, one to ten keeps 3, and zero becomes 0.0000. Everything else,
 * negatives included, keeps 4 significant digits: 12.345 gives 12.35, 1.2345 gives 1.235,
 * 0.000123456 gives 0.0001235, and -123.456 gives -123.5.
 */
fun roundAmount(bd: BigDecimal): BigDecimal = when {
    bd >= BigDecimal("10") -> bd.setScale(2, RoundingMode.HALF_UP)
    bd >= BigDecimal.ONE -> bd.setScale(3, RoundingMode.HALF_UP)
    bd.compareTo(BigDecimal.ZERO) == 0 -> bd.setScale(4, RoundingMode.HALF_UP)
    else -> BigDecimal(bd.toPlainString(), MathContext(4, RoundingMode.HALF_UP))
}

/**
 * The value goes through a double, then the pattern keeps at most 4 fraction digits and drops
 * trailing zeros, so 0.0001235 shows as "0.0001" and 0.0000 as "0". A null amount gives an empty
 * string.
 */
fun formatAmount(bd: BigDecimal?): String = bd?.let { DecimalFormat("0.####").format(roundAmount(it).toDouble()) }.orEmpty()

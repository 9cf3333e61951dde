/*
 * Plain holder for an amount, pay type names, symbol texts and a price, all defaulted.
 */
package org.normebex.ui.wallet.adapter

data class BuyCoinAmount(var amountValue: Float = 0f, var supportPayTypeList: ArrayList<String> = ArrayList(), var symbolText: String = "", var symMark: String = "", var priceValue: Float = 0f)

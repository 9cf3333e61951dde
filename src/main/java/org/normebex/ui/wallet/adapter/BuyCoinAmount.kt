package org.normebex.ui.wallet.adapter

/**
 * Every field has a default, so an instance can be built with no arguments.
 */
data class BuyCoinAmount(var amount: Float = 0f, var supportPayType: ArrayList<String> = ArrayList(), var symbol: String = "", var symbolMark: String = "", var price: Float = 0f)

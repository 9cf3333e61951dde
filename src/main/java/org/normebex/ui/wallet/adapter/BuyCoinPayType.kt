/*
 * Describes one coin-buying payment option: icons, background colour, names, pay and sub-pay
 * types, channel, selection flag, and price and rate values.
 */
package org.normebex.ui.wallet.adapter

import java.io.Serializable
import java.util.ArrayList

/**
 * Serializable, so every property, fixedList included, must stay a serializable type.
 */
data class BuyCoinPayType(
    var iconUrl: String,
    var iconUrlDay: String,
    var iconUrlNight: String,
    var itemBgColor: Int,
    var name: String,
    var alias: String,
    var payType: String,
    var subPayType: String,
    var channelId: Int,
    var selected:Boolean,
    var price: Float,
    var rateAmount: String,
    var symbol: String,
    var symMark: String,
    var desc: String,
    val fixedList: ArrayList<Float>
):Serializable {
}

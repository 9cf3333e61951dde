/*
 * Pairs the current payment option with the full option list.
 */
package org.normebex.ui.wallet.adapter

import java.util.ArrayList

data class BuyCoinPayTypeMain(
    var current: BuyCoinPayType,
    var list: ArrayList<BuyCoinPayType>
) {
}

package org.normebex.ui.wallet.adapter

import androidx.databinding.ObservableBoolean

/** One amount of the buy-coin panel, and whether it is the one picked. */
class BuyCoinAmountItem(val amount: BuyCoinAmount) {
    val selected = ObservableBoolean(false)
}

package org.normebex.ui.wallet.adapter

import androidx.databinding.ObservableBoolean

/**
 * A row of the pay type picker: a main pay type, which opens its channels, or a channel (selectable),
 * which is a final choice.
 */
class PayTypeItemViewModel(val payType: BuyCoinPayType, private val selectable: Boolean) {

    val checked = ObservableBoolean(payType.selected)

    fun isSelectable(): Boolean = selectable

    fun markSelected() {
        checked.set(true)
    }
}

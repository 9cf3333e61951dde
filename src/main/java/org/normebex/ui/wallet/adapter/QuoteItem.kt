package org.normebex.ui.wallet.adapter

import androidx.databinding.BaseObservable
import org.normebex.ui.wallet.model.Quote

/**
 * One row of the quote list. The push handler changes the quote's price, gain and amount in
 * place; highlight() tells the row's binding, which then shows the new values.
 */
class QuoteItem(val quote: Quote) : BaseObservable() {

    fun highlight() {
        notifyChange()
    }
}

/*
 * Shows market quotes, wrapping each Quote in a QuoteItem; every row binding shares the same trend
 * drawables and QuotesViewModel, set when the row is created. updateQuotes rebuilds the whole
 * list, reports inserted or removed rows for the size difference, then reports every row changed.
 * highlightQuote reaches one row by symbol. sortQuotes reorders the list in place and then
 * refreshes all rows.
 */
package org.normebex.ui.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.dalberia.app.databinding.QuoteBinding
import kotlin.math.abs
import org.normebex.ui.wallet.QuoteFragment
import org.normebex.ui.wallet.model.Quote
import org.normebex.ui.wallet.model.parseBigDecimalSafe
import org.normebex.ui.wallet.viewModel.QuotesViewModel

class QuotesAdapter(
    val profile: QuoteFragment.TrendDrawables,
    val viewModel: QuotesViewModel
) :
    RecyclerView.Adapter<QuoteViewHolder>() {
    /**
     * Rows read this list by position, so its order is the order shown on screen.
     */
    private var items = ArrayList<QuoteItem>()

    override fun onBindViewHolder(holder: QuoteViewHolder, position: Int) = holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuoteViewHolder {
        val binding = QuoteBinding.inflate(LayoutInflater.from(parent.context), parent, false).apply {
            profile = this@QuotesAdapter.profile
            viewModel = this@QuotesAdapter.viewModel
        }
        return QuoteViewHolder(binding)
    }

    fun updateQuotes(quotes: ArrayList<Quote>) {
        // For example, 3 rows shown and 5 quotes arriving give 2, so rows 3 and 4 are reported
        // inserted. With 5 shown and 2 arriving the result is -3, so rows 2 to 4 are reported
        // removed. The remaining rows are then all reported changed, since their content may
        // differ.
        val amount = quotes.size - items.size
        items.clear()

        for (it in quotes)
            items.add(QuoteItem(it))

        if (amount > 0)
            notifyItemRangeInserted(quotes.size - amount, amount)
        else if (amount < 0)
            notifyItemRangeRemoved(quotes.size, -amount)
        notifyItemRangeChanged(0, items.size)
    }

    fun highlightQuote(quote: Quote) {
        // Only the first row with a matching symbol is touched, nothing happens if none matches,
        // and the adapter is not notified.
        items.firstOrNull { quote.symbol == it.quote.symbol }?.highlight()
    }

    // The absolute value picks the column, the sign the direction (positive ascending, negative descending).
    fun sortQuotes(colId: Int) {
        // For example, -3 orders by current price, highest first; ids outside 1 to 4 keep the
        // order but still refresh every row.
        when (abs(colId)) {
            1 -> {
                if (items.size > 1) {
                    if (colId > 0)
                        items.sortBy { quoteItem -> quoteItem.quote.symbol }
                    else
                        items.sortByDescending { quoteItem -> quoteItem.quote.symbol }
                }
            }
            2 -> {
                if (items.size > 1) {
                    if (colId > 0)
                        // Volume and price compare the parsed values rather than the raw fields;
                        // rows with equal keys keep their relative order, since sortBy is stable.
                        items.sortBy { quoteItem -> quoteItem.quote.vol.parseBigDecimalSafe() }
                    else
                        items.sortByDescending { quoteItem -> quoteItem.quote.vol.parseBigDecimalSafe() }
                }
            }
            3 -> {
                if (items.size > 1) {
                    if (colId > 0)
                        items.sortBy { quoteItem -> quoteItem.quote.curprice.parseBigDecimalSafe() }
                    else
                        items.sortByDescending { quoteItem -> quoteItem.quote.curprice.parseBigDecimalSafe() }
                }
            }
            4 -> {
                if (items.size > 1) {
                    if (colId > 0)
                        items.sortBy { quoteItem -> quoteItem.quote.gain }
                    else
                        items.sortByDescending { quoteItem -> quoteItem.quote.gain }
                }
            }
        }
        notifyItemRangeChanged(0, items.size)
    }

    override fun getItemCount(): Int = items.size
}

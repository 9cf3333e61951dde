/*
 * Holds one quote row's binding, setting its QuoteItem and calling highlight on it each time the
 * row is bound.
 */
package org.normebex.ui.wallet.adapter

import androidx.recyclerview.widget.RecyclerView
import io.dalberia.app.databinding.QuoteBinding

class QuoteViewHolder(val binding: QuoteBinding): RecyclerView.ViewHolder(binding.root) {
    fun bind(viewModel: QuoteItem) {
        binding.item = viewModel
        viewModel.highlight()
    }
}

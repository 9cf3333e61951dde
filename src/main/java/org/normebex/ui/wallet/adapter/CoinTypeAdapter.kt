/*
 * Wraps each amount given to updateItems in a new BuyCoinAmountItem, so every rebuild clears the
 * pick. selectItem sets the selected flags by identity and redraws all rows. The bind reads that
 * flag to choose the text colour and background from the BuyCoinStyle.
 */
package org.normebex.ui.wallet.adapter

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.wallet.view.BuyCoinView
import org.normebex.ui.wallet.viewModel.BuyCoinViewModel2

/**
 * The amounts of the buy-coin panel, in the money of the chosen channel: one button each; a tap
 * picks the amount in the view model, which marks it here.
 */
class CoinTypeAdapter(val style: BuyCoinView.BuyCoinStyle, val viewModel: BuyCoinViewModel2) :
    RecyclerView.Adapter<CoinTypeAdapter.ViewHolder>() {

    private val items = ArrayList<BuyCoinAmountItem>()

    class ViewHolder(val button: TextView) : RecyclerView.ViewHolder(button)

    fun updateItems(list: List<BuyCoinAmount>) {
        items.clear()
        // New wrappers start unselected, so a pick made before the update is lost.
        list.forEach { items.add(BuyCoinAmountItem(it)) }
        notifyDataSetChanged()
    }

    fun selectItem(item: BuyCoinAmountItem) {
        // Compared by identity: one row is marked when item belongs to this list, and none when it
        // comes from an earlier one.
        items.forEach { it.selected.set(it === item) }
        // All rows are redrawn, since both the old pick and the new one change their look.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val button = TextView(parent.context)
        button.gravity = Gravity.CENTER
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        button.setPadding(0, AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f))
        val params = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The button fills the parent's width, less the 4dp margin on each side.
        params.setMargins(AndroidUtilities.dp(4f), AndroidUtilities.dp(4f), AndroidUtilities.dp(4f), AndroidUtilities.dp(4f))
        button.layoutParams = params
        return ViewHolder(button)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Symbol prefix plus the view model's number format: symMark "$" with the amount formatted
        // as "100" gives "$100".
        holder.button.text = "${item.amount.symMark}${viewModel.formatNumber(item.amount.amountValue)}"
        holder.button.setTextColor(if (item.selected.get()) style.selectedTextColor else style.mainTextColor)
        holder.button.background = if (item.selected.get()) style.checkedButtonBackground else style.cornerlessBackground
        // The tap goes to the view model, not to selectItem here.
        holder.button.setOnClickListener { viewModel.selectItem(item) }
    }

    override fun getItemCount() = items.size
}

/*
 * Shows the payment coins in a RecyclerView, where each row is a plain TextView built in code.
 * Each row is bound with the coin's type and balance, and it takes the accent colour when it
 * matches the selected coin. The owner replaces the list or the selection through setData and
 * setSelected, which both rebind every row, and hears of taps through the listener given to
 * setListener.
 */
package org.normebex.ui.transfer

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.model.TransferConfigRes

/**
 * The coins a transfer may be paid in, one row each with the coin and its balance; the selected
 * coin's row is marked, and a tap tells the listener the row's index.
 */
class CoinAdapter(
    val context: Context,
    private var data: MutableList<TransferConfigRes.Data>,
    private var selected: TransferConfigRes.Data
) : RecyclerView.Adapter<CoinAdapter.ViewHolder>() {

    interface Listener {
        fun onCoinChosen(index: Int)
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setSelected(coin: TransferConfigRes.Data) {
        selected = coin
        // Every row is rebound because the row that was marked and the row now marked may be
        // anywhere in the list.
        notifyDataSetChanged()
    }

    fun setData(list: MutableList<TransferConfigRes.Data>) {
        data = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setPadding(AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f), 0)
        textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50f))
        return ViewHolder(textView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val coin = data[position]
        holder.textView.text = "${coin.COIN_TYPE ?: ""}  ${coin.BALANCE}"
        // A row counts as chosen when it is the very selected object, or when both share a
        // non-null COIN_TYPE. So a fresh copy of the selected coin still marks its row, while
        // coins whose type is null match only by identity.
        val chosen = coin === selected || (coin.COIN_TYPE != null && coin.COIN_TYPE == selected.COIN_TYPE)
        holder.textView.setTextColor(Theme.getColor(if (chosen) Theme.KEY_ACCENT else Theme.key_primaryText))
        // The position is read when the tap happens rather than captured at bind time, so it stays
        // right after rows move.
        holder.textView.setOnClickListener { listener?.onCoinChosen(holder.adapterPosition) }
    }
}

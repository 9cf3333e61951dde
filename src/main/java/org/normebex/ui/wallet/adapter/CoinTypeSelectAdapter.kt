package org.normebex.ui.wallet.adapter

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.view.CoinTypeDialog

/** One row of the pay-type dialog: the pay type it stands for. */
class CoinTypeItem(val payType: BuyCoinPayType)

/**
 * The pay-type dialog's rows: each type's name, the selected one marked; a tap hands the row to
 * the dialog.
 */
class CoinTypeSelectAdapter(
    private val types: ArrayList<BuyCoinPayType>,
    private val dialog: CoinTypeDialog
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = types.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val name = TextView(parent.context)
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        name.gravity = Gravity.CENTER_VERTICAL
        name.setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
        name.setTextColor(Theme.getColor("key_buy_coin_main_text"))
        name.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f))
        return object : RecyclerView.ViewHolder(name) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = CoinTypeItem(types[position])
        val name = holder.itemView as TextView
        name.text = item.payType.name
        name.isSelected = item.payType.selected
        name.setOnClickListener { dialog.onItemSelected(item) }
    }
}

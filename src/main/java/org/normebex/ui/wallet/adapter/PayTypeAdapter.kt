package org.normebex.ui.wallet.adapter

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog

/**
 * The rows of the pay type picker: the main pay types, or, once one is opened (filter enabled), its
 * channels, each with its icon and name; a tap goes to the dialog. The one-url form is the icon of
 * a chosen pay type on the buy-coin panel (item_pay_type_icon binds its iconUrl).
 */
class PayTypeAdapter(
    list: List<BuyCoinPayType>,
    private val dialog: BuyCoinPayTypeSelectBottomDialog?
) : RecyclerView.Adapter<PayTypeAdapter.ViewHolder>() {

    private var shown: List<BuyCoinPayType> = list
    private var filterEnabled = false
    private var url = ""
    val iconUrl = ObservableField<String>()

    constructor(iconUrl: String) : this(emptyList(), null) {
        url = iconUrl
    }

    val items: List<BuyCoinPayType>
        get() = shown

    /** Shows the icon's url again (the binding reloads it). */
    fun refresh() {
        iconUrl.set(url)
    }

    fun setItems(list: List<BuyCoinPayType>) {
        shown = list
        notifyDataSetChanged()
    }

    /** True while the rows are the channels of one pay type, each a final choice. */
    fun setFilterEnabled(enabled: Boolean) {
        filterEnabled = enabled
    }

    fun setVisibleItems(list: List<BuyCoinPayType>) {
        setItems(list)
    }

    class ViewHolder(val row: LinearLayout, val icon: BackupImageView, val name: TextView) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(parent.context)
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(12f))
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val icon = BackupImageView(parent.context)
        row.addView(icon, LinearLayout.LayoutParams(AndroidUtilities.dp(24f), AndroidUtilities.dp(24f)))
        val name = TextView(parent.context)
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        name.setPadding(AndroidUtilities.dp(10f), 0, 0, 0)
        row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return ViewHolder(row, icon, name)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = shown[position]
        holder.name.text = if (item.desc.isEmpty()) item.name else "${item.name}  ${item.desc}"
        holder.name.setTextColor(if (item.selected) Theme.getColor(Theme.KEY_ACCENT) else Theme.getColor("key_buy_coin_main_text"))
        if (item.iconUrl.isNotEmpty()) {
            holder.icon.setImage(item.iconUrl, "24_24", null)
        } else {
            holder.icon.setImageDrawable(null)
        }
        val itemVm = PayTypeItemViewModel(item, filterEnabled)
        holder.row.setOnClickListener { dialog?.onPayTypeClicked(itemVm) }
    }

    override fun getItemCount() = shown.size
}

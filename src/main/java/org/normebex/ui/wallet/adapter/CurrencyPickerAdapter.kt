/*
 * Builds each row in code: a vertical column holding a line of 28dp icon, weighted name and value,
 * then a thin divider. A bind compares the row's coin_name with query to colour the current
 * choice. It hides the value when that is null or empty and the icon when there is no URL. The
 * divider shows only when the last setFirstLoad call passed true and the row is not the last one.
 * Colours for text and divider come from the view model, and taps go to its selectItem.
 */
package org.normebex.ui.wallet.adapter

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.wallet.model.CoinData
import org.normebex.ui.wallet.viewModel.CurrencyPickerViewModel

/**
 * The rows of a coin or pay-way picker: each row's icon, name and amount; the row named by query
 * (the current choice) is marked; a tap hands the row to the view model.
 */
class CurrencyPickerAdapter(
    val context: Context,
    val query: String,
    val data: ArrayList<CoinData>,
    val viewModel: CurrencyPickerViewModel
) : RecyclerView.Adapter<CurrencyPickerAdapter.ViewHolder>() {

    /** True: rows are parted by separator lines. */
    private var firstLoad = false

    /**
     * Holds the views made in onCreateViewHolder, so a bind reaches them without lookups.
     */
    class ViewHolder(val row: LinearLayout, val icon: BackupImageView, val name: TextView, val value: TextView, val divider: View) :
        RecyclerView.ViewHolder(row)

    /**
     * All rows are redrawn so their dividers follow the new flag.
     */
    fun setFirstLoad(firstLoad: Boolean) {
        this.firstLoad = firstLoad
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val line = LinearLayout(context)
        line.gravity = Gravity.CENTER_VERTICAL
        line.setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
        val icon = BackupImageView(context)
        line.addView(icon, LinearLayout.LayoutParams(AndroidUtilities.dp(28f), AndroidUtilities.dp(28f)))
        val name = TextView(context)
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        // Width 0 with weight 1 lets the name take the space the icon and value leave, pushing the
        // value to the right edge. The 52dp height sets the row's height.
        val nameParams = LinearLayout.LayoutParams(0, AndroidUtilities.dp(52f), 1f)
        nameParams.leftMargin = AndroidUtilities.dp(12f)
        name.gravity = Gravity.CENTER_VERTICAL
        line.addView(name, nameParams)
        val value = TextView(context)
        value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        line.addView(value, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        column.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val divider = View(context)
        // Height 1 is in pixels, not dp.
        column.addView(divider, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        return ViewHolder(column, icon, name, value, divider)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        // Matched by name: every row whose coin_name equals query is marked, and none when query
        // matches no name.
        val chosen = item.coin_name == query
        holder.name.text = item.coin_name
        // The chosen row gets a fixed colour; the others use the view model's text colour.
        holder.name.setTextColor(if (chosen) 0xff007ee5.toInt() else viewModel.generalTextColor)
        holder.value.text = item.value ?: ""
        // A null or empty value hides the amount text.
        holder.value.visibility = if (item.value.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.icon.visibility = if (item.pic_url.isEmpty()) View.GONE else View.VISIBLE
        // The image is requested only when there is a URL.
        if (item.pic_url.isNotEmpty()) {
            holder.icon.setImage(item.pic_url, "28_28", null)
        }
        holder.divider.setBackgroundColor(viewModel.separatorColor)
        // With 3 rows and firstLoad true, rows 0 and 1 show a divider and row 2 doesn't; with
        // firstLoad false, no row does.
        holder.divider.visibility = if (firstLoad && position < data.size - 1) View.VISIBLE else View.GONE
        // The listener is set again on each bind, so a recycled row hands over the item it now
        // shows.
        holder.row.setOnClickListener { viewModel.selectItem(item) }
    }

    override fun getItemCount() = data.size
}

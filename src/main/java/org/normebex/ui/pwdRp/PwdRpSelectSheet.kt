/*
 * Shows a bottom sheet that lists items of any type T and reports the tapped one. The caller sets
 * the title, passes a list through setData, optionally marks one item with setSelectedItem, and
 * must assign delegate. A tap then hands the item at that position to delegate and dismisses the
 * sheet. NormalItemCell binds each row, filling in only CoinInfo items and highlighting the one
 * whose symbol matches the selection.
 */
package org.normebex.ui.pwdRp

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.dalberia.app.databinding.CoinItemBinding
import io.dalberia.app.databinding.CoinTypeSelectBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.redpacket.jsondata.CoinInfo
import x260ky.m720gs.a2m0t.wz00h.R

class PwdRpSelectSheet<T>(context: Context) : BottomSheetDialog(context, R.style.BottomDialogStyle) {

    private val binding = CoinTypeSelectBinding.inflate(LayoutInflater.from(context),null,false)
    private var adapter: ListAdapter<T>? = null
    /**
     * lateinit with no default: it must be assigned before any row is tapped, or the click handler
     * throws.
     */
    lateinit var delegate: OnItemSelectListener<T>

    init {
        // 1. 基础布局
        setContentView(binding.root)
        
        // 2. 顶部圆角背景
        val background = GradientDrawable()
        background.setColor(Theme.getColor("key_global_f7f7f7_1c1c1e"))
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners get 14dp.
        background.cornerRadii = floatArrayOf(
            AndroidUtilities.dpf(14.0f), AndroidUtilities.dpf(14.0f),
            AndroidUtilities.dpf(14.0f), AndroidUtilities.dpf(14.0f),
            0f, 0f, 0f, 0f
        )
        binding.root.background = background

        // 3. 标题颜色
        binding.titleView.setTextColor(Theme.getColor("key_day323232_nightffffff"))

        // 4. 列表
        val listView = binding.listView
        val listBackground = GradientDrawable()
        listBackground.setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        listBackground.cornerRadius = AndroidUtilities.dpf(10.0f)
        listView.background = listBackground

        listView.layoutManager = LinearLayoutManager(context)
        adapter = ListAdapter(context)
        listView.adapter = adapter
        // The item is null when position lies past the end of the list, and the delegate receives
        // it as is.
        listView.setOnItemClickListener { _, position ->
            delegate.onItemSelected(
                adapter?.getItem(position)
            )
            dismiss()
        }
    }
    /**
     * The adapter is not notified here, so the new list appears only when rows are next bound,
     * such as on the first layout after the sheet opens.
     */
    fun setData(data : ArrayList<T>){
        adapter?.setData(data)
    }

    fun setSelectedItem(item:T?){
        adapter?.setSelectedItem(item)
    }

    fun setDialogTitle(title : String){
        binding.titleView.text = title
    }


    private class ListAdapter<T>(val context: Context) : RecyclerListView.SelectionAdapter() {
        private var selectedItem :T? = null
        private var items = ArrayList<T>()
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        fun getItem(position: Int): T? {
            // Positions past the end give null instead of throwing; with 3 items, position 3
            // returns null while position 2 returns the last item.
            if (position > items.size - 1){
                return null
            }
            return items[position]
        }

        fun setData(data : ArrayList<T>){
            // Keeps the caller's list itself, so later changes the caller makes to it are seen by
            // the adapter.
            items = data
        }

        fun setSelectedItem(item :T?){
            selectedItem = item
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates NormalItemCell views.
            val cell = holder.itemView as NormalItemCell<T>
            cell.bind(items[position],selectedItem)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = NormalItemCell<T>(context)
            // Width -1 is MATCH_PARENT; every row gets the same fixed height of 50.
            cell.layoutParams = LayoutHelper.createLayoutParams(
                -1,
                50
            )
            return RecyclerListView.ListViewHolder(cell)
        }
    }


    private class NormalItemCell<T>(context: Context) : FrameLayout(context){
        private val binding = CoinItemBinding.inflate(LayoutInflater.from(context),null,false)
        var data :T? = null

        init {
            addView(binding.root)
        }

        fun bind(data :T, selectData :T?){
            this.data = data
            // Nothing is set unless the item is CoinInfo. A row is highlighted only when the
            // selection is also CoinInfo.
            if (data is CoinInfo){
                val coinInfo = data
                binding.iconView.setImage(coinInfo.iconurl, "", Theme.placeholderDrawable)
                binding.nameView.text = coinInfo.name
                binding.balanceView.text = coinInfo.balance
                // Rows match by symbol, not by identity: a selection with symbol X highlights the
                // item with symbol X even when they are different objects.
                setHighlighted(selectData is CoinInfo && coinInfo.symbol == selectData.symbol)
            }
        }

        /**
         * Name and balance switch color together, so a recycled row goes back to primary text once
         * it no longer matches.
         */
        fun setHighlighted(highlighted: Boolean) {
            if (highlighted) {
                binding.nameView.setTextColor(Theme.getColor(Theme.key_selectedText))
                binding.balanceView.setTextColor(Theme.getColor(Theme.key_selectedText))
            } else {
                binding.nameView.setTextColor(Theme.getColor(Theme.key_primaryText))
                binding.balanceView.setTextColor(Theme.getColor(Theme.key_primaryText))
            }
        }
    }

    interface OnItemSelectListener<T> {
        /**
         * The item is nullable because getItem returns null for a position past the end.
         */
        fun onItemSelected(item :T?);
    }

    data class ItemData(
        var icon: String,
        var name: String = "",
        var value: String = ""
    )

}

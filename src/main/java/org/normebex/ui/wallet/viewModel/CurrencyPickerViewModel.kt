/*
 * Holds the state of a currency picker. setItems replaces the list and builds a new adapter from
 * the current query. selectItem writes the chosen coin's index and data into the two observable
 * fields passed in by the caller, which lets other code observe the selection. Some colors are
 * fixed when the object is built, while the getters read the theme on each access.
 */
package org.normebex.ui.wallet.viewModel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.databinding.ObservableField
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.adapter.CurrencyPickerAdapter
import org.normebex.ui.wallet.model.CoinData

class CurrencyPickerViewModel(
        val context: Context,
        var selectedPosition: ObservableField<Int>,
        var selectedData: ObservableField<CoinData>) {
    val tag = "CurrencyPickerViewModel"
    val adapterField = ObservableField<CurrencyPickerAdapter>()
    private var itemList = ArrayList<CoinData>()
    var query: String = ""
    var title: String = LocaleController.getString("wallet_choose_currency", R.string.wallet_choose_currency)

    val backgroundColor: Int
        get() = context.resources.getColor(if (Theme.isDarkTheme()) R.color.color1c1c1e else R.color.colorf7f7f7)
    /**
     * Unlike the backgroundColor getter, these Theme colors are read once at construction and do
     * not follow a later theme change.
     */
    val panelColor: Int = Theme.getColor("key_global_f7f7f7_1c1c1e")
    val separatorColor: Int = Theme.getColor(Theme.key_picker_separator)
    val listBackground: Drawable
        get() = context.resources.getDrawable(if (Theme.isDarkTheme())
            R.drawable.currency_picker_listview_bg_dark else R.drawable.currency_picker_listview_bg)
    val titleBackground: Drawable
        get() = context.resources.getDrawable(if (Theme.isDarkTheme())
            R.drawable.currency_picker_title_bg_dark else R.drawable.currency_picker_title_bg)
    val generalTextColor: Int = Theme.getColor("key_global_general_text_color")
    val textColor: Int
        get() = Color.parseColor(if (Theme.isDarkTheme()) "#282828" else "#E6E6E6")
    /**
     * Matching is by coin_name, and every match sets the position, so with duplicate names the
     * last one wins. With [BTC, ETH], selecting ETH sets position 1. If nothing matches, the
     * position stays unchanged but selectedData is still set.
     */
    fun selectItem(data: CoinData) {
        var index = 0
        itemList.forEach {
            if (data.coin_name == it.coin_name) {
                selectedPosition.set(index)
            }
            index++
        }
        selectedData.set(data)
    }

    fun setItems(data: ArrayList<CoinData>, firstLoad: Boolean) {
        // The given list itself is stored, not a copy, and selectItem searches it.
        itemList = data
        adapterField.set(CurrencyPickerAdapter(context, query, data, this@CurrencyPickerViewModel))
        // The firstLoad flag is applied to the adapter that was just stored.
        adapterField.get()?.setFirstLoad(firstLoad)
    }
}

/*
 * Shows a bottom sheet where the user picks buy-coin pay types from a data-bound list. The
 * constructor flattens the map of main types into a list of each entry's current sub type and
 * hands that list to a PayTypeAdapter. It also binds the dialog as the layout's handler, so clicks
 * reach its public methods. A click on a selectable item marks it, clears the other items when
 * singleSelect is set, reports the adapter's items to the listener and dismisses. A click on any
 * other item narrows the list to that main type's sub types until resetSelection restores the full
 * list.
 */
package org.normebex.ui.wallet.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.dalberia.app.databinding.BuyCoinPayTypeSelectBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.adapter.BuyCoinPayType
import org.normebex.ui.wallet.adapter.BuyCoinPayTypeMain
import org.normebex.ui.wallet.adapter.PayTypeAdapter
import org.normebex.ui.wallet.adapter.PayTypeItemViewModel
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * payTypes is keyed by the string that items carry in payType. showSelectedPayType uses that key
 * to find the sub types to show.
 */
class BuyCoinPayTypeSelectBottomDialog(
    context: Context,
    theme: Int,
    var payTypes: Map<String, BuyCoinPayTypeMain>
) :
    BottomSheetDialog(context, theme) {

    /**
     * Every value is read from Theme once, when an instance is created. binding.style is assigned
     * a single time in init, so later theme changes do not reach the layout.
     */
    inner class PayTypeTheme() {

        val textColor: Int = Theme.getColor("key_buy_coin_main_text")

        val containerBg: GradientDrawable = createBorderedDrawable(
            bgColor = Theme.getColor("key_buy_coin_container_bg")
        )

        /**
         * Only the top-left and top-right corners get 14dp radii; the four trailing zeros leave
         * the bottom corners square.
         */
        val bottomDialogBg: GradientDrawable = createCornerRadiiDrawable(
            floatArrayOf(
                AndroidUtilities.dp(14f).toFloat(),
                AndroidUtilities.dp(14f).toFloat(),
                AndroidUtilities.dp(14f).toFloat(),
                AndroidUtilities.dp(14f).toFloat(),
                0f, 0f, 0f, 0f
            ),
            Theme.getColor("key_bottom_dialog_bg")
        )

        val listContainerBg: Int = Theme.getColor("key_pay_select_list_container_bg")

        /**
         * The first matching state wins. An enabled done button gets the enable color, and a
         * disabled one gets the disable color.
         */
        val doneTextColors = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled),
            ),
            intArrayOf(
                Theme.getColor("key_pay_select_done_text_enable"),
                Theme.getColor("key_pay_select_done_text_disable")
            )
        )

        /**
         * The dark or light icon is chosen by the theme that is active at construction.
         * getDrawable can return null, which is why this field is nullable.
         */
        val closeIcon: Drawable? = ApplicationLoader.applicationContext.getDrawable(
            if (Theme.isCurrentThemeDark()) R.drawable.icon_buycoins_close_white else R.drawable.icon_buycoins_close
        )

        val dividerColor = Theme.getColor("key_buy_coin_pay_type_divider")
    }

    private val binding = BuyCoinPayTypeSelectBinding.inflate(LayoutInflater.from(context), null, false)

    var style: PayTypeTheme = PayTypeTheme()

    /**
     * Holds the unfiltered list built in init. resetSelection puts it back into the adapter after
     * a filter.
     */
    private var payTypeList : List<BuyCoinPayType>

    /**
     * When true, choosing a selectable item clears the selected flag on every other adapter item.
     */
    var singleSelect = false

    /**
     * This is observable so the layout can bind the done button to it. updateConfirmState sets it
     * from the adapter's selection count.
     */
    var confirmEnabled = ObservableBoolean(true)

    /**
     * Set to true when the list is narrowed to one main type's sub types, and set back to false by
     * resetSelection.
     */
    var hasPendingSelection = false

    interface PayTypeSelectListener {
        fun onPayTypesSelected(selectedType: List<BuyCoinPayType>)
    }

    var adapter: PayTypeAdapter

    var listener: PayTypeSelectListener? = null

    init {
        // Exposes the theme values and this dialog's methods to the layout's binding expressions.
        binding.style = style
        binding.handler = this

        // Each map entry contributes exactly one item, its current sub type, in the map's
        // iteration order.
        payTypeList = payTypes.map {
            it.value.current
        } as MutableList<BuyCoinPayType>
        adapter = PayTypeAdapter(payTypeList, this)

        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            // The label is needed here: inside with(recyclerView), a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@BuyCoinPayTypeSelectBottomDialog.adapter
        }
        with(binding) {
            clearButton.setColorFilter(Theme.getColor(Theme.COLOR_ICON))
            closeButton.setColorFilter(Theme.getColor(Theme.COLOR_ICON))
        }

        setContentView(binding.root)
    }

    private fun showSelectedPayType(itemVm: PayTypeItemViewModel) {
        val payTypeItem = itemVm.payType

        // Narrow the list down to the sub types of the chosen main type
        val selectedParent = payTypes[payTypeItem.payType]
        // If the clicked item's payType has no entry in the map, nothing changes and the clear
        // button stays as it was.
        if (selectedParent != null) {
            hasPendingSelection = true
            adapter.setFilterEnabled(true)
            adapter.setVisibleItems(selectedParent.list)

            binding.clearButton.visibility = View.VISIBLE
        }
    }

    fun updateConfirmState() {
        // For example, zero selected items out of three disables confirm, and one or more selected
        // items enables it.
        val currentSelectedSize = adapter.items.count {
            it.selected
        }

        if (currentSelectedSize == 0) {
            confirmEnabled.set(false)
        } else {
            confirmEnabled.set(true)
        }
    }

    /**
     * Sets selected on each element in place and returns the same list it was given, not a copy.
     */
    fun checkAll(data: List<BuyCoinPayType>): List<BuyCoinPayType> {
        data.forEach {
            if (!it.selected) {
                it.selected = true
            }
        }

        return data
    }

    fun closeDialog() {
        dismiss()
    }

    fun confirmSelection() {
        // The listener receives every adapter item, selected or not, so it has to check each
        // item's selected flag itself.
        listener?.onPayTypesSelected(adapter.items)
        dismiss()
    }

    fun onPayTypeClicked(itemVm: PayTypeItemViewModel) {
        if (itemVm.isSelectable()) {
            itemVm.markSelected()
            itemVm.payType.selected = true

            // Every other item is cleared and its row is redrawn through notifyItemChanged, which
            // keeps at most the clicked item selected.
            if (singleSelect) {
                adapter.items.forEachIndexed { index, buyCoinPayType ->
                    if (buyCoinPayType != itemVm.payType) {
                        buyCoinPayType.selected = false
                        adapter.notifyItemChanged(index)
                    }
                }
            }

            // A selectable click confirms at once, so the dialog closes after a single tap.
            confirmSelection()
        } else {
            showSelectedPayType(itemVm)
        }
    }

    fun setTypeList(typeList: ArrayList<BuyCoinPayType>) {
        // Only the adapter's items are replaced. payTypeList keeps the list built in init, so a
        // later resetSelection shows that list again.
        adapter.setItems(typeList)
    }

    fun setDialogTitle(title: String) {
        binding.titleView.text = title
    }

    /**
     * Undoes showSelectedPayType: it hides the clear button, turns filtering off and shows the
     * full list again.
     */
    fun resetSelection() {
        binding.clearButton.visibility = View.GONE
        hasPendingSelection = false
        adapter.setFilterEnabled(false)
        adapter.setVisibleItems(payTypeList)
    }
}

/*
 * Wraps an inner BottomSheet, built around a currency list layout, and exposes the currency the
 * user chose. A CurrencyPickerViewModel receives two observable fields. When values are set on
 * them, callbacks copy those values into selectedIndex and selectedItem, and an index change also
 * fires the ResultCallback. Callers set searchText and walletTitle, then call updateList, which
 * pushes them and the data into the view model and returns the inner sheet for showing. Dismissal
 * and dismiss listeners go to that inner sheet rather than to this object.
 */
package org.normebex.ui.wallet.view

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.LinearLayoutManager
import io.dalberia.app.databinding.CurrencySelectBinding
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.wallet.model.CoinData
import org.normebex.ui.wallet.viewModel.CurrencyPickerViewModel
import x260ky.m720gs.a2m0t.wz00h.R

class CurrencySelectBottomDialog(context: Context, needFocus: Boolean) :
    BottomSheet(context, needFocus) {
    private var binding: CurrencySelectBinding = CurrencySelectBinding.inflate(LayoutInflater.from(context))
    /**
     * Called with no arguments on every change of the selected index. It can be replaced or
     * cleared through the methods below.
     */
    private var callback: ResultCallback? = null
    /**
     * Falls back to 0 when the observed index field holds null.
     */
    var selectedIndex: Int = 0
    var selectedItem: CoinData? = null
    var searchText = ""
    /**
     * This is the default title. It is passed to the view model only when updateList runs.
     */
    var walletTitle = LocaleController.getString("wallet_choose_currency",R.string.wallet_choose_currency)

    private val selectedIndexData = ObservableField<Int>()
    private val selectedItemData = ObservableField<CoinData>()
    private var dialog: BottomSheet? = null

    private var adapter: CurrencyPickerViewModel? = null

    fun getCallback(): ResultCallback? {
        return callback
    }

    /**
     * Accepts null, which stops the index callback from notifying anyone.
     */
    fun assignCallback(cls: ResultCallback?) {
        callback = cls
    }

    fun setCallback(callback: ResultCallback) {
        this.callback = callback
    }


    init {
        // The inner sheet is built with the custom layout. Below, swipe dismissal is turned off
        // and both top and bottom padding are removed.
        val builder = BottomSheet.BottomSheetBuilder(context, false, Theme.getColor("key_global_f7f7f7_1c1c1e"))
        dialog = builder.setCustomView(binding.root).create()
        dialog?.let {
            it.setApplyTopPadding(false)
            it.setCanDismissWithSwipe(false)
            it.setFullWidth(true)
            it.setApplyBottomPadding(false)
        }

        binding.recyclerView?.let {
            it.layoutManager = LinearLayoutManager(context)
        }


        adapter = CurrencyPickerViewModel(context, selectedIndexData, selectedItemData)
        binding.viewModel = adapter
        // selectedIndex is updated before the callback runs, so onResult sees the new index.
        selectedIndexData.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                selectedIndex = selectedIndexData.get() ?: 0
                if (getCallback() != null) {
                    getCallback()?.onResult()
                }
            }
        })

        // This callback does not notify anyone. selectedItem is current inside onResult only if
        // the item field was set before the index field.
        selectedItemData.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                selectedItem = selectedItemData.get()
            }
        })
    }

    fun hideProgress() {
        binding.progressView.setVisibility(View.GONE)
    }

    fun showProgress() {
        binding.progressView.setVisibility(View.VISIBLE)
    }

    /**
     * searchText and walletTitle are read at the time of this call, so change them first. The
     * inner sheet is returned even when the view model is null.
     */
    fun updateList(
        dataList: ArrayList<CoinData>,
        needDivider: Boolean = true
    ): BottomSheet? {
        if (adapter != null) {
            adapter?.query = searchText
            adapter?.title = walletTitle
            adapter?.setItems(dataList, needDivider)
            return dialog
        }
        return dialog
    }

    /**
     * Only the inner sheet is dismissed; the BottomSheet this class extends is never dismissed
     * here.
     */
    override fun dismiss() {
        dialog?.dismiss()
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        dialog?.setOnDismissListener(listener)
    }

}

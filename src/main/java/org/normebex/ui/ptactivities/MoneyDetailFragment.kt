/*
 * Shows a money detail screen: createView inflates the layout, titles the action bar and adds one
 * menu item with id 1. Picking that item opens a bottom sheet with the filter layout, and the back
 * button closes the fragment.
 */
package org.normebex.ui.ptactivities

import android.content.Context
import android.view.View
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet

class MoneyDetailFragment : BaseFragment() {

    private fun showFilterDialog() {
        // bottom sheet style dialog
        val dialog = BottomSheet.BottomSheetBuilder(getParentActivity(), false)
        val filterView = View.inflate(getParentActivity(), R.layout.bottom_sheet_money_filter, null)
        dialog.setCustomView(filterView)
        showDialog(dialog.create())
    }

    override fun createView(context: Context?): View {
        fragmentView = View.inflate(context, R.layout.activity_money_detail, null)
        actionBar.setTitle(LocaleController.getString("MoenyDetail", R.string.MoenyDetail))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(item: Int) {
                // Item 1 matches the id passed to menu.addItem below, so changing one means
                // changing the other.
                when (item) {
                    -1 -> {
                        finishFragment()
                    }
                    1 -> {
                        showFilterDialog()
                    }
                }
            }
        })
        val menu = actionBar.createMenu()
        val itemText = LocaleController.getString("MoenyDetail", R.string.MoenyDetail)
        // The menu item reuses the screen title string as its label.
        menu.addItem(1, itemText)
        return fragmentView
    }
}

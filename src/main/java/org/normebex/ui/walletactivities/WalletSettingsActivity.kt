/*
 * Settings list built once in createView from the arguments and bindInfoList. The pay-password row
 * always comes first. An error row is added when "error" is non-empty, then the Alipay and
 * bank-card rows when "isLoad" is true. Every row comes from addRow, and clickable rows present
 * another fragment: WalletPasswordActivity for the password, BindAccountFragment for an unbound
 * account. Bound accounts only show their details and do nothing when tapped.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.QueryBindInfoData
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The fiat wallet's settings (args: "pwd" "1" once the pay password is set, "error" the bind
 * list's load error, "isLoad" whether the bind list came): the pay password, set or changed
 * (WalletPasswordActivity), and the accounts withdrawals go to, Alipay (bind type 1) and a bank
 * card (2), each bound through BindAccountFragment while unbound.
 */
class WalletSettingsActivity(args: Bundle?, private val bindInfoList: MutableList<QueryBindInfoData>) : BaseFragment(args) {

    override fun createView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("WalletSettings", R.string.WalletSettings))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Item id -1 closes the screen.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Theme.getColor("fragmentBackground"))
        // Only the exact string "1" counts as set; missing arguments, a missing key or any other
        // value show the set-password action.
        val passwordSet = arguments?.getString("pwd") == "1"
        addRow(layout, LocaleController.getString("PayPassword", R.string.PayPassword),
            LocaleController.getString(if (passwordSet) "ChangePayPassword" else "SetPayPassword",
                if (passwordSet) R.string.ChangePayPassword else R.string.SetPayPassword)) {
            val bundle = Bundle()
            // The password screen gets type 2 when a password already exists and type 0 when not.
            bundle.putInt("type", if (passwordSet) 2 else 0)
            presentFragment(WalletPasswordActivity(bundle))
        }
        val error = arguments?.getString("error")
        if (!error.isNullOrEmpty()) {
            // The error text takes the title place, with an empty value and no click action.
            addRow(layout, error, "", null)
        }
        // Missing arguments give null and a missing key gives false, so both leave out the account
        // rows.
        if (arguments?.getBoolean("isLoad") == true) {
            // The first value is the bindType matched in bindInfoList; the last is the type handed
            // to BindAccountFragment when the account is unbound.
            addAccountRow(layout, 1, LocaleController.getString("Alipay", R.string.Alipay), -1)
            addAccountRow(layout, 2, LocaleController.getString("BankCard", R.string.BankCard), -2)
        }
        fragmentView = layout
        return layout
    }

    /** The account bound for the type, or "Unbound", which opens its binding (type -1 Alipay, -2 a bank card). */
    private fun addAccountRow(layout: LinearLayout, bindType: Int, title: String, bindMode: Int) {
        // Only the first entry of the type is used; later entries with the same bindType are
        // ignored.
        val bound = bindInfoList.firstOrNull { it.bindType == bindType }
        if (bound != null) {
            // A bank card shows its bank name, a space, then the account number; any other type
            // shows only the account number.
            addRow(layout, title, if (bindType == 2) bound.bankName + " " + bound.accountNumber else bound.accountNumber, null)
        } else {
            // Only unbound rows get a click action, so a bound account cannot be rebound from
            // here.
            addRow(layout, title, LocaleController.getString("Unbound", R.string.Unbound)) {
                val mapping = Bundle()
                mapping.putInt("type", bindMode)
                presentFragment(BindAccountFragment(mapping))
            }
        }
    }

    /**
     * Each row shows the title, then the value after it. A null onClick sets no listener, so the
     * row cannot be tapped.
     */
    private fun addRow(layout: LinearLayout, title: String, value: String, onClick: (() -> Unit)?) {
        val row = LinearLayout(layout.context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        row.setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
        val titleView = TextView(layout.context)
        titleView.text = title
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        row.addView(titleView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))
        val valueView = TextView(layout.context)
        valueView.text = value
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        valueView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"))
        row.addView(valueView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))
        if (onClick != null) {
            row.setOnClickListener { onClick() }
        }
        // Rows stack in the order they are added, which fixes the order described above.
        layout.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52, 0f, 0f, 0f, 1f))
    }
}

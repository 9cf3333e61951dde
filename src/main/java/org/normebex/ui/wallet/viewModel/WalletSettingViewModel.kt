/*
 * Drives a wallet settings screen by keeping the available currencies plus two observable texts,
 * the selected currency and the current quotation setting, and by showing wheel-picker bottom
 * sheets to change them. showCurrencyPicker lists the currencies given to setCurrencies,
 * preselects the selected one and hands the confirmed choice to
 * WalletSettingActivity.changeCurrency. showDefaultCoinPicker offers the green-up and red-up
 * texts, stores the choice in AppConfigs as 1 or 2 and posts walletInfoUpdated. The remaining
 * methods open the pay settings page or a support chat looked up through BotSquareController.
 */
package org.normebex.ui.wallet.viewModel

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.databinding.ObservableField
import kankan.wheel.widget.WheelView
import kankan.wheel.widget.adapters.ArrayWheelAdapter
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.tgnet.TLRPC2.UserInfoResponse
import org.normebex.messenger.config.AppConfigs
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.BotSquare.BotSquareController
import org.normebex.ui.ChatActivity
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.WalletSettingActivity
import org.normebex.ui.wallet.model.CurrencyListResponse
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.walletactivities.WalletPaySettingFragment

class WalletSettingViewModel(val context: WalletBaseFragment) {

    private val accountNum = context.currentAccount
    /**
     * Read once at construction; later choices in onCoinSelected update currentCurrency directly
     * and do not change this value.
     */
    private val walletMode = AppConfigs.getOrCreate(accountNum).getWalletQuotation()
    private var currencies: ArrayList<CurrencyListResponse.CurrencyInfo> = ArrayList()
    val selectedCurrency = ObservableField("")
    /**
     * Mode 1 maps to the green-up text and any other value to the red-up text. This matches
     * onCoinSelected, which stores wheel index 0 as 1 and index 1 as 2.
     */
    val currentCurrency = when (walletMode) {
        1 -> ObservableField(WalletSettingActivity.cache.getGreenUpText())
        else -> ObservableField(WalletSettingActivity.cache.getRedUpText())
    }

    fun setCurrencies(currencies: ArrayList<CurrencyListResponse.CurrencyInfo>) {
        this.currencies = currencies
        // Preselects the first currency whose state is 1, and clears the selection when no
        // currency has that state.
        selectedCurrency.set(currencies.firstOrNull { it.state == 1 }?.currency ?: "")
    }

    fun setSelectedCurrency(currency: String) {
        selectedCurrency.set(currency)
    }

    private fun selectMatchingItem(typeView: WheelView?, typeArray: Array<String>?, defaultName: String?) {
        // Does nothing if the name is empty or either argument is null.
        if (!TextUtils.isEmpty(defaultName) && typeView != null && typeArray != null) {
            // Matching is a case-sensitive substring test that does not stop at the first hit, so
            // the last item containing the name wins, and "AB" against ["AB", "ABC"] selects
            // "ABC". With no match, the wheel stays where it was.
            for (i in typeArray.indices) {
                if (typeArray[i].contains(defaultName!!, false)) {
                    typeView.setCurrentItem(i)
                }
            }
        }
    }

    private fun confirmCurrency(typeView: WheelView, sheet: BottomSheet, view: View) {
        // The wheel position indexes currencies directly, which lines up because the wheel was
        // filled from the same list in the same order.
        val selectedIndex = typeView.getCurrentItem()
        (context as WalletSettingActivity).changeCurrency(context, currencies[selectedIndex].currency)
        sheet.dismiss()
    }

    private fun onCoinSelected(typeView: WheelView, supportedCoins: Array<String>, sheet: BottomSheet, view: View) {
        val selectedIndex = typeView.getCurrentItem()
        currentCurrency.set(supportedCoins[selectedIndex])
        AppConfigs.getOrCreate(accountNum).setWalletQuotation(selectedIndex + 1) // Coin index starts from 1
        // Posts the current wallet info so observers of walletInfoUpdated can refresh with the new
        // setting.
        NotificationCenter.getInstance(accountNum)
            .postNotificationName(
                NotificationCenter.walletInfoUpdated,
                getWalletInfo()
            )
        sheet.dismiss()
    }

    fun showCurrencyPicker() {

        val builder = BottomSheet.BottomSheetBuilder(
            context.parentActivity,
            false,
            Theme.getColor("dialogBackgroundForWallet")
        )
        val view = LayoutInflater.from(context.parentActivity).inflate(R.layout.wallet_charge_picker, null)
        view.setBackgroundColor(Theme.getColor("dialogBackgroundForWallet"))
        val sheet = builder.setCustomView(view).create()
        val typeView = view.findViewById<View>(R.id.rpmPayTypeView) as WheelView
        val done = view.findViewById<View>(R.id.sheet_done) as TextView
        done.text = LocaleController.getString("rpm_event_text", R.string.RefreshComplete)

        // The wheel labels are the currency codes in list order, so wheel positions and list
        // indices coincide.
        val payMethod = Array(currencies.size) { "" }
        for (index in payMethod.indices) {
            payMethod[index] = currencies[index].currency
        }

        // With no currencies the sheet is never shown, although the done listener below is still
        // attached.
        if (payMethod.isNotEmpty()) {

            val wheelViewAdapter = ArrayWheelAdapter(
                context.parentActivity,
                payMethod,
                R.layout.item_text_layout_01,
                R.id.id_tv
            )
            wheelViewAdapter.setTextColor(Theme.getColor("key_day6c6c6c_night979797"))
            typeView.setViewAdapter(wheelViewAdapter)
            // Preselects the entry that contains the currently selected currency.
            selectMatchingItem(typeView, payMethod, selectedCurrency.get() ?: "")
            // The wheel shows five rows at once.
            typeView.setVisibleItems(5)
            sheet.show()
        }
        done.setOnClickListener { v -> confirmCurrency(typeView, sheet, v) }
    }

    fun showDefaultCoinPicker() {

        val builder = BottomSheet.BottomSheetBuilder(
            context.parentActivity,
            false,
            Theme.getColor("dialogBackgroundForWallet")
        )
        val view = LayoutInflater.from(context.parentActivity).inflate(R.layout.wallet_charge_picker, null)
        // Unlike showCurrencyPicker, this sheet does not set the wallet dialog background on the
        // inflated view.
        val sheet = builder.setCustomView(view).create()
        val typeView = view.findViewById<View>(R.id.rpmPayTypeView) as WheelView
        val done = view.findViewById<View>(R.id.sheet_done) as TextView
        done.text = LocaleController.getString("rpm_event_text", R.string.RefreshComplete)

        val supportedCoins = arrayOf(
            WalletSettingActivity.cache.getGreenUpText(),
            WalletSettingActivity.cache.getRedUpText()
        )
        // The current text decides which of the two options starts selected.
        val selected = currentCurrency.get() ?: ""

        val wheelViewAdapter = ArrayWheelAdapter(
            context.parentActivity,
            supportedCoins,
            R.layout.item_text_layout_01,
            R.id.id_tv
        )
        wheelViewAdapter.setTextColor(Theme.getColor("key_day6c6c6c_night979797"))
        typeView.setViewAdapter(wheelViewAdapter)
        selectMatchingItem(typeView, supportedCoins, selected)
        typeView.setVisibleItems(5)
        sheet.show()
        // The listener reads the wheel position only when done is tapped, so the user's final
        // scroll is what gets stored.
        done.setOnClickListener { v -> onCoinSelected(typeView, supportedCoins, sheet, v) }
    }

    fun openSubpage() {
        context.presentFragment(WalletPaySettingFragment())
    }

    fun openOnlineSupport() {
        // The loading state stays up until the callback runs, because hideLoading is called only
        // inside it.
        context.showLoading()
        val callback = fun (response: UserInfoResponse) {
            val args = Bundle()
            // The same user id is put in as an Int for user_id and as a Long for
            // share_contact_dialog_id.
            args.putInt("user_id", response.user.id)
            args.putBoolean("fromWallet", true)
            args.putLong("share_contact_dialog_id", response.user.id.toLong())
            context.hideLoading()
            context.presentFragment(ChatActivity(args))
        }
        // The support group id is narrowed with toInt before the bot lookup, and the callback
        // presents the chat.
        BotSquareController.getInstance(context.classGuid, accountNum)
            .getBotInfo(
                getWalletInfo().online_service_info.group_id.toInt(),
                callback
            )
    }
}

/*
 * Backs a coin transfer screen with data-binding fields for the selected coin, its balance, the
 * typed amount, the destination address and the submit state. Setup picks a starting coin and tab,
 * and every coin change goes through selectCoin. selectCoin reloads the address list, resets the
 * balance and re-runs balanceWatcher, which is the only code that sets canSubmit to true. The
 * pickers change the tab or coin and feed back into selectCoin. showPasswordDialog encrypts the
 * entered password and sends a withdraw request whose header and body depend on the tab, then
 * routes the result or error code to dialogs.
 */
package org.normebex.ui.wallet.viewModel

import android.os.Bundle
import android.text.TextUtils
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import x260ky.m720gs.a2m0t.wz00h.R
import java.math.BigDecimal
import kankan.wheel.widget.WheelView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.browser.BrowserLauncher
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.wallet.TransferActivity
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.WalletContext
import org.normebex.ui.wallet.model.AddressBook
import org.normebex.ui.wallet.model.CoinData
import org.normebex.ui.wallet.model.PotatoWithdrawRequest
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.WithdrawRequest
import org.normebex.ui.wallet.model.WithdrawResult
import org.normebex.ui.wallet.model.encryptPassword
import org.normebex.ui.wallet.model.fetchMainInfo
import org.normebex.ui.wallet.model.formatForCoin
import org.normebex.ui.wallet.model.getAccountCoins
import org.normebex.ui.wallet.model.getAssetCoins
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.model.isWalletReady
import org.normebex.ui.wallet.model.openWalletUrl
import org.normebex.ui.wallet.model.setWalletInfo
import org.normebex.ui.wallet.utils.WalletActions
import org.normebex.ui.wallet.view.CurrencySelectBottomDialog
import org.normebex.ui.wallet.view.PasswordDialog
import org.normebex.ui.walletactivities.PaymentCodeVerifyFragment

/**
 * Holds the transfer screen's state; all screen calls go through the given TransferActivity, which
 * also supplies the account index used for every request and notification.
 */
class TransferViewModel(val context: TransferActivity) {
    /**
     * Read once at construction, so a later account switch in the activity does not affect this
     * instance.
     */
    private val accountId: Int = context.currentAccount

    /**
     * Text of the chosen destination address; it is sent as the address field of account-tab
     * withdrawals.
     */
    val currentWalletAddressString = ObservableField("")
    val currentWalletAddress = ObservableField<AddressBook.Address>()
    val selectedCoin = ObservableField(WalletModel.CoinInfo())
    /**
     * Formatted balance of the selected coin; it falls back to "0.0" when the wallet info has no
     * entry for that symbol.
     */
    val balance = ObservableField("0.0")
    val amount = ObservableField("")
    /**
     * Set only by balanceWatcher; it is true only when the amount parses, is within balance and
     * range, and an address exists where one is needed.
     */
    val canSubmit = ObservableBoolean(false)
    val isLoading = ObservableBoolean(false)
    val showError = ObservableBoolean(false)
    /**
     * True only on the account tab with no loaded addresses; it blocks submission without showing
     * a message.
     */
    val addressesEmpty = ObservableBoolean(false)
    val statusMessage = ObservableField("")
    /**
     * Holds MODE_ASSET or MODE_ACCOUNT and picks the coin list, the address rules and the request
     * type.
     */
    var selectedTab = ObservableField(0)
    /**
     * Gates showAccountPicker, so the user can switch tabs only when both kinds of coins are
     * available.
     */
    var hasMultipleCoins = ObservableBoolean(false)
    val hasAddresses = ObservableBoolean(false)
    /**
     * Stays null until the first address fetch returns; later fetches refill this same list
     * instance.
     */
    var walletAddresses: ArrayList<AddressBook.Address>? = null
    /**
     * Symbol used by the address fetch; it must be set before loadWalletAddresses runs.
     */
    var selectedCoinSymbol = ""

    /**
     * Assigned once in init and reused by selectCoin and loadWalletAddresses to re-validate the
     * amount.
     */
    private var balanceWatcher: Observable.OnPropertyChangedCallback? = null

    companion object {
        const val MODE_ASSET = 0
        const val MODE_ACCOUNT = 1
    }

    init {
        // 初始化逻辑
        val initialCoin = when {
            // Asset coins take priority, so an account coin is chosen only when no asset coins
            // exist.
            getAssetCoins().isNotEmpty() -> getAssetCoins().get(0)
            getAccountCoins().isNotEmpty() -> getAccountCoins().get(0)
            else -> WalletModel.CoinInfo()
        }
        selectedCoinSymbol = initialCoin.symbol ?: ""
        // Runs before selectCoin so that selectedTab is already set when the address callback
        // decides whether addresses are required.
        updateFlags()
        // The watcher is still null at this point, so this first selection neither registers nor
        // runs the amount check. The callback is attached right after it is created below.
        selectCoin(initialCoin)

        // Validates the entered amount against the balance and the coin's allowed range
        balanceWatcher = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Clears any earlier error on every run, so a message stays up only while its
                // condition still holds.
                showError.set(false)

                try {
                    val amountText = amount.get() ?: ""
                    // An empty amount disables submission without showing an error.
                    if (amountText.isEmpty()) {
                        canSubmit.set(false)
                        return
                    }

                    // Check balance
                    if (!amount.get().isNullOrEmpty()) {
                        // The balance check runs before the range check, so a low balance shows
                        // BalanceLow even when the amount is also out of range. Example: balance
                        // "5.0", amount "6" is rejected here. A string that does not parse as a
                        // double throws, lands in the catch, and clears canSubmit.
                        val amountValue = (amount.get() ?: "0").toDouble()
                        // A balance string that does not parse as a double throws here, and the
                        // catch then disables submission.
                        val balanceValue = (balance.get()!!).toDouble()
                        if (amountValue > balanceValue) {
                            canSubmit.set(false)
                            showError.set(true)
                            statusMessage.set(
                                LocaleController.getString("BalanceLow", R.string.BalanceLow)
                            )
                            return
                        }
                    }

                    // Check range
                    val range = selectedCoin.get()!!.range
                    // Treats range entry 0 as the minimum and entry 1 as the maximum; a range with
                    // fewer than two entries throws and ends in the catch.
                    val min = range[0].toDouble()
                    val max = range[1].toDouble()
                    val enteredAmount = amountText.toDouble()

                    // Both bounds are inclusive: with range 1 to 100, an amount of 100 passes and
                    // 0.5 is rejected.
                    if (!(min <= enteredAmount && enteredAmount <= max)) {
                        canSubmit.set(false)
                        showError.set(true)
                        statusMessage.set(
                            LocaleController.formatString(
                                "range",
                                R.string.wallet_amount_range,
                                BigDecimal(range[0]).toPlainString(),
                                BigDecimal(range[1]).toPlainString()
                            )
                        )
                    } else if (addressesEmpty.get()) {
                        canSubmit.set(false)
                    } else {
                        canSubmit.set(true)
                    }
                } catch (e: Exception) {
                    canSubmit.set(false)
                    e.printStackTrace()
                }
            }
        }
        // Attaching the callback and then running it once makes canSubmit match the current
        // amount, which at construction is empty and gives false.
        balanceWatcher?.let {
            amount.addOnPropertyChangedCallback(it)
            it.onPropertyChanged(null, 0)
        }
    }

    private fun isAssetTab(): Boolean = selectedTab.get() == MODE_ASSET

    private fun isAccountTab(): Boolean = selectedTab.get() == MODE_ACCOUNT

    /**
     * Matches by substring and does not stop at the first hit, so the last match wins: names
     * ["USDT","USDT-TRC"] with name "USDT" select index 1.
     */
    private fun selectWheelItem(type: WheelView?, names: Array<String>?, name: String?) {
        if (TextUtils.isEmpty(name) || type == null || names == null) {
            return
        }
        for (i in names.indices) {
            if (names[i].contains(name!!)) {
                type.setCurrentItem(i)
            }
        }
    }

    /**
     * Uses the asset tab when any asset coin exists; tab switching needs both asset coins and at
     * least one account coin with flag 1.
     */
    private fun updateFlags() {
        val hasFlaggedAccountCoin = getAccountCoins()?.any { it.flag == 1 } ?: false
        val hasAssetCoins = getAssetCoins()?.isNotEmpty() ?: false
        selectedTab.set(if (hasAssetCoins) MODE_ASSET else MODE_ACCOUNT)
        hasMultipleCoins.set(hasFlaggedAccountCoin && hasAssetCoins)
    }

    /**
     * Only the account tab needs addresses, so the asset tab never reports them as empty.
     */
    private fun updateAddressesEmpty() {
        if (isAccountTab()) {
            val size = walletAddresses?.size ?: 0
            addressesEmpty.set(size == 0)
        } else {
            addressesEmpty.set(false)
        }
    }

    /**
     * Mirrors updateAddressesEmpty but is set false on the asset tab even when addresses are
     * loaded.
     */
    private fun updateHasAddresses() {
        if (isAccountTab()) {
            val size = walletAddresses?.size ?: 0
            hasAddresses.set(size > 0)
        } else {
            hasAddresses.set(false)
        }
    }

    private fun loadWalletAddresses() {
        // Clears loading before the fetch; the callback can set it again, and if args is null or
        // empty the callback changes nothing.
        isLoading.set(false)
        WalletActions.fetchAddress(accountId, selectedCoinSymbol) { args ->
            args?.takeIf { it.isNotEmpty() }?.get(0)?.let { list ->
                @Suppress("UNCHECKED_CAST")
                val addressList = list as ArrayList<AddressBook.Address>

                if (walletAddresses == null) {
                    // Created once and then cleared and refilled, so any holder of this list sees
                    // the new addresses.
                    walletAddresses = ArrayList(addressList.size)
                }
                walletAddresses?.clear()
                walletAddresses?.addAll(addressList)

                updateAddressesEmpty()
                updateHasAddresses()
                // Re-validates because addressesEmpty may have just changed; the amount itself may
                // not have changed.
                balanceWatcher?.onPropertyChanged(null, 0)

                val addressEmpty = walletAddresses?.size == 0
                currentWalletAddressString.set(if (addressEmpty) "" else walletAddresses?.get(0)?.addressText )
                // isLoading is left true when the fetch returns no addresses, which makes
                // showWalletAddressPicker return early.
                isLoading.set(addressEmpty)

                if (!walletAddresses.isNullOrEmpty()) {
                    currentWalletAddress.set(walletAddresses?.get(0))
                }
            }
        }
    }

    /**
     * Only the success callback stores the fetched wallet info; the other three callbacks do
     * nothing.
     */
    fun fetchAssets() {
        fetchMainInfo(
            accountId,
            { walletInfo -> setWalletInfo(walletInfo) },
            { },
            { },
            { })
    }

    fun showWalletAddressPicker() {
        if (isLoading.get()) return

        val fragment = WalletContext()
        fragment.setArguments(Bundle())
        fragment.arguments?.putSerializable("walletAddressList", walletAddresses)
        // Passes the two ObservableField objects themselves, not their current values, along with
        // the address list.
        fragment.arguments?.putSerializable("currentWalletAddressString", currentWalletAddressString)
        fragment.arguments?.putSerializable("currentWalletAddress", currentWalletAddress)
        context.presentFragment(fragment)
    }

    fun showAccountPicker() {
        if(!hasMultipleCoins.get()) return
        val coins = arrayListOf<CoinData>()
        coins.add(CoinData(TransferActivity.resourceCache.getWalletAccountLabel(), "icon_sto_white"))
        coins.add(CoinData(TransferActivity.resourceCache.getPocAccountLabel(), "icon_poc"))

        val selectDialog = CurrencySelectBottomDialog(context.parentActivity, false)
        val searchText = if (isAssetTab()) TransferActivity.resourceCache.getWalletAccountLabel() else TransferActivity.resourceCache.getPocAccountLabel()
        selectDialog.searchText = searchText
        selectDialog.walletTitle = LocaleController.getString("wallet_choose_account", R.string.wallet_choose_account)

        context.showDialog(selectDialog.updateList(coins))
        selectDialog.setCallback() {
            selectedTab.set(selectDialog.selectedIndex)
            // After a tab switch, the first coin of the new tab is selected; if that tab has no
            // coins, the previous symbol stays in place.
            val coins = if (isAssetTab()) getAssetCoins() else getAccountCoins()
            if (coins?.isNotEmpty() == true) {
                selectedCoinSymbol = coins[0]?.symbol ?: ""
                selectCoin(coins[0])
            }
            // Runs the address fetch again after selectCoin has already started one, and also runs
            // it when the tab has no coins.
            loadWalletAddresses()
            selectDialog.dismiss()
        }
    }

    fun showCoinPicker() {
        val coins = arrayListOf<CoinData>()
        if (isAssetTab()) {
            getAssetCoins()?.forEach {
                coins.add(CoinData(it.symbol, it.iconName))
            }
        } else {
            getAccountCoins()?.forEach {
                coins.add(CoinData(it.symbol, it.iconName))
            }
        }

        // With one coin or none there is nothing to choose, so no dialog is shown.
        if (coins.isNotEmpty() && coins.size != 1) {
            val selectDialog = CurrencySelectBottomDialog(context.parentActivity, false)
            selectDialog.searchText = selectedCoinSymbol

            context.showDialog(selectDialog.updateList(coins))
            selectDialog.setCallback {
                if (isAssetTab()) {
                    // selectedIndex indexes the same list the dialog entries were built from, in
                    // the same order.
                    selectCoin(getAssetCoins()!![selectDialog.selectedIndex])
                } else {
                    selectCoin(getAccountCoins()!![selectDialog.selectedIndex])
                }
                selectDialog.dismiss()
            }
        }
    }

    fun selectCoin(coinInfo: WalletModel.CoinInfo) {
        val coinSymbol = coinInfo.symbol ?: ""
        // Set before loadWalletAddresses because the fetch reads selectedCoinSymbol, not the
        // parameter.
        selectedCoinSymbol = coinSymbol
        loadWalletAddresses()
        selectedCoin.set(coinInfo)
        // Reset first so a coin with no balance entry shows "0.0" instead of the previous coin's
        // balance.
        balance.set("0.0")

        // Throws if wallet info has not been loaded; a missing balance entry is not an error.
        getWalletInfo()!!.assets.balance?.firstOrNull {
            it?.symbol == coinSymbol
        }?.let {
            balance.set(formatForCoin(it.balance, coinSymbol ?: ""))
        }

        context.applyCoinSymbol(coinSymbol)

        // Re-run the amount check for the newly selected coin
        balanceWatcher?.let {
            amount.addOnPropertyChangedCallback(it)
            it.onPropertyChanged(null, 0)
        }
    }

    /**
     * Setting amount triggers balanceWatcher, so a zero balance yields "0.0", which still goes
     * through the range check.
     */
    fun fillMaxAmount() {
        amount.set(balance.get().toString())
    }

    fun showPasswordDialog() {
        // Returns with no dialog when the wallet is not ready.
        if (!isWalletReady(context)) return

        val passwordDialog = PasswordDialog(context.parentActivity)
        passwordDialog.setCallback { password: String ->

            WalletBaseFragment.showLoading(context)
            encryptPassword(password, context) { encryptedPassword, salt ->
                val req = TLRPC2.ConnectionRequest()

                // Only account-tab requests carry the destination address and its id; asset-tab
                // requests send just the coin, amount, timestamp and credentials.
                if (isAccountTab()) {
                    req.header = 0x08L
                    val symbol = selectedCoin.get()!!.symbol
                    val number = amount.get()!!

                    val address = currentWalletAddressString.get()!!
                    val timestampMs = System.currentTimeMillis()
                    // Falls back to an empty id when no address object is selected, while the text
                    // address is still sent.
                    val addressId = currentWalletAddress.get()?.addressId ?: ""
                    req.data = PotatoWithdrawRequest(
                        symbol,
                        number,
                        address,
                        timestampMs,
                        encryptedPassword,
                        "",
                        salt,
                        "potato_wallet",
                        "0",
                        "potato_wallet_xchg",
                        addressId
                    ).toJson()
                } else {
                    req.header = 0x0AL
                    val symbol = selectedCoin.get()!!.symbol
                    val number = amount.get()!!
                    val timestampMs = System.currentTimeMillis()
                    req.data =
                        WithdrawRequest(symbol, number, timestampMs, encryptedPassword, salt).toJson()
                }

                // The response goes through responseCheckTransformer before the result handler
                // runs, and the error branch receives any Throwable from the chain.
                ConnectionsManager.getInstance(accountId)
                    .sendRequestObservable(req, WithdrawResult::class.java)
                    .compose(RxTransformers.responseCheckTransformer())
                    .doFinally {
                        AndroidUtilities.runOnUIThread {
                            passwordDialog.dismiss()
                            context.refreshData()
                        }
                    }
                    .compose<WithdrawResult>(RxTransformers::applyIoMainThread)
                    .subscribe(
                        { result ->
                            if ("ok" == result.result || "pending" == result.result) {
                                if (result.result == "ok") {
                                    setWalletInfo(result.coin_detail)

                                    NotificationCenter.getInstance(accountId).postNotificationName(
                                        NotificationCenter.walletAssetsUpdated,
                                        result.coin_detail.assets
                                    )
                                    NotificationCenter.getInstance(accountId).postNotificationName(
                                        NotificationCenter.walletCoinDetailUpdated,
                                        result.coin_detail
                                    )
                                    val msg = LocaleController.getString("success", R.string.wallet_withdraw_success)
                                    val finalInfo = LocaleController.getString("viewDetail", R.string.wallet_view_detail)
                                    context.showDialogWithButtons(
                                        msg,
                                        finalInfo,
                                        { dlg, _ ->
                                            dlg.dismiss()
                                            // The detail button opens the order page from the
                                            // result; the other button closes the screen.
                                            openWalletUrl(
                                                result.orderdetail_url,
                                                context,
                                                true
                                            )
                                        },
                                        LocaleController.getString("ok", R.string.OK),
                                        { _, _ -> context.finishFragment() })

                                } else {
                                    // A pending result shows the success text and closes the
                                    // screen without updating the cached wallet info.
                                    val msg = LocaleController.getString("success", R.string.wallet_withdraw_success)
                                    context.showDismissDialog(msg) {
                                        context.finishFragment()
                                    }
                                }
                            } else if (result.e == 100010) {
                                val message = result.message
                                val left =
                                    LocaleController.getString("ForgotPassword", R.string.ForgotPassword)
                                val right = LocaleController.getString("Retry", R.string.Retry)
                                context.showDialogWithButtons(
                                    message,
                                    left,
                                    { _, _ -> context.presentFragment(PaymentCodeVerifyFragment()) },
                                    right
                                ) { d, _ ->
                                    passwordDialog.clearPassword()
                                    passwordDialog.show()
                                    d.dismiss()
                                }
                            } else {
                                context.showDismissDialog(
                                    LocaleController.getString("failed", R.string.wallet_withdraw_failed)
                                ) { context.finishFragment() }
                            }
                        },
                        { throwable ->
                            AndroidUtilities.runOnUIThread {
                                // An error whose message is "100020" gets the dedicated wallet
                                // alert; any other error shows its message text.
                                if ("100020" == throwable.message) {
                                    AndroidUtilities.showWalletErrorAlert(context, null)
                                } else {
                                    context.showErrorMessage(throwable.message)
                                }
                            }
                        }
                    )
            }
        }

        // Nothing is sent until a password is entered and encrypted in the callback above.
        passwordDialog.show()
    }

    fun openPtWalletDownload() {
        // Does nothing when wallet info has not been loaded.
        getWalletInfo()?.let {
            BrowserLauncher.openUrl(context.parentActivity, it.ptwallet_download)
        }
    }
}

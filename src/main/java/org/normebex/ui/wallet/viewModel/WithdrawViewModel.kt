/*
 * Runs a withdrawal form: observable fields hold what the screen shows, and the helpers and the
 * watcher read the shared selectedCoin and selectedChain to work out fee, memo need, validation
 * and the amount received. onCoinSelected must run before the form is usable, because it picks the
 * chain, resets the balance and attaches amountWatcher to address, memo and amount. After that,
 * every edit to those fields and every onChainChanged call reruns the watcher.
 * promptPasswordAndWithdraw then asks for the password, encrypts it, sends the request and shows
 * dialogs that depend on the server's reply.
 */
package org.normebex.ui.wallet.viewModel

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.google.gson.GsonBuilder
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.ScanPayload
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.config.AppConfig
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.ptactivities.QrScanActivity
import org.normebex.ui.wallet.WithdrawActivity
import org.normebex.ui.wallet.model.WalletModel.CoinInfo
import org.normebex.ui.wallet.model.WalletModel.CoinInfo.Chain as ChainInfo
import org.normebex.ui.wallet.model.CoinData as CurrencyData
import org.normebex.ui.wallet.model.WithdrawRequest
import org.normebex.ui.wallet.model.WithdrawResult as WithdrawResponse
import org.normebex.ui.wallet.model.encryptPassword
import org.normebex.ui.wallet.model.formatForCoin
import org.normebex.ui.wallet.model.getWithdrawCoins
import org.normebex.ui.wallet.model.getPrecisionMap
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.model.isWalletReady
import org.normebex.ui.wallet.model.openWalletUrl
import org.normebex.ui.wallet.model.setWalletInfo
import org.normebex.ui.wallet.view.CurrencySelectBottomDialog
import org.normebex.ui.wallet.view.PasswordDialog
import org.normebex.ui.walletactivities.PaymentCodeVerifyFragment

/**
 * The activity supplies the dialogs, navigation, chain buttons and parentActivity used by every
 * action here.
 */
class WithdrawViewModel(val context: WithdrawActivity) {

    /**
     * Read once at construction and used for the ConnectionsManager and NotificationCenter
     * instances.
     */
    private val currentAccount = context.currentAccount

    /* -------------------- Observable States -------------------- */
    val selectedCoin = ObservableField(CoinInfo())
    /**
     * Kept as a numeric string because the watcher and fillMaxAmount use it as a number;
     * onCoinSelected resets it to "0.0" for each coin.
     */
    val balance = ObservableField("0.0")
    val address = ObservableField("")
    val memo = ObservableField("")
    val amount = ObservableField("")
    val fee = ObservableField("")
    /**
     * Amount minus fee, set by the watcher; it goes back to "0.0" at the start of each watcher
     * run.
     */
    val receiveAmount = ObservableField("0.0")

    val memoEnabled = ObservableBoolean(false)
    /**
     * Set true only at the end of a watcher run that passes the balance, memo and range checks.
     */
    val submitEnabled = ObservableBoolean(false)
    val errorVisible = ObservableBoolean(false)
    val errorMessage = ObservableField("")
    /**
     * Set true only when the chosen coin has more than one chain and chain buttons are added.
     */
    val isProcessing = ObservableBoolean(false)
    /**
     * Null when the coin has no chains, and every reader below falls back to a default in that
     * case.
     */
    var selectedChain = ObservableField<ChainInfo>()

    /* -------------------- Derived Helpers -------------------- */
    private fun currentChain(): ChainInfo? = selectedChain.get()

    /**
     * A percentRate of exactly 0.0 shows the flat minFee; otherwise percentMinFee is shown. With
     * no chain the comparison with 0.0 fails, so the else branch runs and yields "".
     */
    private fun feeText(): String =
        if (currentChain()?.percentRate == 0.0)
            currentChain()?.minFee ?: ""
        else
            currentChain()?.percentMinFee ?: ""

    /**
     * A missing chain counts as usememo 1, so the coin's hasMemo flag alone decides.
     */
    private fun memoAllowed(): Boolean =
        selectedCoin.get()?.hasMemo == true &&
                (currentChain()?.usememo ?: 1) == 1

    /**
     * Rounds a [Double] up to the specified decimal precision.
     * @param value The raw input value.
     * @param decimalPlaces The number of desired decimal places.
     * @return Rounded value.
     */
    private fun roundToPrecision(value: Double, decimalPlaces: Int): Double {
        // BigDecimal(Double) keeps the exact binary value, so 0.1 becomes 0.1000000000000000055….
        // Truncating to one extra digit first removes that noise, and the round-up then looks only
        // at that digit: 0.12341 at 2 places becomes 0.123 and then 0.13, while 0.1200000001
        // becomes 0.120 and then 0.12.
        val decimal = BigDecimal(value)
        val truncated = BigDecimal(decimal.setScale(decimalPlaces + 1, RoundingMode.DOWN).toString())
        return truncated.setScale(decimalPlaces, RoundingMode.UP).toDouble()
    }

    /* -------------------- UI Actions -------------------- */
    fun showWithdrawLimits() {
        // Nothing is shown while no coin is set.
        val coin = selectedCoin.get() ?: return
        context.showAlert(
            LocaleController.getString("quotaTips", R.string.wallet_withdraw_limit_title),
            LocaleController.getString("single", R.string.wallet_withdraw_limit_single) + ":  " + coin.limits.SINGLE_LIMIT + " " + coin.symbol + "\n" +
            LocaleController.getString("daily", R.string.wallet_withdraw_limit_daily) + ":  " + coin.limits.DAY_LIMIT + " " + coin.symbol + "\n" +
            LocaleController.getString("total", R.string.wallet_withdraw_limit_total) + ":  " + coin.limits.SUM_LIMIT + " " + coin.symbol
        )
    }

    fun showCoinPicker(v: View) {
        AndroidUtilities.hideKeyboard(v)

        // Built in the order of getWithdrawCoins(), so a dialog index maps back to the same coin.
        val currencyData = ArrayList<CurrencyData>()
        for (coin in getWithdrawCoins()) {
            currencyData.add(CurrencyData(coin.symbol, coin.name))
        }

        val coinDialog = CurrencySelectBottomDialog(context.parentActivity, false)
        coinDialog.hideProgress()
        // The search box starts with the current coin's symbol.
        coinDialog.searchText = selectedCoin.get()?.symbol ?: ""
        val sheet = coinDialog.updateList(currencyData, false)
        context.showBottomSheet(sheet)

        // The list is fetched again and indexed by selectedIndex, which assumes it has not changed
        // since the sheet was shown.
        coinDialog.setCallback { _ ->
            onCoinSelected(getWithdrawCoins()[coinDialog.selectedIndex])
            coinDialog.dismiss()
        }
    }


    fun showWithdrawTips() {
        context.showInfoMessage(getWalletInfo().withdraw_tips)
    }

    fun showMemoHelp() {
        context.showInfoMessage(
            LocaleController.getString("MemoHelpInfo", R.string.MemoHelpInfo)
        )
    }

    fun promptPasswordAndWithdraw() {
        // Does nothing unless isWalletReady passes for this activity.
        if (!isWalletReady(context)) return

        val dialog = PasswordDialog(context.parentActivity)
        // Runs with the entered password; the loading state is shown before the asynchronous
        // encryption starts.
        dialog.setCallback { pwd ->
            context.showLoading(false)

            // The callback gets the encrypted password and the isPay flag, and both go into the
            // request.
            encryptPassword(pwd, context) { encrypted, isPay ->
                val req = TLRPC2.ConnectionRequest().apply {
                    header = 8
                }

                // Uses the form values at the moment the password was entered, including the
                // displayed fee string, the current time in milliseconds and the chain name, or ""
                // if there is no chain. The !! reads throw if a field holds null.
                req.data = WithdrawRequest(
                    selectedCoin.get()!!.symbol,
                    amount.get()!!,
                    address.get()!!,
                    System.currentTimeMillis(),
                    encrypted,
                    "",
                    isPay,
                    memo.get() ?: "",
                    fee.get() ?: "",
                    "",
                    currentChain()?.name ?: ""
                ).toJson()

                // The response first goes through responseCheckTransformer. doOnTerminate then
                // dismisses the password dialog and the loading dialog on the UI thread, on both
                // success and error, before results are delivered on the main thread.
                ConnectionsManager.getInstance(currentAccount)
                    .sendRequestObservable(req, WithdrawResponse::class.java)
                    .compose(RxTransformers.responseCheckTransformer())
                    .doOnTerminate {
                        AndroidUtilities.runOnUIThread {
                            dialog.dismiss()
                            context.resetLoadingDialog()
                        }
                    }
                    .compose { RxTransformers.applyIoMainThread(it) }
                    .subscribe(
                        { resp ->
                            when (resp.result) {
                                "ok" -> {
                                    // The returned coin_detail is stored first, then broadcast as
                                    // assets and as wallet info so that other listeners can
                                    // refresh.
                                    setWalletInfo(resp.coin_detail)
                                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletAssetsUpdated, resp.coin_detail.assets)
                                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletInfoUpdated, resp.coin_detail)

                                    context.showDialogWithButtons(
                                        LocaleController.getString("success", R.string.wallet_withdraw_success),
                                        LocaleController.getString("viewDetail", R.string.wallet_view_detail),

                                        DialogInterface.OnClickListener { d, _ ->
                                            d.dismiss()
                                            // "View detail" opens the order's detail URL; the OK
                                            // button only refreshes the activity.
                                            openWalletUrl(resp.orderdetail_url, context, true)
                                        },
                                        LocaleController.getString("ok", R.string.OK),
                                        DialogInterface.OnClickListener { _, _ ->
                                            context.refreshData()
                                        }
                                    )
                                }

                                "pending" -> context.showMessageDialog(
                                    LocaleController.getString("success", R.string.wallet_withdraw_success)
                                ) {
                                    // A pending result shows the same success text as "ok" and
                                    // refreshes when the dialog closes.
                                    context.refreshData()
                                }

                                else -> {
                                    // Error code 100010 shows the server's message with two
                                    // choices. Retry clears the password and reopens the same
                                    // PasswordDialog, whose callback resubmits with the current
                                    // form values.
                                    if (resp.e == 100010) {
                                        context.showDialogWithButtons(
                                            resp.message,
                                            LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                                            DialogInterface.OnClickListener { _, _ ->
                                                context.presentFragment(PaymentCodeVerifyFragment())
                                            },
                                            LocaleController.getString("Retry", R.string.Retry),
                                            DialogInterface.OnClickListener { d, _ ->
                                                dialog.clearPassword()
                                                d.dismiss()
                                                dialog.show()
                                            }
                                        )
                                    } else {
                                        // Any other result shows the generic failure text, then
                                        // refreshes.
                                        context.showMessageDialog(
                                            LocaleController.getString("failed", R.string.wallet_withdraw_failed)
                                        ) {
                                            context.refreshData()
                                        }
                                    }
                                }
                            }
                        },
                        { error ->
                            AndroidUtilities.runOnUIThread {
                                // The error message is compared as the string "100020", which
                                // opens the wallet error alert; any other message is shown as it
                                // is.
                                if ("100020" == error.message) {
                                    AndroidUtilities.showWalletErrorAlert(context, null)
                                } else {
                                    context.showInfoMessage(error.message)
                                }
                            }
                        }
                    )
            }
        }
        dialog.show()
    }

    /* -------------------- Form Watchers -------------------- */

    fun onChainChanged(chain: ChainInfo) {
        // The chain is set first because feeText and memoAllowed read it. The watcher then reruns
        // with a null sender to recompute the percentage fee and the validation.
        selectedChain.set(chain)
        fee.set(feeText())
        memoEnabled.set(memoAllowed())
        amountWatcher.onPropertyChanged(null, 0)
    }

    fun setAddress(addr: String) {
        address.set(addr)
    }

    fun onCoinSelected(coin: CoinInfo) {
        // Stores the chosen symbol in AppConfig.
        AppConfig.setWithdrawCoin(coin.symbol)
        selectedCoin.set(coin)
        // Clears the old buttons so that only this coin's chains appear.
        context.clearChainButtons()

        val chains = coin.chains
        // With no chains, selectedChain is cleared so no earlier chain carries over to this coin.
        when {
            // The first chain becomes the default, and each chain gets a button carrying its
            // index.
            chains.size > 1 -> {
                isProcessing.set(true)
                chains.forEachIndexed { index, chain ->
                    if (index == 0) selectedChain.set(chain)
                    context.addChainButton(chain, index)
                }
            }
            chains.size == 1 -> {
                selectedChain.set(chains[0])
                isProcessing.set(false)
            }
            else -> {
                selectedChain.set(null)
                isProcessing.set(false)
            }
        }

        // Must come after the chain choice above, since both helpers read selectedChain.
        memoEnabled.set(memoAllowed())
        fee.set(feeText())
        // If the wallet info has no asset with this symbol, the balance stays "0.0", so any
        // positive amount fails the balance check.
        balance.set("0.0")

        getWalletInfo().assets.balance.firstOrNull { it.symbol == coin.symbol }?.let {
            balance.set(formatForCoin(it.balance, coin.symbol))
        }

        context.setAmountSymbol(coin.symbol)

        // From here on, each change to address, memo or amount reruns the full validation.
        address.addOnPropertyChangedCallback(amountWatcher)
        memo.addOnPropertyChangedCallback(amountWatcher)
        amount.addOnPropertyChangedCallback(amountWatcher)

        // Initial trigger
        amountWatcher.onPropertyChanged(null, 0)
    }

    /**
     * 監聽金額變化，更新手續費與實齊金額。
     */
    private val amountWatcher = object : Observable.OnPropertyChangedCallback() {
        // Checks run in a fixed order, and the first failure returns early, so submitEnabled stays
        // false: balance, then memo, then range. Only after all of them are submitEnabled and
        // receiveAmount set.
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            errorVisible.set(false)
            submitEnabled.set(false)
            receiveAmount.set("0.0")

            try {
                val amt = amount.get()!!.toDoubleOrNull() ?: 0.0
                val rate = currentChain()?.percentRate ?: 0.0

                // Example: amount 1000, rate 0.0015 and precision 2 give about 1.5, rounded to
                // 1.50. That value is then raised to percentFeeMin if below it or lowered to
                // percentFeeMax if above it.
                if (amt > 0.0 && rate > 0.0) {
                    val precision = currentChain()?.percentRatePrecision ?: 0
                    var computedFee = roundToPrecision(amt * rate, precision)
                    val chain = currentChain()!!
                    computedFee = when {
                        computedFee < chain.percentFeeMin -> chain.percentFeeMin
                        computedFee > chain.percentFeeMax -> chain.percentFeeMax
                        else -> computedFee
                    }
                    // Locale.US keeps a '.' decimal separator, which the BigDecimal(fee.get())
                    // parse further down requires.
                    fee.set(String.format(Locale.US, "%." + precision + "f", computedFee))
                } else {
                    // A zero amount, a zero rate or no chain falls back to the static fee text.
                    fee.set(feeText())
                }
                // Check if amount is greater than balance
                if (amount.get().orEmpty().isNotEmpty() && (amount.get() ?: "0").toDouble() > balance.get()!!.toDouble()) {
                    errorVisible.set(true)
                    errorMessage.set(LocaleController.getString("BalanceLow", R.string.BalanceLow))
                    return
                }
                // A required but empty memo stops without any error text, so the button simply
                // stays disabled.
                if (memo.get().orEmpty().isEmpty() && memoEnabled.get()) {
                    return
                }

                if (amount.get().orEmpty().isNotEmpty()) {
                    // With no chain both limits are 0, so any nonzero amount is out of range.
                    // Example: min "10" and max "5000" with amount 5 shows the range 10 to 5000,
                    // and toPlainString keeps the limits out of exponent notation.
                    val minWithdraw = (currentChain()?.minWithdraw ?: "0").toDouble()
                    val maxWithdraw = (currentChain()?.maxWithdraw ?: "0").toDouble()
                    val amountValue = (amount.get() ?: "0").toDouble()
                    if (!(minWithdraw <= amountValue && amountValue <= maxWithdraw)) {
                        errorVisible.set(true)
                        errorMessage.set(
                            LocaleController.formatString("range", R.string.wallet_amount_range,
                                BigDecimal(currentChain()?.minWithdraw ?: "0").toPlainString(),
                                BigDecimal(currentChain()?.maxWithdraw ?: "0").toPlainString()
                            ))
                        return
                    }
                }
                // The address only needs to be non-empty; its content is not checked here.
                submitEnabled.set(
                    amount.get().orEmpty().isNotEmpty() &&
                            fee.get().orEmpty().isNotEmpty() &&
                            address.get().orEmpty().isNotEmpty()
                )
                if (amount.get().orEmpty().isNotEmpty() && fee.get().orEmpty().isNotEmpty()) {
                    // Example: amount "100", fee "1.50" and a precision limit of 4 give "98.5000".
                    // The !! on the precision map throws for a symbol that has no entry, and the
                    // catch below handles it.
                    var preciseAmount = BigDecimal(amount.get())
                    preciseAmount = preciseAmount.subtract(BigDecimal(fee.get()))
                    val precision = getPrecisionMap()[selectedCoin.get()!!.symbol]!!.limit.toInt()
                    receiveAmount.set(preciseAmount.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString())
                }

            } catch (e: Exception) {
                // Any exception in the checks becomes the visible error, using the exception's
                // message as the text.
                e.printStackTrace()
                errorVisible.set(true)
                errorMessage.set(e.message)
            }
        }
    }

    /* -------------------- Utility Functions -------------------- */
    fun fillMaxAmount() {
        // Setting amount triggers the watcher, so the whole balance is used and the fee comes out
        // of the received amount.
        amount.set(balance.get().toString())
    }

    fun clearAddress() {
        address.set("")
    }

    fun clearMemo() {
        memo.set("")
    }

    fun pasteAddress() {
        AndroidUtilities.getClipboardText(context.parentActivity)?.let {
            // An empty clipboard leaves the field unchanged.
            if (it.isNotEmpty()) address.set(it.toString())
        }
    }

    fun pasteMemo() {
        AndroidUtilities.getClipboardText(context.parentActivity)?.let {
            if (it.isNotEmpty()) memo.set(it.toString())
        }
    }

    fun openScanner() {
        val scan = QrScanActivity()
        val args = Bundle()
        // Opens the QR scanner with fixed flags and a ScanPayload serialized by Gson under
        // "scanJson".
        args.putBoolean("isBtc", true)
        args.putBoolean("resumeSensor", false)
        args.putString(
            "scanJson",
            GsonBuilder().create().toJson(ScanPayload("", 1))
        )
        scan.arguments = args
        context.presentFragment(scan)
    }
}

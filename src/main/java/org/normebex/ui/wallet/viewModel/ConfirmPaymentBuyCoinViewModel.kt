/*
 * Drives a buy-coin payment confirmation screen. It loads an order from OrderApi, fills observable
 * text fields and switches layouts on the binding, then counts down the order's remaining time
 * once per second and opens the wallet page when it reaches zero. The user can confirm the
 * transfer, cancel the trade or leave, each through a custom dialog. Confirming submits the
 * payment, and cancelling stops the countdown before calling cancelOrder. The methods share
 * orderInfo, which fetchOrderDetail fills, along with timerJob, expireText and a customView kept
 * for the leave dialog, which every countdown tick updates.
 */
package org.normebex.ui.wallet.viewModel

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.ConfirmPaymentBuyCoinBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.OrderApi
import org.normebex.messenger.OrderApi.OrderInfo
import org.normebex.tgnet.ConnectionsManager
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.VirtualCurrencyActivity
import org.normebex.ui.myviews.AlertDialogBuilder as CustomDialogBuilder
import org.normebex.ui.wallet.WalletActivity
import org.normebex.ui.wallet.WalletFragment
import org.normebex.ui.wallet.model.BuyCoinParams
import org.normebex.ui.wallet.model.getWalletInfo
import java.text.SimpleDateFormat
import java.util.TimeZone

class ConfirmPaymentBuyCoinViewModel(val fragment: WalletFragment, val binding: ConfirmPaymentBuyCoinBinding) {

    /**
     * Read once when the object is built. Every OrderApi and ConnectionsManager call in this class
     * uses this account.
     */
    private val accountId = fragment.currentAccount
    /**
     * Supplies orderNo, fromWallet and payType. It must be assigned before fetchOrderDetail runs,
     * because the detail request and cancelOrder both send coinParams.orderNo.
     */
    var coinParams = BuyCoinParams()
    var loading = ObservableBoolean(false)
    val remainTimeText = androidx.databinding.ObservableField(
        LocaleController.formatString("PaymentRemainTime", R.string.PaymentRemainTime, 0, 0)
    )
    var orderInfo = androidx.databinding.ObservableField(OrderInfo())
    var payIconUrl = androidx.databinding.ObservableField("")
    private var timerJob: Job? = null
    /**
     * Holds the latest countdown text from updateRemainTime, so a leave dialog opened
     * mid-countdown starts with the current remaining time.
     */
    var expireText = ""
    /**
     * Created on the first showLeavePayDialog and then reused. updateRemainTime pushes each tick's
     * text into it, while the cancel and confirm dialogs build their own local views.
     */
    var customView: CustomDialogBuilder? = null
    var coinCountText = androidx.databinding.ObservableField("")
    var priceText = androidx.databinding.ObservableField("")
    var amountText = androidx.databinding.ObservableField("")
    /**
     * Set in the confirmPayment callback whether the call succeeded or failed. Once it is true,
     * isActionEnabled returns false.
     */
    var submitted = false

    /**
     * Runs only after a successful payment. When the screen came from the wallet, it closes and
     * opens VirtualCurrencyActivity on the wallet's buy-coins order URL, but only if that URL is
     * non-empty. Otherwise it goes back inside the existing VirtualCurrencyActivity.
     */
    private fun onBackClicked() {
        // Read before the fragment finishes so the layout is still at hand for presenting the next
        // page.
        val parent = fragment.parentLayout
        if (coinParams.fromWallet) {
            fragment.finishFragment(false)
            val buyCoinsOrderUrl = getWalletInfo().buycoins_order_url
            if (buyCoinsOrderUrl.isNotEmpty()) {
                val bundle = Bundle().apply { putString("url", org.normebex.ui.moment.MomentManager.checkThemeParam(buyCoinsOrderUrl)) }
                parent.presentFragment(VirtualCurrencyActivity(bundle))
            }
        } else {
            returnToVirtualCurrency()
        }
    }

    /**
     * Finishes this fragment and asks an existing VirtualCurrencyActivity in the same layout to go
     * back in its web view. If no such activity is found, only the finish happens.
     */
    private fun returnToVirtualCurrency() {
        val parent = fragment.parentLayout
        fragment.finishFragment()
        val activity = parent.findFragment(VirtualCurrencyActivity::class.java)
        if (activity is VirtualCurrencyActivity) {
            activity.goBackWeb()
        }
    }

    fun onCloseClicked() {
        if (coinParams.fromWallet) {
            fragment.finishFragment()
        } else {
            returnToVirtualCurrency()
        }
    }

    fun onCancelTradeClicked() {
        showCancelTradeDialog()
    }

    fun onPaymentConfirmClicked() {
        showPaymentConfirmDialog()
    }

    /**
     * Confirmation goes through ensureConnected, whose Retry button calls submitPayment again. The
     * request sends the order's payerName, an empty string and orderNo. If orderInfo holds null,
     * nothing is sent.
     */
    fun submitPayment() {
        if (!ensureConnected { submitPayment() }) {
            return
        }
        val order = orderInfo.get()
        if (order != null) {
            OrderApi(accountId).confirmPayment(
                OrderApi.ConfirmPaymentRequest(order.payerName, "", order.orderNo)
            ) { tlError, error, result ->
                submitted = true
                // A message from error takes precedence over the text of tlError. A result that is
                // not null means success and leads to onBackClicked.
                val message = error?.message ?: tlError?.text
                if (message != null) {
                    fragment.showMessage(message)
                }
                if (result != null) {
                    onBackClicked()
                }
            }
        }
    }

    private fun onExitClicked(dialog: DialogInterface) {
        fragment.finishFragment()
    }

    private fun openWalletPage() {
        val parent = fragment.parentLayout
        parent.showExistingFragment(WalletActivity::class.java)
    }

    fun isActionEnabled(): Boolean {
        return !loading.get() && !submitted
    }

    /**
     * A tlError and an error can both be present, and each shows its own alert that closes the
     * page. When info arrives, it fills the display fields. For example, price 7.1, currName CNY
     * and coinType USDT give the text "7.1 CNY/USDT".
     */
    fun fetchOrderDetail() {
        OrderApi(accountId).getOrderDetail(
            OrderApi.OrderDetailRequest(coinParams.orderNo)
        ) { tlError, error, info ->
            if (tlError != null) {
                fragment.showAlert(
                    LocaleController.getString("CheckOrderDetailFailed", R.string.CheckOrderDetailFailed),
                    { closePage() }
                )
            }
            if (error != null) {
                fragment.showAlert(error.message) { closePage() }
            }
            if (info != null) {
                orderInfo.set(info)
                payIconUrl.set(info.payIconUrl)
                updateBizhuanVisibility()
                updatePayTypeViews()
                amountText.set("￥${info.amount}")
                priceText.set("${info.price} ${info.currName}/${info.coinType}")
                coinCountText.set("${info.coinCount} ${info.coinType}")

                // Statuses other than the four listed show no alert. For the listed ones, the
                // alert's button finishes the fragment.
                when (orderInfo.get()?.orderStatus) {
                    "success" -> fragment.showAlert(
                        LocaleController.getString("OrderCompleted", R.string.OrderCompleted)
                    ) { fragment.finishFragment() }
                    "paycomplete" -> fragment.showAlert(
                        LocaleController.getString("OrderPaid", R.string.OrderPaid)
                    ) { fragment.finishFragment() }
                    "cancel" -> fragment.showAlert(
                        LocaleController.getString("OrderClosed", R.string.OrderClosed)
                    ) { fragment.finishFragment() }
                    "error" -> fragment.showAlert(
                        LocaleController.getString("OrderAbnormal", R.string.OrderAbnormal)
                    ) { fragment.finishFragment() }
                }
                // Runs for every returned order, including ones whose status has just triggered a
                // closing alert.
                startTimer()
            }
        }
    }

    private fun closePage() {
        fragment.finishFragment()
    }

    /**
     * The type codes are 1 for the seller name, 2 for the bank and 3 for the account. Any other
     * value copies nothing, yet the success toast still shows.
     */
    fun copyToClipboard(type: Int) {
        when (type) {
            1 -> AndroidUtilities.addToClipboard(orderInfo.get()?.sellerName)
            2 -> AndroidUtilities.addToClipboard(orderInfo.get()?.sellerBank)
            3 -> AndroidUtilities.addToClipboard(orderInfo.get()?.sellerAccount)
        }
        AndroidUtilities.showToast(LocaleController.getString("CopySuccess", R.string.CopySuccess))
    }

    /**
     * The OK button starts disabled and gray and becomes usable only through the check box
     * listener below. The alert is created before the buttons are set, so their handlers can close
     * it.
     */
    fun showCancelTradeDialog() {
        val builder = AlertDialog2.AlertDialogBuilder(
            fragment.parentActivity, 0, Theme.getColor("dialogBackgroundForWallet")
        )
        val alert = builder.create()
        val customView = CustomDialogBuilder(fragment.parentActivity)

        // In the dark theme the enabled color is white, and the light theme uses the app's blue
        // resource.
        val blue = if (Theme.isCurrentThemeDark()) Color.WHITE else fragment.parentActivity.resources.getColor(R.color.color007ee5)
        val gray = fragment.parentActivity.resources.getColor(R.color.colorb2b2b2)

        customView.disablePositiveButton()
        customView.showCheckBox()

        // The confirm button is only enabled while the check box is ticked.
        customView.setOnCheckedChangeListener { args ->
            if (args != null && args.isNotEmpty()) {
                // The first listener argument is read as the new checked state of the box.
                if (args[0] as Boolean) {
                    customView.enablePositiveButton()
                    customView.setPositiveButtonColor(blue)
                } else {
                    customView.disablePositiveButton()
                    customView.setPositiveButtonColor(gray)
                }
            }
        }

        customView.setCheckBoxText(LocaleController.getString("CancelTradingTip2", R.string.CancelTradingTip2))

        // The message combines two parts. The tip line is colored by theme, and below it comes the
        // cancel rule label followed by the wallet's order_buy_note.
        val notes = Html.fromHtml(
            "<font color='" + (if (Theme.isCurrentThemeDark()) "#FF5B1D" else "#007EE5") + "'>" +
                    LocaleController.getString("CancelTradingTip1", R.string.CancelTradingTip1) + "</font><br/>" +
                    LocaleController.getString("CancelRule", R.string.CancelRule) + ": " +
                    (if (getWalletInfo() != null) getWalletInfo().order_buy_note else "")
        )

        customView.setTitle(LocaleController.getString("CancelTrading", R.string.CancelTrading))
            .setMessage(notes)
            .setPositiveButton(LocaleController.getString("OK", R.string.OK)) { view -> onCancelTradeConfirmed(alert, view) }
            .setNegativeButton(LocaleController.getString("LetMeThinkIt", R.string.LetMeThinkIt)) { alert.cancel() }
            .setPositiveButtonColor(gray)
            .setNegativeButtonColor(if (!Theme.isCurrentThemeDark()) fragment.parentActivity.resources.getColor(R.color.color007ee5) else Color.WHITE)

        builder.setView(customView)
        // The back key can cancel the dialog, but a touch outside it cannot.
        alert.setCancelable(true)
        alert.setCanceledOnTouchOutside(false)
        fragment.showDialog(alert)
    }

    /**
     * The countdown stops and shows zero before the request goes out. If the request fails, the
     * message is shown and startTimer recomputes the remaining time from the order's createTime,
     * so the pause does not extend the deadline.
     */
    private fun onCancelTradeConfirmed(alert: AlertDialog2, view: View) {
        cancelTimer()
        alert.dismiss()
        OrderApi(accountId).cancelOrder(
            OrderApi.CancelOrderRequest(coinParams.orderNo)
        ) { tlError, error, _ ->
            if (tlError != null || error != null) {
                val message = error?.message ?: tlError?.text
                if (message != null) {
                    fragment.showMessage(message)
                }
                startTimer()
                return@cancelOrder
            }
            fragment.actionBar.setTitle(
                LocaleController.getString("OrderDetail", R.string.OrderDetail)
            )
            // Set once the order is cancelled, which disables the actions through
            // isActionEnabled.
            loading.set(true)
        }
    }

    /**
     * Choosing Transferred closes the dialog and submits the payment, while Not Transferred only
     * closes it.
     */
    fun showPaymentConfirmDialog() {
        val builder = AlertDialog2.AlertDialogBuilder(
            fragment.parentActivity, 0, Theme.getColor("dialogBackgroundForWallet")
        )
        val alert = builder.create()
        val customView = CustomDialogBuilder(fragment.parentActivity)

        customView.setTitle(LocaleController.getString("PaymentConfirmation", R.string.PaymentConfirmation))
            .setMessage(LocaleController.getString("PaymentConfirmationNotes", R.string.PaymentConfirmationNotes))
            .setPositiveButton(LocaleController.getString("Transferred", R.string.Transferred)) { view -> onTransferredClick(alert, view) }
            .setNegativeButton(LocaleController.getString("NotTransferred", R.string.NotTransferred)) { alert.cancel() }
            .setPositiveButtonColor(Theme.getColor("key_buy_coin_dialog_transferred"))
            .setNegativeButtonColor(Theme.getColor("key_buy_coin_dialog_not_transferred"))

        builder.setView(customView)
        fragment.showDialog(alert)
    }

    private fun onTransferredClick(alert: AlertDialog2, view: View) {
        alert.cancel()
        submitPayment()
    }

    /**
     * The same customView persists between calls, so its check box is unticked and its OK button
     * disabled on every show. The listener is also registered again each time.
     */
    fun showLeavePayDialog() {
        val builder = AlertDialog2.AlertDialogBuilder(
            fragment.parentActivity, 0, Theme.getColor("dialogBackgroundForWallet")
        )
        val alert = builder.create()

        if (customView == null) {
            customView = CustomDialogBuilder(fragment.parentActivity)
        }

        val blue = if (Theme.isCurrentThemeDark()) Color.WHITE else fragment.parentActivity.resources.getColor(R.color.color007ee5)
        val gray = fragment.parentActivity.resources.getColor(R.color.colorb2b2b2)

        customView?.setChecked(false)
        customView?.disablePositiveButton()
        customView?.showCheckBox()
        customView?.setStyle(1)

        customView?.setOnCheckedChangeListener { args ->
            if (args != null && args.isNotEmpty()) {
                if (args[0] as Boolean) {
                    customView?.enablePositiveButton()
                    customView?.setPositiveButtonColor(blue)
                } else {
                    customView?.disablePositiveButton()
                    customView?.setPositiveButtonColor(gray)
                }
            }
        }

        customView?.setCheckBoxText(LocaleController.getString("CancelTradingTip2", R.string.CancelTradingTip2))
        // The message starts as expireText and then follows each countdown tick through
        // updateRemainTime.
        customView?.setTitle(LocaleController.getString("LeavePay", R.string.LeavePay))
            ?.updateMessage(expireText, true)
            ?.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { view -> onLeavePayClicked(alert, view) }
            ?.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { alert.cancel() }
            ?.setPositiveButtonColor(gray)
            ?.setNegativeButtonColor(if (!Theme.isCurrentThemeDark()) fragment.parentActivity.resources.getColor(R.color.color007ee5) else Color.WHITE)

        builder.setView(customView)
        alert.setCancelable(true)
        alert.setCanceledOnTouchOutside(false)
        fragment.showDialog(alert)
    }

    /**
     * Leaving only closes the dialog and the page. It does not cancel the order.
     */
    private fun onLeavePayClicked(alert: AlertDialog2, view: View) {
        alert.dismiss()
        fragment.finishFragment()
    }

    fun startTimer() {
        orderInfo.get()?.let { order ->
            var orderTime = Long.MAX_VALUE
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                // createTime is parsed as a UTC timestamp with milliseconds. Formatting and
                // parsing it again in the default zone gives back the creation instant as epoch
                // milliseconds. If parsing fails, orderTime stays Long.MAX_VALUE.
                val date = sdf.parse(orderInfo.get()?.createTime)
                sdf.timeZone = TimeZone.getDefault()
                orderTime = sdf.parse(sdf.format(date.time)).time
            } catch (e: Exception) {
            }

            var expirySeconds = 0
            try {
                // If orderExpire does not parse, the value stays 0, which makes the remaining time
                // 0.
                expirySeconds = order.orderExpire.toInt()
            } catch (e: Exception) {
            }

            // orderExpire is taken as minutes, since it is multiplied by 60, and the elapsed time
            // since creation is subtracted. For example, "15" with the order created 100 s ago
            // gives 900 - 100 = 800 s. When orderTime is Long.MAX_VALUE, the result is huge and
            // the upper cap brings it down to the full 900 s. A creation time in the past beyond
            // the window ends at 0.
            var remainTime = (expirySeconds * 60L - (ConnectionsManager.getInstance(accountId).currentTimeMillis - orderTime) / 1000)
                .coerceAtMost(expirySeconds * 60L).coerceAtLeast(0L).toInt()
            if (remainTime < 0) remainTime = 0

            FileLog.d("order expire $remainTime s")

            // Counts down once per second, then goes back to the wallet page.
            timerJob = fragment.launch {
                updateRemainTime(remainTime)
                for (i in 0 until remainTime) {
                    delay(1000)
                    withContext(Dispatchers.Main) {
                        updateRemainTime(remainTime - i - 1)
                    }
                }
                withContext(Dispatchers.Main) {
                    delay(300)
                    openWalletPage()
                }
            }
        }
    }

    /**
     * Cancelling the job stops it at its next delay, so openWalletPage is not reached. The display
     * is then reset to zero.
     */
    fun cancelTimer() {
        if (timerJob?.isActive == true) {
            timerJob?.cancel()
        }
        updateRemainTime(0)
    }

    /**
     * The minutes and seconds are split for display, for example 125 s becomes 2 and 5. The same
     * values update expireText, the leave dialog's message and remainTimeText.
     */
    private fun updateRemainTime(seconds: Int) {
        val timeStr = LocaleController.formatString(
            "CancelTradingByTimeout", R.string.CancelTradingByTimeout,
            seconds / 60, seconds % 60
        )
        expireText = timeStr
        customView?.updateMessage(timeStr, true)
        remainTimeText.set(
            LocaleController.formatString(
                "PaymentRemainTime", R.string.PaymentRemainTime,
                seconds / 60, seconds % 60
            )
        )
    }

    private fun updateBizhuanVisibility() {
        // The choice is based on coinParams.payType, not on the payType of the fetched order.
        binding.bizhuanView.visibility = if (coinParams.payType == "bizhuan") View.VISIBLE else View.GONE
    }

    private fun updatePayTypeViews() {
        // Called only from fetchOrderDetail after orderInfo has been set, which is why the
        // non-null assertion holds there.
        val payType = orderInfo.get()!!.payType
        if (payType == "1") {
            binding.payTypeOneLayout.visibility = View.VISIBLE
            binding.otherPayTypeLayout.visibility = View.GONE
        } else {
            binding.payTypeOneLayout.visibility = View.GONE
            binding.otherPayTypeLayout.visibility = View.VISIBLE
        }
    }

    /**
     * When the network is offline, it shows an alert with Retry, which runs the callback, and
     * Exit, which finishes the fragment. It then returns false so the caller stops. If the network
     * is online, it returns true and shows nothing.
     */
    private fun ensureConnected(
        callback: () -> Unit
    ): Boolean {
        if (!ConnectionsManager.isNetworkOnline()) {
            fragment.showRetryAlert(
                LocaleController.getString("InternetError", R.string.InternetError),
                LocaleController.getString("Retry", R.string.Retry),
                { _, _ -> callback() },
                LocaleController.getString("Exit", R.string.Exit),
                { dialog, _ -> onExitClicked(dialog) }
            )
            return false
        }
        return true
    }
}

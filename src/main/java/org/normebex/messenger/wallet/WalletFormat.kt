package org.normebex.messenger.wallet

import android.view.View
import org.normebex.messenger.LocaleController
import x260ky.m720gs.a2m0t.wz00h.R
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A month or day with two digits, as the payment service's dates write them (3 -> "03"). */
fun padNumber(value: Int): String = String.format(Locale.US, "%02d", value)

fun getCurrentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

/** The current month, 1 to 12. */
fun getCurrentMonth(): Int = Calendar.getInstance().get(Calendar.MONTH) + 1

/** The device's time zone id, which the order queries send so the server cuts months locally. */
fun getTimezone(): String = TimeZone.getDefault().id

/** A yuan amount with two decimals (12.5 -> "12.50"). */
fun formatAmount(amount: Double): String = DecimalFormat("0.00").format(amount)

/** An order's time (seconds since the epoch, as the service sends it) as month, day and time. */
fun formatDate(seconds: String): String {
    val time = seconds.toLongOrNull() ?: return seconds
    return SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(time * 1000))
}

fun getErrorMessage(code: Int): String = WalletErrors.getErrorMessage(code)

/** Hides the loading view once the first page is there and shows the list. */
fun stopLoading(loadingView: View, listView: View) {
    loadingView.visibility = View.GONE
    listView.visibility = View.VISIBLE
}

/**
 * How the money details show a record of kind [orderType] (1 transfer, 2 red packet, 3 refund,
 * 4 top-up, 5 withdrawal, 6 payment, 7 receipt) and [status] ("in" when a transfer or red packet
 * came in): its amount's colour, its sign and its title. Money that came in is green with "+".
 */
fun getOrderStyle(orderType: Long, status: String): Triple<String, String, String> {
    val title = when (orderType) {
        1L -> LocaleController.getString("Transfer", R.string.Transfer)
        2L -> LocaleController.getString("MoneyDetailRedPacket", R.string.MoneyDetailRedPacket)
        3L -> LocaleController.getString("MoneyFilterRefund", R.string.MoneyFilterRefund)
        4L -> LocaleController.getString("MoneyFilterRechge", R.string.MoneyFilterRechge)
        5L -> LocaleController.getString("MoneyFilterWithdraw", R.string.MoneyFilterWithdraw)
        6L -> LocaleController.getString("consumption", R.string.consumption)
        else -> LocaleController.getString("receipt", R.string.receipt)
    }
    val incoming = orderType == 3L || orderType == 4L || orderType == 7L || status == "in"
    return if (incoming) Triple("#1AAD19", "+", title) else Triple("#333333", "-", title)
}

package org.normebex.messenger.wallet

import android.app.Activity
import android.os.Bundle
import android.util.Base64
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONObject
import org.normebex.messenger.LocaleController
import org.normebex.messenger.Utilities
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.transfer.ChatTransferFragment
import x260ky.m720gs.a2m0t.wz00h.R

/** Texts for the wallet payment service's error codes. */
object WalletErrors {

    /** The text shown for a reply's errno: no reply at all is a network error. */
    @JvmStatic
    fun getWalletErrorTips(errno: String?): String = if (errno == null || errno == "ERR_NETWORK") {
        LocaleController.getString("InternetError", R.string.InternetError)
    } else {
        LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + " (" + errno + ")"
    }

    @JvmStatic
    fun getErrorMessage(errno: String?): String = getWalletErrorTips(errno)

    /** The text for a numeric error code of the payment service; -100 (or none) stands for no reply. */
    @JvmStatic
    fun getErrorMessage(code: Int?): String = getErrorCodeTips(code ?: -100)

    @JvmStatic
    fun getErrorCodeTips(code: Int): String = if (code == -100) {
        LocaleController.getString("InternetError", R.string.InternetError)
    } else {
        LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + " (" + code + ")"
    }

    /** An alert with the title (the app's name when null), the message and an OK button. */
    @JvmStatic
    fun showDialog(activity: Activity?, title: String?, message: String) {
        activity ?: return
        val builder = AlertDialog2.AlertDialogBuilder(activity)
        builder.setTitle(title ?: LocaleController.getString("AppName", R.string.AppName))
        builder.setMessage(message)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        builder.create().show()
    }

    /** Fen (cents) to yuan with two decimals: 12345 -> "123.45". */
    @JvmStatic
    fun centsToYuan(cents: BigDecimal): String = cents.movePointLeft(2).setScale(2, RoundingMode.DOWN).toPlainString()

    /** A balance in fen as yuan. */
    @JvmStatic
    fun formatMoney(cents: Long): String = centsToYuan(BigDecimal.valueOf(cents))

    @JvmStatic
    fun showTip(activity: Activity?, title: String?, message: String) = showDialog(activity, title, message)

    /** The plain text of a notice of the payment service, which may carry markup; "" for none. */
    @JvmStatic
    fun parseNotice(notice: String?): String =
        if (notice.isNullOrBlank()) "" else android.text.Html.fromHtml(notice, android.text.Html.FROM_HTML_MODE_LEGACY).toString().trim()

    /** This year, the month (1-12) and the time zone's id, as the monthly records are asked for. */
    @JvmStatic
    fun getYear(): Int = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)

    @JvmStatic
    fun getMonth(): Int = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1

    @JvmStatic
    fun getTimezone(): String = java.util.TimeZone.getDefault().id

    @JvmStatic
    fun getErrorDescription(code: Int): String = getErrorCodeTips(code)

    @JvmStatic
    fun showErrorDialog(activity: Activity?, title: String?, message: String) = showDialog(activity, title, message)

    /** Hides the loading view and shows the content that has come in its place. */
    @JvmStatic
    fun switchToContent(loadingView: android.view.View, contentView: android.view.View) {
        loadingView.visibility = android.view.View.GONE
        contentView.visibility = android.view.View.VISIBLE
    }

    /** A yuan amount (as the money details give it) with two decimals: 2.5 -> "2.50". */
    @JvmStatic
    fun formatMoney(yuan: Double): String = BigDecimal.valueOf(yuan).setScale(2, RoundingMode.HALF_UP).toPlainString()

    /** What a record with the action flag is, as the money details name its kind. */
    @JvmStatic
    fun describeOrderType(action: Long): String {
        val kind = org.normebex.messenger.OrderHistory.kindOf(action)
        return if (kind == 0L) LocaleController.getString("Transactions", R.string.Transactions) else getOrderStyle(kind, "").third
    }

    /**
     * How a record's details show it: colour, sign and name of its kind [typeCode], or of the kind
     * of its action flag when the details give none.
     */
    @JvmStatic
    fun describeTransaction(action: Long, typeCode: Long): Triple<String, String, String> =
        getOrderStyle(if (typeCode > 0) typeCode else org.normebex.messenger.OrderHistory.kindOf(action), "")

    private fun dateTimeFormat(): java.text.SimpleDateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)

    /** A time of the account's payment service in seconds, as date and time in the device's time zone. */
    @JvmStatic
    fun formatTime(account: Int, seconds: Long): String = dateTimeFormat().format(java.util.Date(seconds * 1000L))

    /**
     * A time the payment service wrote as text: "yyyy-MM-dd HH:mm:ss" in UTC, or seconds, shown in
     * the device's time zone; other text as it is.
     */
    @JvmStatic
    fun formatTime(account: Int, time: String): String {
        time.toLongOrNull()?.let { return formatTime(account, it) }
        val utc = dateTimeFormat().apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
        val date = try {
            utc.parse(time)
        } catch (e: java.text.ParseException) {
            null
        } ?: return time
        return dateTimeFormat().format(date)
    }

    /**
     * A scanned collect code: "PotatoPay:" or "PotatoPayByBitCoin:" before the payee's details
     * (guid, userId, username, coinType) as CollectQrCodeActivity encrypts them. It opens the
     * transfer to that payee; removeLast takes the screen that read the code off the stack. A code
     * whose details can't be read says so.
     */
    @JvmStatic
    fun handlePayQrCode(fragment: BaseFragment, content: String, removeLast: Boolean) {
        val payee = try {
            val data = Base64.decode(content.substring(content.indexOf(':') + 1), Base64.NO_WRAP)
            JSONObject(String(Utilities.aesDecrypt(data, "REPLACE_WITH_KEY", "REPLACE_WITH_KEY"), Charsets.UTF_8))
        } catch (e: Exception) {
            null
        }
        if (payee == null) {
            showDialog(fragment.parentActivity, null, LocaleController.getString("InvalidCode", R.string.InvalidCode))
            return
        }
        val args = Bundle()
        args.putInt("user_id", payee.optInt("userId"))
        args.putString("guid", payee.optString("guid"))
        args.putString("userName", payee.optString("username"))
        args.putString("coinType", payee.optString("coinType"))
        fragment.presentFragment(ChatTransferFragment().also { it.arguments = args }, removeLast)
    }

    /** The message of a refused bank (fiat) payment: its code's tips, a missing reply's network error. */
    @JvmStatic
    fun formatBankErrorInfo(code: Int?): String = getErrorMessage(code)
}

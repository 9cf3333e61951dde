/*
 * Builds the payment sheet's body from top to bottom: a header with a close button and title, the
 * amount, an optional detail line, a hint, the six-box password input and a hidden error line. One
 * of the show methods fills in the amount and detail for the kind of order being paid and empties
 * the boxes. Filling the boxes reports to the delegate, and the opener then calls showError to
 * reject the password or refresh to start over. setInteractive switches both the pay type and the
 * hint between password pay and scanned-code pay. The nested Builder is a separate helper that
 * puts an adapter's list into a bottom sheet.
 */
package org.normebex.ui.transfer

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import java.security.Signature
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserObject
import org.normebex.messenger.pwdRp.PendingRedPacket
import org.normebex.tgnet.TLRPC
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.wallet.model.TransferConfigRes
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.fans.FansOrder
import org.normebex.ui.myviews.CodeInputView
import org.normebex.ui.premium.PremiumTier
import org.normebex.ui.redpacket.jsondata.SendRedPacketRequest
import org.normebex.ui.wallet.model.CoinInfo
import org.normebex.ui.wallet.model.CurrencyIconRes
import org.normebex.ui.wallet.model.CurrencyOrder
import org.normebex.ui.wallet.model.PayConfigRes
import org.normebex.ui.wallet.model.WithdrawInfo
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The content of the payment sheet: what is paid (amount, coin, what for) and the pay password's
 * six boxes. When the sixth digit is typed the listener hears the chosen pay type ("pwdpay", or
 * "qrcode_pay" for a payment started from a scanned code) and reads the password from the boxes.
 */
class PayMethodSelector(context: Context, fragment: BaseFragment) : LinearLayout(context) {

    interface PayListener {
        /** The password is complete; type is the pay type, signature the fingerprint's when it paid. */
        fun onPaySelected(type: String, signature: Signature?, modify: Boolean)

        fun onDismiss()
    }

    private val amountView: TextView
    private val detailView: TextView
    private val hintView: TextView
    private val errorView: TextView
    private val codeInputView: CodeInputView
    /**
     * Set by the opener; until then, taps on close and completed passwords reach no one.
     */
    private var delegate: PayListener? = null
    private var config: PayConfigRes? = null
    /**
     * False at first, so a fresh sheet pays as "pwdpay" and shows the password hint.
     */
    private var qrCodePay = false

    init {
        orientation = VERTICAL
        setBackgroundColor(Theme.getColor(Theme.key_dialogBackground))
        setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), AndroidUtilities.dp(24f))

        val header = FrameLayout(context)
        val closeView = ImageView(context)
        closeView.setImageResource(R.drawable.icon_btn_close)
        closeView.scaleType = ImageView.ScaleType.CENTER
        closeView.setOnClickListener { delegate?.onDismiss() }
        header.addView(closeView, LayoutHelper.createFrame(48, 48, Gravity.START or Gravity.CENTER_VERTICAL))
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        titleView.setTextColor(Theme.getColor(Theme.key_primaryText))
        titleView.text = LocaleController.getString(R.string.PaySheetTitle)
        header.addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))
        addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48))

        amountView = TextView(context)
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
        amountView.setTextColor(Theme.getColor(Theme.key_primaryText))
        addView(amountView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0))

        detailView = TextView(context)
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        detailView.setTextColor(Theme.getColor(Theme.key_secondaryText))
        addView(detailView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0))

        hintView = TextView(context)
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        hintView.setTextColor(Theme.getColor(Theme.key_secondaryText))
        addView(hintView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 8))

        codeInputView = CodeInputView(context)
        codeInputView.setCodeLength(PASSWORD_LENGTH)
        codeInputView.createBoxes()
        codeInputView.setCompletionListener(object : CodeInputView.CompletionListener() {
            // The typed code is not passed on here; the delegate reads it through
            // getCodeInputView. Any earlier error is hidden first so it does not stay above a new
            // attempt.
            override fun onCompleted(code: String) {
                errorView.visibility = View.GONE
                // From the boxes, the signature is always null and modify always false.
                delegate?.onPaySelected(payType(), null, false)
            }
        })
        addView(codeInputView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48))

        errorView = TextView(context)
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        // A fixed ARGB colour that does not follow the theme.
        errorView.setTextColor(0xffe53935.toInt())
        errorView.visibility = View.GONE
        addView(errorView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0))
        // Sets the hint before any setInteractive call, so the password hint shows by default.
        updateHint()
    }

    /** "qrcode_pay" for a payment from a scanned code, else the password pay. */
    private fun payType(): String = if (qrCodePay) QRCODE_PAY else PWD_PAY

    private fun updateHint() {
        hintView.text = LocaleController.getString(if (qrCodePay) R.string.PaySheetQrCode else R.string.PaySheetPassword)
    }

    fun getCodeInputView(): CodeInputView = codeInputView

    fun setDelegate(delegate: PayListener) {
        this.delegate = delegate
    }

    /** true: the payment comes from a scanned code and is paid as "qrcode_pay". */
    fun setInteractive(interactive: Boolean) {
        qrCodePay = interactive
        updateHint()
    }

    /** Shows the server's refusal under the boxes and empties them for another try. */
    fun showError(context: Context, title: String, message: String) {
        // With an empty title only the message shows: title "" and message "Wrong password" give
        // "Wrong password". Otherwise the title and the message are joined by a space.
        errorView.text = if (title.isEmpty()) message else "$title $message"
        errorView.visibility = View.VISIBLE
        // Emptying the boxes lets a new password be typed at once; the error stays until the next
        // completion, refresh or show call.
        codeInputView.clear()
    }

    /** Starts the password again: the boxes are emptied and take the keyboard. */
    @RequiresApi(Build.VERSION_CODES.M)
    fun refresh() {
        errorView.visibility = View.GONE
        codeInputView.clear()
        codeInputView.focusInput()
    }

    private fun show(amount: String?, coin: String?, detail: String?, config: PayConfigRes?) {
        this.config = config
        // listOfNotNull drops missing parts: amount "10" and coin "USDT" give "10 USDT", a null
        // coin gives just "10", and both null give an empty text.
        amountView.text = listOfNotNull(amount, coin).joinToString(" ")
        detailView.text = detail ?: ""
        // The detail line takes no space when the detail is null or empty.
        detailView.visibility = if (detail.isNullOrEmpty()) View.GONE else View.VISIBLE
        errorView.visibility = View.GONE
        // Each new order starts with empty boxes and no error.
        codeInputView.clear()
    }

    fun showOrder(order: FansOrder, config: PayConfigRes?) = show(order.amount, order.coinType, order.title, config)

    fun showCurrency(order: CurrencyOrder.Data?, currencyIcon: CurrencyIconRes?, config: PayConfigRes?) =
        show(order?.amount, order?.currency, order?.coin_type, config)

    fun showPremium(tier: PremiumTier?, config: PayConfigRes?) = show(tier?.subscribePrice, tier?.coinType, tier?.description, config)

    fun showPendingRedPacket(redPacket: PendingRedPacket?, config: PayConfigRes?) =
        show(redPacket?.amount?.toBigDecimal()?.stripTrailingZeros()?.toPlainString(), redPacket?.symbol, redPacket?.message, config)

    fun showRedPacket(redPacket: SendRedPacketRequest?, config: PayConfigRes?) =
        show(redPacket?.amountString, redPacket?.symbol, redPacket?.message, config)

    fun showExchange(user: TLRPC.User?, amount: String, coin: CoinInfo?, config: PayConfigRes?) =
        show(amount, coin?.coin_type, user?.let { LocaleController.formatString(R.string.PaySheetTransferTo, UserObject.getUserName(it)) }, config)

    fun showWithdraw(user: TLRPC.User?, amount: String, coin: WithdrawInfo.Coin?, config: PayConfigRes?) =
        show(amount, coin?.coin_type, coin?.let { LocaleController.formatString(R.string.PaySheetWithdrawFee, it.fee, it.coin_type) }, config)

    companion object {
        const val PWD_PAY = "pwdpay"
        const val QRCODE_PAY = "qrcode_pay"
        // The number of boxes; onCompleted fires once this many digits are typed.
        const val PASSWORD_LENGTH = 6
    }

    /** A sheet picking one of a list: the adapter's rows shown in a list inside the sheet. */
    class Builder(private val context: Context, needFocus: Boolean) : BottomSheet.Builder(context, needFocus) {
        /**
         * Each call wraps the adapter in a new vertical RecyclerView and returns this, so calls
         * can be chained.
         */
        fun setAdapter(adapter: RecyclerView.Adapter<*>?): Builder {
            val listView = RecyclerView(context)
            listView.layoutManager = LinearLayoutManager(context)
            listView.adapter = adapter
            setCustomView(listView)
            return this
        }
    }

    fun showTransfer(user: TLRPC.User?, amount: String, coin: TransferConfigRes.Data?, config: PayConfigRes?) =
        show(amount, coin?.COIN_TYPE, user?.let { LocaleController.formatString(R.string.PaySheetTransferTo, UserObject.getUserName(it)) }, config)
}

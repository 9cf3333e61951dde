/*
 * Shows a premium subscription order (price, coin type and three fixed info rows) and runs its
 * payment as a chain of NotificationCenter replies. Tapping pay asks the wallet manager for the
 * pay config. The payConfigDidLoad reply stores that config and opens a payment bottom sheet. A
 * password or QR-code choice in the sheet builds a PayOrder from the returned key data and submits
 * it. The payResultDidLoad reply closes the sheet and either marks the current user premium and
 * finishes with result 2, or reports a failure; onCreateView must run first because it numbers the
 * rows and creates the sheet.
 */
package org.normebex.ui.premium

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.security.Signature
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.NotificationCenter.NotificationCenterDelegate
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.PaymentBottomSheet
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.transfer.PayMethodSelector
import org.normebex.ui.wallet.ChargeActivity
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.WalletBaseFragment.ExchangePublicKeyData
import org.normebex.ui.wallet.model.PayConfigRes
import org.normebex.ui.wallet.model.PayOrder
import org.normebex.ui.wallet.model.PayResponse
import org.normebex.ui.wallet.model.PayResult
import x260ky.m720gs.a2m0t.wz00h.R

class PremiumBuyConfirmActivity : WalletBaseFragment(), NotificationCenterDelegate {
    lateinit var listview: RecyclerListView
    /**
     * Row count for the adapter; it stays 0 until onCreateView numbers the rows, so the list is
     * empty before that.
     */
    private var itemTotal = 0
    /**
     * Created in onCreateView and null before it, which is why every use goes through a safe call.
     */
    private var paymentDialog: PaymentBottomSheet? = null
    /**
     * Holds the most recent order produced by buildOrder.
     */
    private var order: PayOrder? = null

    private var buyCoinButton: TextView? = null
    private var payButton: TextView? = null

    /**
     * Read only in onCreateView, so it must be set before the view is created; when true the
     * buy-coin button is laid out next to the pay button.
     */
    var coinMode = false

    /**
     * Source of the displayed price and coin type and of the amount sent with each request; the
     * pay path dereferences it with !!, so it must be set before the pay button is tapped.
     */
    var subscriptionTier: PremiumTier? = null

    /**
     * Adapter positions of the three rows; they stay -1 until onCreateView numbers them 0, 1 and
     * 2, so no position matches before then.
     */
    private var payeeRow = -1
    private var infoRow = -1
    private var methodRow = -1

    /**
     * Both wallet replies are observed from creation, before the pay button can send its request.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.payConfigDidLoad)
        notificationCenter.addObserver(this, NotificationCenter.payResultDidLoad)
        return true
    }

    /**
     * Must remove exactly the events added in onFragmentCreate, or this delegate would keep
     * receiving them after destruction.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.payConfigDidLoad)
        notificationCenter.removeObserver(this, NotificationCenter.payResultDidLoad)
    }

    override fun onCreateView(context: Context): View {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(30f), AndroidUtilities.dp(16f), AndroidUtilities.dp(20f))
        linearLayout.gravity = Gravity.CENTER_HORIZONTAL
        fragmentView = linearLayout
        actionBar.setTitle(LocaleController.getString("PremiumBuyConfirmTitle", R.string.PremiumBuyConfirmTitle))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        // Only menu item id -1 closes the fragment; any other id does nothing.
        actionBar.setActionBarMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        val priceView = TextView(context)
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
        priceView.setTextColor(Theme.getColor(Theme.key_primaryText))
        // Safe calls let the header build with a null tier, leaving the text empty.
        priceView.setText(subscriptionTier?.subscribePrice)

        val coinTypeView = TextView(context)
        coinTypeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        coinTypeView.setTextColor(Theme.getColor(Theme.key_secondaryText))
        coinTypeView.setText(subscriptionTier?.coinType)
        linearLayout.addView(priceView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        linearLayout.addView(coinTypeView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))

        // Indices come from a running counter, so inserting or reordering rows here renumbers the
        // ones after; with three rows itemTotal ends at 3.
        var pos = 0
        payeeRow = pos++
        infoRow = pos++
        methodRow = pos++
        itemTotal = pos
        listview = RecyclerListView(context, null, null)
        listview.setLayoutManager(LinearLayoutManager(context))
        listview.setAdapter(Adapter())
        linearLayout.addView(listview, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0))

        val payButton = TextView(context)
        payButton.setTextColor(Color.WHITE)
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        val drawable = GradientDrawable()
        drawable.cornerRadius = AndroidUtilities.dpf2(22f)
        drawable.setColor(Theme.getColor(Theme.key_buttonBackground))
        payButton.setBackground(drawable)
        payButton.gravity = Gravity.CENTER
        payButton.text = LocaleController.getString("PremiumPay", R.string.PremiumPay)
        // Starts the payment chain: the config reply arrives in didReceivedNotification, which
        // dismisses this progress and opens the payment sheet.
        payButton.setOnClickListener {
            walletManager().requestPayConfig(false, subscriptionTier!!.coinType, subscriptionTier!!.subscribePrice)
            showProgress { }
        }
        // The local val shadows the field inside this method, so it is copied into the field
        // explicitly.
        this.payButton = payButton

        val buyCoinButton = TextView(context)
        buyCoinButton.setTextColor(Color.WHITE)
        buyCoinButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        val drawableBuyCoin = GradientDrawable()
        drawableBuyCoin.cornerRadius = AndroidUtilities.dpf2(22f)
        drawableBuyCoin.setColor(Theme.getColor(Theme.key_buttonBackground))
        buyCoinButton.setBackground(drawableBuyCoin)
        buyCoinButton.gravity = Gravity.CENTER
        buyCoinButton.text = LocaleController.getString("PremiumBuyCoin", R.string.PremiumBuyCoin)
        buyCoinButton.setOnClickListener {
            // Opens the top-up screen; this button is only added to the layout in coinMode.
            presentFragment(ChargeActivity())
        }
        this.buyCoinButton = buyCoinButton

        val bottomLayout = FrameLayout(context)
        // Both buttons are 150x44 dp; in coin mode they sit at opposite ends, otherwise the pay
        // button is centred alone.
        if (coinMode) {
            bottomLayout.addView(payButton, LayoutHelper.createFrame(150, 44, Gravity.START))
            bottomLayout.addView(buyCoinButton, LayoutHelper.createFrame(150, 44, Gravity.END))
        } else {
            bottomLayout.addView(payButton, LayoutHelper.createFrame(150, 44, Gravity.CENTER))
        }

        // Creating the sheet here lets every later payment step find paymentDialog set.
        initPaymentDialog(context)

        linearLayout.addView(bottomLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 50, 0, 0))
        return fragmentView
    }

    /**
     * Hides the keyboard through the sheet's panel before dismissing; does nothing if no sheet
     * exists.
     */
    private fun dismissPaymentDialog() {
        paymentDialog?.let {
            AndroidUtilities.hideKeyboard(it.getPanel())
            paymentDialog?.dismiss()
        }
    }

    /**
     * payType() is read once when the sheet is built, so the sheet is interactive only if
     * qrcode_pay was the saved type at that moment.
     */
    private fun initPaymentDialog(context: Context) {
        paymentDialog = PaymentBottomSheet(context, this).apply {
            if (payType() == "qrcode_pay") {
                setInteractive(true)
            }
            setDelegate(object : PayMethodSelector.PayListener {
                override fun onPaySelected(type: String, signature: Signature?, isNoPassword: Boolean) {
                    // The chosen type is saved for next time, except when the saved type is
                    // already qrcode_pay, which then stays.
                    if (payType() != "qrcode_pay") {
                        savePayType(type)
                    }

                    // qrcode_pay and pwdpay take the same path: show progress and ask for the pay
                    // password. When the callback's first item is present, that key data becomes
                    // an order and is submitted, and the outcome returns as payResultDidLoad.
                    when (type) {
                        "qrcode_pay" -> {
                            showProgress { }
                            requestPayPassword { alist ->
                                if (alist.isNotEmpty() && alist[0] != null) {
                                    val fansSettingDetail = buildOrder(alist[0] as ExchangePublicKeyData)
                                    walletManager().sendFansSettingData(fansSettingDetail)
                                }
                            }
                        }
                        "pwdpay" -> {
                            showProgress { }
                            requestPayPassword { alist ->
                                if (alist.isNotEmpty() && alist[0] != null) {
                                    val fansSettingDetail = buildOrder(alist[0] as ExchangePublicKeyData)
                                    walletManager().sendFansSettingData(fansSettingDetail)
                                }
                            }
                        }
                        "fingerpay" -> {
                        }
                        else -> {
                        }
                    }
                }

                override fun onDismiss() {
                    paymentDialog?.dismiss()
                }
            })
        }
    }

    /**
     * Reached from payConfigDidLoad after handlePayConfig has stored the config that both
     * hasPwdPaySupport and showPremium read; without pwdpay support the sheet is skipped in favour
     * of fallbackPay.
     */
    private fun showPaymentDialog() {
        if (hasPwdPaySupport()) {
            paymentDialog?.show()
            paymentDialog?.showPremium(subscriptionTier, payConfig())

            // 200 ms after the sheet is shown, a click is performed on its panel as if the user
            // had tapped it.
            AndroidUtilities.runOnUIThread({
                performPayClick()
            }, 200)
        } else {
            fallbackPay()
        }
    }

    /**
     * Null-safe: with no sheet or no panel, no click happens.
     */
    private fun performPayClick() {
        val panel = paymentDialog?.getPanel()
        panel?.performClick()
    }

    /**
     * Static three-row list; isEnabled returns false, so no row is selectable.
     */
    inner class Adapter : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            return false
        }

        override fun getItemCount(): Int {
            return itemTotal
        }

        /**
         * Single view type: every row is the same cell, configured in onBindViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = PremiumBuyCell(context)
            return RecyclerListView.ListViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder.itemView as PremiumBuyCell
            val title: String?
            val value: String
            val corner: Int
            // The corner codes join the rows into one card: payee rounds the top (0), info stays
            // square (-1) and method rounds the bottom (1); only the last row skips the divider.
            if (position == payeeRow) {
                title = LocaleController.getString(R.string.PremiumPayee)
                value = LocaleController.getString(R.string.AppName)
                corner = 0
                cell.bind(title, value, corner, true)
            } else if (position == infoRow) {
                title = LocaleController.getString(R.string.PremiumOrderInfo)
                value = LocaleController.getString(R.string.PremiumServiceValue)
                corner = -1
                cell.bind(title, value, corner, true)
            } else if (position == methodRow) {
                title = LocaleController.getString(R.string.PremiumPayMethod)
                value = LocaleController.getString(R.string.PremiumPayMethodCoin)
                corner = 1
                cell.bind(title, value, corner, false)
            }
        }

        /**
         * Fixed-height row with the title at the start and the value at the end, over a background
         * whose corners bind sets.
         */
        internal inner class PremiumBuyCell(context: Context) : FrameLayout(context) {
            val titleView: TextView = TextView(context)
            val valueView: TextView
            var divider = false
            val backgroundDrawable: GradientDrawable

            init {
                setPadding(AndroidUtilities.dp(16f), 0, 0, 0)
                backgroundDrawable = GradientDrawable()
                backgroundDrawable.setColor(Theme.getColor(Theme.key_cellBackground))
                setBackground(backgroundDrawable)

                titleView.setTextColor(Theme.getColor(Theme.key_secondaryText))
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                titleView.gravity = Gravity.CENTER

                valueView = TextView(context)
                valueView.setTextColor(Theme.getColor(Theme.key_primaryText))
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                valueView.gravity = Gravity.CENTER

                addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
                // -2 is the platform's WRAP_CONTENT value; the value gets a 16 dp right margin
                // because the cell pads only its left side.
                addView(valueView, LayoutHelper.createFrame(-2, -2f, Gravity.END or Gravity.CENTER_VERTICAL, 0f, 0f, 16f, 0f))
            }

            // corner: 0 rounds the top, 1 the bottom, 2 all corners, anything else none
            fun bind(title: String?, value: String, corner: Int, needDivider: Boolean) {
                divider = needDivider
                titleView.setText(title)
                valueView.setText(value)
                when (corner) {
                    0 -> {
                        // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and
                        // bottom-left, so the first four values round only the top corners.
                        backgroundDrawable.cornerRadii = floatArrayOf(
                                AndroidUtilities.dpf2(8f),
                                AndroidUtilities.dpf2(8f),
                                AndroidUtilities.dpf2(8f),
                                AndroidUtilities.dpf2(8f),
                                0f,
                                0f,
                                0f,
                                0f
                        )
                    }
                    1 -> {
                        // Mirror of case 0: the last four values round only bottom-right and
                        // bottom-left.
                        backgroundDrawable.cornerRadii = floatArrayOf(
                                0f,
                                0f,
                                0f,
                                0f,
                                AndroidUtilities.dpf2(8f),
                                AndroidUtilities.dpf2(8f),
                                AndroidUtilities.dpf2(8f),
                                AndroidUtilities.dpf2(8f)
                        )
                    }
                    // Setting a single cornerRadius replaces any radii array left by an earlier
                    // bind of this recycled cell.
                    2 -> {
                        backgroundDrawable.cornerRadius = AndroidUtilities.dpf2(8f)
                    }
                    else -> {
                        // Every branch sets the shape explicitly, so a recycled cell never keeps
                        // the previous row's corners.
                        backgroundDrawable.cornerRadius = 0f
                    }
                }
            }

            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)
                // The line runs 1 dp above the bottom edge, from 16 dp in (matching the left
                // padding) to the right edge.
                if (divider) {
                    val divider = Paint(Theme.dividerPaint)
                    canvas.drawLine(AndroidUtilities.dpf2(16f), measuredHeight - AndroidUtilities.dpf2(1f), measuredWidth.toFloat(), measuredHeight - AndroidUtilities.dpf2(1f), divider)
                }
            }

            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                // Height is fixed at 44 dp whatever the children measure; width takes the size
                // from the parent's spec.
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(44f))
            }
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.payConfigDidLoad) {
            // A config event without a payload is ignored.
            if (args.isEmpty()) {
                return
            }

            // Order matters: handlePayConfig stores the config that showPaymentDialog then checks.
            dismissProgress()
            handlePayConfig(args[0] as PayConfigRes)
            showPaymentDialog()
        } else if (id == NotificationCenter.payResultDidLoad) {
            // Progress and sheet are closed before any outcome is shown, on every path including
            // an empty payload.
            dismissProgress()
            dismissPaymentDialog()
            if (args.isEmpty()) {
                AlertsCreator.showSimpleAlert(accountId, this, LocaleController.getString(R.string.PremiumBuyFailed))
                return
            }
            val response = args[0]
            when (response) {
                is PayResponse -> {
                    // e == 0 only means the call went through; the purchase counts only for a
                    // viptransfer result with status 1, and any other result gets the failure
                    // alert.
                    if (response.e == 0) {
                        val payResult: PayResult = response.result
                        if (payResult.type == "viptransfer" && payResult.status == 1) {
                            AndroidUtilities.showToast(LocaleController.getString(R.string.PremiumBuySuccess))
                            // The premium flag is set locally on both the user and the cached full
                            // profile. The user is then stored and userInfoDidLoad posted, after
                            // which the full user and premium info are reloaded.
                            userConfig.currentUser?.premium = true
                            messagesController.selfUserFull?.user_full?.user?.premium = true
                            messagesController.putUser(userConfig.currentUser, false)
                            notificationCenter.postNotificationName(NotificationCenter.userInfoDidLoad, userConfig.clientUserId, messagesController.selfUserFull)
                            messagesController.loadFullUser(userConfig.currentUser, classGuid, true, null)

                            messagesController.loadPremiumInfo()
                            finishWithResult(2)
                        } else {
                            AlertsCreator.showSimpleAlert(accountId, this, LocaleController.getString(R.string.PremiumBuyFailed))
                        }
                    } else {
                        // A non-zero e shows the server's message as given.
                        AndroidUtilities.showToast(response.message)
                    }
                }
                is TLRPC.RpcError -> {
                    // An RPC error gets the generic failure toast; any other payload type shows
                    // nothing.
                    AndroidUtilities.showToast(LocaleController.getString(R.string.PremiumBuyFailed))
                }
            }
        }
    }

    /**
     * orderParam combines the sheet's entered code (an empty string if there is no sheet) with the
     * key data. The key data's symmetricKey becomes orderKey, the tier price the amount, and the
     * current epoch time in milliseconds, as a decimal string, the order id.
     */
    private fun buildOrder(keyData: ExchangePublicKeyData): PayOrder {
        val orderParams = buildOrderParams(paymentDialog?.getCode() ?: "", keyData)
        val symmetricKey = keyData.symmetricKey

        return PayOrder(
                orderParam = orderParams,
                orderKey = symmetricKey,
                orderAmount = subscriptionTier!!.subscribePrice,
                orderId = System.currentTimeMillis().toString(),
        ).also {
            order = it
        }
    }

    // the last "pwdpay" entry in the config decides
    private fun hasPwdPaySupport(): Boolean {
        // A missing config or payway list yields false, which sends showPaymentDialog to
        // fallbackPay.
        val payways = payConfig()?.payway_get ?: return false
        var supported = false
        for (payway in payways) {
            if (payway.type.equals("pwdpay")) {
                supported = payway.support == 1
            }
        }
        return supported
    }
}

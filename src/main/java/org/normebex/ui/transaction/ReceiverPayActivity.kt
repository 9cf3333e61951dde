/*
 * Loads the status of one order and lets the user pay it through a payment bottom sheet; the order
 * is named by the message id and transaction id passed in the arguments. The flow is driven by
 * events: each wallet controller request is answered by a NotificationCenter event, which
 * didReceivedNotification handles. The chain runs from transaction config to the order status
 * check, then through the pay button and a rate check to the pay config, and then to the pay
 * sheet, password entry and payOrder. The status reply fills orderInfo, coinInfo and amount, which
 * the later steps read. A Timer-driven countdown dialog guards payment when the order's to amount
 * exceeds the rate-based amount by more than the order's allowed proportion.
 */
package org.normebex.ui.transaction

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.security.Signature
import java.util.Timer
import java.util.TimerTask
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.exoplayer2.util.Log
import org.normebex.messenger.qrcode.util.DrawableUtils
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.CheckBoxCell
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.PaymentBottomSheet
import org.normebex.ui.myviews.LoadingView
import org.normebex.ui.transfer.PayMethodSelector
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.WalletBaseFragment.ExchangePublicKeyData
import org.normebex.ui.wallet.AssetDetailActivity
import org.normebex.ui.wallet.model.CheckTransactionRespData
import org.normebex.ui.wallet.model.CoinInfo
import org.normebex.ui.wallet.model.OrderInfo
import org.normebex.ui.wallet.model.OrderInfoRequest
import org.normebex.ui.wallet.model.PayConfigRes
import org.normebex.ui.wallet.model.TransactionConfigRes
import org.normebex.ui.wallet.model.TransactionPayReq
import org.normebex.ui.walletactivities.PaymentCodeVerifyFragment
import x260ky.m720gs.a2m0t.wz00h.R

class ReceiverPayActivity : WalletBaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Tag returned by getLogTag and used when the countdown timer logs each tick.
     */
    private val TAG = "ReceiverPayActivity"
    /**
     * Filled from the KEY_ORDER_MSG_ID argument and left empty when that argument is absent.
     * Together with transId it identifies the order in the status check and in the pay request.
     */
    private var msgId = ""
    private var transId = ""
    /**
     * Current user. It is read by buildOrderData for the uid, which falls back to 0 when this is
     * null, and it is passed to the pay sheet.
     */
    private var userConfig: TLRPC.User? = null
    /**
     * Context saved by initViews. The pay sheet and the status drawables are built from it.
     */
    private var context: Context? = null
    private var transactionConfig: TransactionConfigRes? = null // config information
    /**
     * Set only by the transaction status reply. checkRateAndPay and updateStatusViews read it.
     */
    private var orderInfo: OrderInfo? = null

    /**
     * Created once in initViews and reused for every payment attempt. It stays null when no
     * context was available.
     */
    private var payDialog: PaymentBottomSheet? = null
    /**
     * Built from the order's to_symbol and to_symbol_icon. Both showPayDialog and submitDeal do
     * nothing while this is null.
     */
    private var coinInfo: CoinInfo? = null
    /**
     * Holds the Signature passed with the most recent pay method selection.
     */
    private var signature: Signature? = null

    //views
    private lateinit var frameLayout: FrameLayout
    private lateinit var mainLayout: RelativeLayout
    private lateinit var layoutPayNote: LinearLayout
    private lateinit var statusImage: ImageView
    private lateinit var paidAmountView: TextView
    private lateinit var receiveAmountView: TextView
    private lateinit var payButton: TextView
    private lateinit var timeOneView: TextView
    private lateinit var timeTwoView: TextView
    private lateinit var notPayView: TextView
    private lateinit var cancelView: TextView

    private var amount = "" // pay amount
    /**
     * Full-screen overlay kept above the content. Requests show it and their replies hide it.
     */
    private var loadingView: LoadingView? = null
    /**
     * Set only while the countdown dialog is ticking. cancelTimer stops it and clears it.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    /**
     * Seconds left before the countdown dialog accepts the checkbox. The timer thread decrements
     * it and UI callbacks read it.
     */
    private var floatingScaleDialogSecond = 5
    private var checkAgree = false // checkboxCell
    /**
     * False while the countdown runs and true once it reaches zero. The dialog confirm button
     * needs both this flag and checkAgree.
     */
    private var confirmCanClick = true

    private var pendingRetryCount = 0

    /**
     * Registers for the wallet events before any request can be made, then reads the order ids and
     * the current user. It also locks the screen to portrait while the fragment is alive, and
     * returning true lets creation go on.
     */
    override fun onFragmentCreate(): Boolean {
        registerNotifications()
        arguments?.let {
            msgId = it.getString(KEY_ORDER_MSG_ID, "")
            transId = it.getString(KEY_ORDER_TRANS_ID, "")
        }
        userConfig = getUserConfig().getCurrentUser()
        getParentActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        return true
    }

    /**
     * Removes the same eight observers that registerNotifications added and releases the portrait
     * lock.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        unregisterNotifications()
        getParentActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Order matters here: initViews creates the loading view that requestPayConfig then shows, and
     * fragmentView is set inside initViews before it is returned.
     */
    override fun createView(context: Context?): View {
        setupActionBar()
        initViews(context)
        // Despite its name, this call starts the flow by requesting the transaction config.
        requestPayConfig()
        return fragmentView
    }

    private fun setupActionBar() {
        actionBar.setTitle(
            LocaleController.getString(
                "GuaranteedTransactions",
                R.string.GuaranteedTransactions
            )
        )
        actionBar.applyTitleLayout()
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.applyBackButton()
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Item id -1 closes the fragment; every other id is ignored.
                when (id) {
                    -1 -> finishFragment()
                    else -> {}
                }
            }
        })
    }

    /**
     * Inflates the status layout, wraps it in a FrameLayout and adds the loading overlay last so
     * it draws above the content. The context must be non-null because the FrameLayout is built
     * with context!!.
     */
    private fun initViews(context: Context?) {
        this.context = context
        val layoutInflater = LayoutInflater.from(context)
        val fragmentView = layoutInflater.inflate(R.layout.activity_transcation_status_layout, null, false)
        mainLayout = fragmentView.findViewById(R.id.layout_main)
        // Stays hidden until a status reply arrives and showMainLayout reveals it.
        mainLayout.visibility = View.GONE
        layoutPayNote = fragmentView.findViewById(R.id.layout_pay_note)
        // For any locale whose short name contains "en", the pay note lines are stacked
        // vertically; all other locales place them side by side.
        layoutPayNote.orientation =
            if (LocaleController.getInstance().getCurrentLocaleInfo().shortName!!.contains("en")) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        statusImage = fragmentView.findViewById(R.id.iv_status)
        paidAmountView = fragmentView.findViewById(R.id.tv_paid_amount)
        receiveAmountView = fragmentView.findViewById(R.id.tv_receive_amount)
        paidAmountView = fragmentView.findViewById(R.id.tv_paid_amount)
        payButton = fragmentView.findViewById(R.id.btnConfirm)
        payButton.text = LocaleController.getString("ToPay", R.string.ToPay)
        payButton.setVisibility(View.VISIBLE)
        // A tap starts checkRateAndPay through the companion helper, so a payment never begins
        // without the rate check.
        payButton.setOnClickListener { view -> onConfirmClick(this, view) }
        timeOneView = fragmentView.findViewById(R.id.tv_time_1)
        timeTwoView = fragmentView.findViewById(R.id.tv_time_2)
        notPayView = fragmentView.findViewById(R.id.tv_if_not_pay)
        cancelView = fragmentView.findViewById(R.id.tv_cancel)

        frameLayout = FrameLayout(context!!)
        frameLayout.addView(fragmentView)

        setupPayDialog()
        addLoadingView(frameLayout)

        frameLayout.setBackgroundColor(Theme.getColor("fragmentWhiteBackground"))
        this.fragmentView = frameLayout
    }

    /**
     * Configures the shared pay sheet. Its listener turns a password-based selection into an order
     * request.
     */
    private fun setupPayDialog() {
        payDialog = context?.let { PaymentBottomSheet(it, this) }
        // The inherited payType field decides interactivity; only "qrcode_pay" makes the sheet
        // interactive.
        if (payType == "qrcode_pay") {
            payDialog?.setInteractive(true)
        }
        payDialog?.setDelegate(object : PayMethodSelector.PayListener {
            // The parameter payType shadows the fragment field of the same name, so the field is
            // reached through this@ReceiverPayActivity. The chosen method is saved only when the
            // fragment is not in "qrcode_pay" mode.
            override fun onPaySelected(payType: String, signature: Signature?, checked: Boolean) {
                if (this@ReceiverPayActivity.payType != "qrcode_pay") {
                    savePayType(payType)
                }
                this@ReceiverPayActivity.signature = signature
                // "fingerpay" and unknown types do nothing here. Only "qrcode_pay" and "pwdpay" go
                // on to the password step.
                when (payType) {
                    "fingerpay" -> {}
                    "qrcode_pay", "pwdpay" -> {
                        // The callback array's first element must be the exchange public key data.
                        // If the array is empty or that element is null, no order is built or
                        // sent.
                        requestPayPassword { os ->
                            if (os.isNotEmpty()) {
                                os[0]?.let {
                                    val publicKeyData: ExchangePublicKeyData = it as ExchangePublicKeyData
                                    val orderData = buildOrderData(publicKeyData)
                                    // The result of this call arrives as payOrderSuccess or
                                    // payOrderFailed.
                                    getWalletController().payOrder(orderData)
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }

            override fun onDismiss() {
                payDialog?.dismiss()
            }
        })
    }

    private fun addLoadingView(layout: FrameLayout) {
        loadingView = LoadingView(layout.context).apply {
            visibility = View.VISIBLE
        }
        // Fills the whole frame and is centered over the inflated layout.
        layout.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER))
    }

    private fun requestPayConfig() {
        loadingView?.visibility = View.VISIBLE
        // The reply arrives as transactionConfigLoaded or transactionConfigLoadFailed.
        getWalletController().requestTransactionConfig()
    }

    /**
     * A single dispatcher for every registered event. Each success event moves the flow forward
     * one step, and all failure events share one error path.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.transactionConfigLoaded) {
            loadingView?.visibility = View.GONE
            transactionConfig = args[0] as TransactionConfigRes
            // A config with null or empty data stops the flow here, with the loading view already
            // hidden.
            if (transactionConfig?.data == null) return
            if (transactionConfig!!.data?.size == 0) return
            if (transactionConfig!!.pwdSetState == 0) { //未设置支付密码
                fallbackPay()
            } else {
                // When a payment password is set, the next step is the order status check.
                requestTransactionCheck()
            }

        } else if (id == NotificationCenter.payConfigLoaded) {
            if (args.size == 0) return
            loadingView?.visibility = View.GONE
            // The pay config must be stored before showPayDialog, because showPayDialog passes
            // getPayConfig() on to the sheet.
            setPayConfig(args[0] as PayConfigRes)
            showPayDialog() //show pay dialog
        } else if (id == NotificationCenter.transactionStatusLoaded) { //transaction status check result
            hideLoading()
            if (args.size == 0) return
            val weChatStatusPayBean = args[0] as CheckTransactionRespData
            // The order to amount becomes the amount to pay, and a missing value turns into an
            // empty string. coinInfo is built at the same moment, so later steps find both set
            // together.
            orderInfo = weChatStatusPayBean.order_info
            this.amount = orderInfo?.to_amount ?: ""
            coinInfo = CoinInfo(
                orderInfo?.to_symbol ?: "",
                orderInfo?.to_symbol_icon ?: ""
            )
            // The main layout is revealed and filled on the UI thread.
            AndroidUtilities.runOnUIThread { showMainLayout(this) } //show main info
        } else if (id == NotificationCenter.payOrderSuccess) {
            if (args.size == 0) return
            // The sheet closes and the result screen replaces this fragment only when the first
            // argument is non-null.
            if (args[0] != null) {
                payDialog?.dismiss()
                presentFragment(TransactionResultActivity(), true)
            }
        } else if (id == NotificationCenter.transactionStatusLoadFailed || id == NotificationCenter.transactionConfigLoadFailed || id == NotificationCenter.payOrderFailed || id == NotificationCenter.payConfigFailed) {
            // One path handles the four failure events. The first argument is the error text, and
            // the optional second one is an Int error code.
            hideLoading()
            // When the status or config load fails, the fragment is closed. The error handling
            // below still runs afterwards.
            if (id == NotificationCenter.transactionStatusLoadFailed || id == NotificationCenter.transactionConfigLoadFailed) finishFragment()
            if (args.size == 0) return
            var errorCode = -1
            val errorInfo = args[0] as String
            loadingView?.visibility = View.GONE
            if (args.size > 1) {
                try {
                    // If the second argument is not an Int, the cast exception is swallowed and
                    // errorCode stays -1, which falls through to the toast.
                    errorCode = args[1] as Int
                } catch (e: Exception) {
                }
            }
            // Clears whatever was typed into the pay sheet panel, for every failure that carries
            // arguments.
            payDialog?.clearPanel()
            when (errorCode) {
                // Code 100001 closes the sheet and the keyboard, then shows the recharge dialog.
                // Its callback opens the coin's asset detail screen.
                100001 -> {
                    hidePayDialog()
                    AndroidUtilities.hideKeyboard(payButton)
                    showRechargeDialog { os -> openCoinFragment(this, os) }
                }
                // Code 100010 closes the sheet and shows the error with a forgot-password action,
                // which opens PaymentCodeVerifyFragment, and a retry action that only dismisses
                // the dialog.
                100010 -> {
                    hidePayDialog()
                    showAlertDialog(
                        errorInfo,
                        LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                        { dialog, which ->
                            onForgotPassword(this, dialog, which)
                        }, LocaleController.getString("Retry", R.string.Retry)
                    ) { dialog, which -> onRetryDismiss(dialog, which) }
                }
                else -> AndroidUtilities.showToast(errorInfo)
            }
        }
    }

    private fun unregisterNotifications() {
        getNotificationCenter().removeObserver(this, NotificationCenter.payConfigLoaded)
        getNotificationCenter().removeObserver(this, NotificationCenter.transactionConfigLoaded)
        getNotificationCenter().removeObserver(this, NotificationCenter.transactionConfigLoadFailed)
        getNotificationCenter().removeObserver(this, NotificationCenter.payOrderSuccess)
        getNotificationCenter().removeObserver(this, NotificationCenter.payOrderFailed)
        getNotificationCenter().removeObserver(this, NotificationCenter.payConfigFailed)
        getNotificationCenter().removeObserver(this, NotificationCenter.transactionStatusLoaded)
        getNotificationCenter().removeObserver(this, NotificationCenter.transactionStatusLoadFailed)
    }

    private fun registerNotifications() {
        getNotificationCenter().addObserver(this, NotificationCenter.payConfigLoaded)
        getNotificationCenter().addObserver(this, NotificationCenter.transactionConfigLoaded)
        getNotificationCenter().addObserver(this, NotificationCenter.transactionConfigLoadFailed)
        getNotificationCenter().addObserver(this, NotificationCenter.payOrderSuccess)
        getNotificationCenter().addObserver(this, NotificationCenter.payOrderFailed)
        getNotificationCenter().addObserver(this, NotificationCenter.payConfigFailed)
        getNotificationCenter().addObserver(this, NotificationCenter.transactionStatusLoaded)
        getNotificationCenter().addObserver(this, NotificationCenter.transactionStatusLoadFailed)
    }

    //check transaction status
    private fun requestTransactionCheck() {
        // Sends both stored ids. The reply arrives as transactionStatusLoaded or
        // transactionStatusLoadFailed.
        showLoading()
        getWalletController().checkTransaction(OrderInfoRequest(this.msgId, this.transId))
    }

    /**
     * A static-style helper: it takes the fragment explicitly, shows the main layout and refreshes
     * the status views from orderInfo.
     */
    private fun showMainLayout(activity: ReceiverPayActivity) {
        activity.mainLayout.visibility = View.VISIBLE
        activity.updateStatusViews()
    }

    private fun hidePayDialog() {

        if (payDialog != null) {
            // The keyboard is hidden from the sheet's panel before the dismiss so the input method
            // does not stay open.
            AndroidUtilities.hideKeyboard(payDialog?.getPanel())
            payDialog?.dismiss()
        }
    }

    private fun showPayDialog() {
        // Nothing opens until a status reply has set coinInfo.
        if (coinInfo != null) {
            payDialog?.show()
            payDialog?.showExchange(userConfig, amount, coinInfo, getPayConfig())
            // After a 200 ms delay the sheet's panel is clicked programmatically, so the input
            // step opens without a tap from the user.
            AndroidUtilities.runOnUIThread({ clickPayDialogButton() }, 200)
        }
    }

    private fun clickPayDialogButton() {
        payDialog?.getPanel()?.performClick()
    }

    /**
     * Compares the order's to amount with from amount × rate. Payment goes straight to submitDeal
     * unless the relative difference is greater than the parsed over_prop, in which case the
     * countdown dialog is shown first.
     */
    private fun checkRateAndPay() {
        if (orderInfo == null) {
            // With no order loaded, the check is skipped. submitDeal still requires coinInfo.
            submitDeal()
            return
        }
        var fPercent = 0.0f
        try {
            // "5%" drops its last character and parses as 5.0, while "0.05" parses as 0.05. A
            // null, empty or unparsable value leaves fPercent at 0.0 because the catch block is
            // empty.
            fPercent = if (orderInfo?.over_prop != null && orderInfo?.over_prop != "") {
                if (orderInfo?.over_prop!!.indexOf("%") != -1) {
                    orderInfo!!.over_prop!!.substring(
                        0,
                        orderInfo!!.over_prop!!.length - 1
                    )
                        .toFloat()
                } else
                    orderInfo?.over_prop?.toFloat()!!
            } else  0.0f
        } catch (error: Exception) {
        }

        // The rate string is parsed without rounding, so a rate of "7.256" stays 7.256 before it
        // is multiplied.
        val rate = if ((orderInfo?.rate ?: "") != "") BigDecimal(
            orderInfo?.rate,
            MathContext.UNLIMITED
        ).toFloat() else 0.0f
        // A null or empty amount counts as 0.0.
        val toQuantity =
            if (orderInfo?.to_amount != "" && orderInfo?.to_amount != null) {
                orderInfo!!.to_amount!!.toFloat()
            } else  0.0f

        val fromQuantity =
            if (orderInfo?.from_amount != "" && orderInfo?.from_amount != null)
                orderInfo!!.from_amount!!.toFloat()
            else 0.0f

        // Expected output amount, for example from 10 at rate 7 gives 70.
        val fCalcOutQuantity = fromQuantity * rate

        // A missing or zero rate skips the comparison entirely.
        if (rate == 0.0f) {
            submitDeal()
        } else {
            // Relative difference rounded to 2 decimals HALF_UP. For example, from 10, rate 7 and
            // to 77 give (77 − 70) / 70 = 0.10. The float values pass through toString so that
            // BigDecimal sees their decimal text.
            val percentTmp = BigDecimal((toQuantity - fCalcOutQuantity).toString()).divide(
                BigDecimal(fCalcOutQuantity.toString()),
                2,
                BigDecimal.ROUND_HALF_UP
            ).toFloat()
            // An exact match or a smaller difference submits directly. Only a difference larger
            // than fPercent asks the user to confirm.
            if (percentTmp - fPercent != 0.0f) {
                // The value shown in the message is 100 × fPercent; fPercent 0.5 gives "50.0%".
                val percent = (100 * fPercent).toString() + "%"
                if (percentTmp > fPercent) {
                    val template = LocaleController.getString(
                        "GuaranteedTradingFailureToast4",
                        R.string.GuaranteedTradingFailureToast4
                    )
                    val msg = String.format(template, percent)
                    showCountdownDialog(msg)
                } else {
                    submitDeal()
                }
            } else {
                submitDeal()
            }
        }
    }

    /**
     * Despite its name, the parameter carries the full message text. The dialog's confirm works
     * only after the 5-second countdown ends and the user has ticked the checkbox.
     */
    private fun showCountdownDialog(amount: String) {
        floatingScaleDialogSecond = 5
        var checkBox: CheckBoxCell
        var dialog: AlertDialog? = null
        // The confirm button is blocked from the moment the dialog opens.
        this@ReceiverPayActivity.confirmCanClick = false

        var builder = AlertDialog.AlertDialogBuilder(getParentActivity())
        builder.setMessage(amount)
        val frameLayout = RelativeLayout(getParentActivity())
        checkBox = CheckBoxCell(getParentActivity(), true)
        checkBox.setBackgroundDrawable(Theme.getSelectorDrawable(false))

        if (floatingScaleDialogSecond == 0) {
            this@ReceiverPayActivity.confirmCanClick = true
            this@ReceiverPayActivity.checkAgree = false
            AndroidUtilities.runOnUIThread { setCheckboxPlainText(checkBox) }

        } else {
            // The first label shows the full 5 seconds before the timer ticks.
            AndroidUtilities.runOnUIThread { setCheckboxCountdownText(checkBox, this) }
        }
        // The checkbox row is 48 high and centered in its container.
        frameLayout.addView(checkBox, LayoutHelper.createRelative(-2f, 48f, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT))
        // Clicks are ignored until the countdown reaches zero; see onCheckboxClicked.
        checkBox.setOnClickListener { view -> onCheckboxClicked(this, builder, view) }
        builder.setView(frameLayout)

        //set buttons
        val color = Theme.getColor(Theme.key_dialogButton)
        // While confirmCanClick is false the positive button is drawn in gray (color979799). It is
        // recolored once both flags are true.
        builder.setButtonColors(if (this@ReceiverPayActivity.confirmCanClick && this@ReceiverPayActivity.checkAgree)
            Theme.getColor(Theme.key_dialogButton) else getParentActivity().resources.getColor(R.color.color979799), color)
        builder.setPositiveButton(LocaleController.getString("PayConfirm2", R.string.PayConfirm2)) { dialogInterface, which ->
                       onDialogConfirm(this, dialog, dialogInterface, which)
        }
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { dialogInterface, which -> onCancelClicked(dialogInterface, which) }
        // dialog is assigned here, before the dialog is shown, so the positive-button lambda above
        // sees the created dialog when clicked.
        dialog = builder.create()
        // Touching outside does not close the dialog, so it can only be left through its buttons.
        dialog?.setDismissOnTouchOutside(false)
        builder.setOnDismissListener { dialogInterface -> onDialogDismissed(this, dialogInterface) }
        dialog!!.show()
        // Kept in a field so that cancelTimer can stop it from the finish and dismiss paths.
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                try {
                    // Runs on the timer's own thread once a second after a 1-second delay. UI
                    // updates are posted to the UI thread, so the label moves 5 → 4 → … → 0 over
                    // about five seconds.
                    floatingScaleDialogSecond--
                    Log.d(getLogTag(), "floatingScaleDialogSecond:$floatingScaleDialogSecond")
                    AndroidUtilities.runOnUIThread { setCheckboxCountdownText(checkBox, this@ReceiverPayActivity) }

                    // At zero the timer is cancelled, confirm is unblocked and the label loses its
                    // seconds suffix.
                    if (floatingScaleDialogSecond <= 0) {
                        onCountdownFinished(this@ReceiverPayActivity)
                        this@ReceiverPayActivity.confirmCanClick = true
                        AndroidUtilities.runOnUIThread { setCheckboxPlainText(checkBox) }

                    }
                } catch (e: Exception) {
                    // Any exception in a tick is logged and does not propagate out of the
                    // TimerTask.
                    FileLog.e(e)
                }
            }
        }, 1000, 1000)
    }

    /**
     * Hides every optional row first, then shows only the rows that fit the order status. With no
     * order it returns at once. An unknown status leaves all optional rows hidden and the image
     * unchanged.
     */
    private fun updateStatusViews() {
        val orderInfo = orderInfo ?: return
        timeOneView?.visibility = View.GONE
        timeTwoView?.visibility = View.GONE
        payButton?.visibility = View.GONE
        notPayView?.visibility = View.GONE
        cancelView?.visibility = View.GONE

        // A missing time is formatted as 0L. In the formatted text the Chinese morning and
        // afternoon markers are replaced with AM and PM.
        val payTime = LocaleController.getInstance().generalFormatter.format(orderInfo.oper_time ?: 0L)
            .replace("上午", "AM").replace("下午", "PM")
        val createTime = LocaleController.getInstance().generalFormatter.format(orderInfo.create_time ?: 0L)
            .replace("上午", "AM").replace("下午", "PM")
        paidAmountView?.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        receiveAmountView?.setTextColor(Theme.getColor("key_day323232_nightb2b2b2"))
        var drawable: Drawable? = null
        when(orderInfo.status) {
            0 -> { //waiting for pay
                // The transaction config's trans_expire is inserted into the localized template.
                notPayView.text = String.format(
                    LocaleController.getString(
                        "GuaranteedTradingWillCancelIfYouNotPay", R.string.GuaranteedTradingWillCancelIfYouNotPay),
                    transactionConfig?.trans_expire
                )
                notPayView?.visibility = View.VISIBLE
                payButton?.visibility = View.VISIBLE
                drawable = context?.resources?.getDrawable(R.drawable.icon_trade_wait)
                drawable = DrawableUtils.tintDrawable(
                    drawable,
                    context?.resources!!.getColor(R.color.color007ee5)
                )
                val paidTextInfo =
                    LocaleController.getString("GuaranteedTradingOtherPaid", R.string.GuaranteedTradingOtherPaid)
                // While the order waits for payment, the first line shows the from amount and
                // symbol and the second shows the to amount and symbol.
                paidAmountView.text =
                    StringBuilder().append(paidTextInfo).append(" ").append(orderInfo.from_amount).append(" ")
                        .append(orderInfo.from_symbol).toString()
                val receiveText = LocaleController.getString("GuaranteedTradingUnPay", R.string.GuaranteedTradingUnPay)
                receiveAmountView.text =
                    StringBuilder().append(receiveText).append(" ").append(orderInfo.to_amount).append(" ")
                        .append(orderInfo.to_symbol).toString()
                timeOneView?.visibility = View.GONE
                timeTwoView?.visibility = View.VISIBLE
                timeTwoView?.text =
                    LocaleController.getString("GuaranteedTradingPayTime", R.string.GuaranteedTradingPayTime) + ": " + createTime
            }
            1 -> { //payed
                var paidInfo =
                    LocaleController.getString("GuaranteedTradingPay", R.string.GuaranteedTradingPay)
                // For a paid order the lines are swapped compared with status 0: the first shows
                // the to amount and the second the from amount.
                paidAmountView.text =
                    StringBuilder().append(paidInfo).append(" ").append(orderInfo.to_amount).append(" ")
                        .append(orderInfo.to_symbol).toString()
                var receivedInfo =
                    LocaleController.getString("GuaranteedTradingReceived", R.string.GuaranteedTradingReceived)
                receiveAmountView.text =
                    StringBuilder().append(receivedInfo).append(" ").append(orderInfo.from_amount).append(" ")
                        .append(orderInfo.from_symbol).toString()
                drawable = context?.resources?.getDrawable(R.drawable.icon_trade_success)
                drawable = DrawableUtils.tintDrawable(
                    drawable,
                    context?.resources!!.getColor(R.color.color06B464)
                )
                timeOneView?.visibility = View.VISIBLE
                timeTwoView?.visibility = View.VISIBLE
                timeOneView?.text = LocaleController.getString(
                    "GuaranteedTradingReceivedTime",
                    R.string.GuaranteedTradingReceivedTime
                ) + ": " + createTime
                timeTwoView?.text =
                    LocaleController.getString("GuaranteedTradingPayTime", R.string.GuaranteedTradingPayTime) + ": " + payTime
            }
            2, 3 -> { //refunded
                // Refunded orders show a single amount line, the from amount, with double spaces
                // around the value.
                receiveAmountView?.visibility = View.GONE
                drawable = context?.resources?.getDrawable(R.drawable.icon_trade_sendback)
                drawable = DrawableUtils.tintDrawable(
                    drawable,
                    context?.resources!!.getColor(R.color.color007ee5)
                )
                val receiveFor =
                    LocaleController.getString("GuaranteedTradingRefunded", R.string.GuaranteedTradingRefunded)
                paidAmountView.text =
                    StringBuilder().append(receiveFor).append("  ").append(orderInfo.from_amount).append("  ")
                        .append(orderInfo.from_symbol).toString()
                timeOneView?.visibility = View.VISIBLE
                timeTwoView?.visibility = View.VISIBLE
                timeTwoView?.text = LocaleController.getString(
                    "GuaranteedTradingRefundedTime",
                    R.string.GuaranteedTradingRefundedTime
                ) + ": " + payTime
                timeOneView?.text =
                    LocaleController.getString("GuaranteedTradingPayTime", R.string.GuaranteedTradingPayTime) + ": " + createTime
            }
            else -> {}
        }
        // The status image is replaced only when one of the known statuses built a drawable.
        if (drawable != null) {
            statusImage?.setImageDrawable(drawable)
        }
    }

    /**
     * create order
     */
    private fun buildOrderData(exchangePubKeyData: ExchangePublicKeyData): TransactionPayReq {
        // Builds the pay request from the stored ids and user. A missing user sends uid 0 and a
        // missing sheet sends an empty code.
        val uid = userConfig?.id ?: 0
        val password = payDialog?.getCode() ?: ""
        // The entered code and the exchange key data are passed to buildOrderParams, and its
        // result is sent as the ciphertext field.
        val ciphertext = buildOrderParams(password, exchangePubKeyData)
        // The exchange key's id is sent as the signature data.
        val signatureData = exchangePubKeyData.getKeyId()
        return TransactionPayReq(uid, transId, msgId, ciphertext, signatureData)
    }

    private fun submitDeal() {
        // Does nothing until the status reply has set coinInfo.
        if (coinInfo == null) return
        loadingView?.apply { visibility = View.VISIBLE }
        // Requests the "deal" pay config for the coin type and amount. The reply, payConfigLoaded,
        // opens the pay sheet.
        getWalletController().requestPayConfig(
            "deal",
            coinInfo!!.coin_type,
            this.amount
        )
    }

    //region function
    companion object {
        /**
         * Argument keys read in onFragmentCreate. A caller must put both strings into the bundle
         * passed as arguments.
         */
        const val KEY_ORDER_MSG_ID = "msgId"
        const val KEY_ORDER_TRANS_ID = "transId"

        /**
         * The companion helpers take the fragment as a parameter so the listeners can reach its
         * private members.
         */
        private fun onConfirmClick(activity: ReceiverPayActivity, view: View) {
            activity.checkRateAndPay()
        }

        private fun onForgotPassword(activity: ReceiverPayActivity, dialog: DialogInterface?, which: Int) {
            activity.presentFragment(PaymentCodeVerifyFragment(), true)
        }

        private fun onRetryDismiss(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

        private fun openCoinFragment(activity: ReceiverPayActivity, os: Array<Any?>) {
            val bundle = Bundle()
            // The asset screen receives the current coin type under "coinType", or an empty string
            // when there is no coinInfo.
            bundle.putString("coinType", activity.coinInfo?.coin_type ?: "")
            val cryptoFragment = AssetDetailActivity().apply {
                setArguments(bundle)
            }
            activity.presentFragment(cryptoFragment, true)
        }

        private fun setCheckboxPlainText(checkBox: CheckBoxCell) {
            checkBox.setText(
                LocaleController.getString("IAlreadyKnow", R.string.IAlreadyKnow),
                "",
                false, false
            )
        }

        /**
         * Shows the remaining seconds, for example "… (3s)" with 3 seconds left.
         */
        private fun setCheckboxCountdownText(checkBox: CheckBoxCell, activity: ReceiverPayActivity) {
            checkBox.setText(
                LocaleController.getString("IAlreadyKnow", R.string.IAlreadyKnow) + " (" + activity.floatingScaleDialogSecond + "s)",
                "",
                false, false
            )
        }

        private fun onCheckboxClicked(
            activity: ReceiverPayActivity,
            builder: AlertDialog.AlertDialogBuilder,
            view: View
        ) {
            val agreeCheckBox = view as CheckBoxCell
            // Before the countdown reaches zero a tap has no effect. After that each tap toggles
            // checkAgree and recolors the positive button.
            if (activity.floatingScaleDialogSecond <= 0) {
                val colorPositive = Theme.getColor(Theme.key_dialogButton)
                activity.checkAgree = !activity.checkAgree
                agreeCheckBox.setChecked(activity.checkAgree, true)
                builder.setButtonColors(
                    if (activity.confirmCanClick && activity.checkAgree)
                        Theme.getColor(Theme.key_dialogButton)
                    else  activity.getParentActivity().resources.getColor(R.color.color979799),
                    colorPositive
                )
                // The new colors take effect only after the buttons are refreshed.
                builder.refreshButtons()
            }
        }
        private fun onDialogConfirm(activity: ReceiverPayActivity, dialog: AlertDialog?, dialogInterface: DialogInterface?, i: Int) {
            // Payment is submitted and the dialog dismissed only when the countdown has ended and
            // the checkbox is ticked.
            if (activity.confirmCanClick && activity.checkAgree)  {
                activity.submitDeal()
                dialog?.dismiss()
            }
        }

        private fun onCancelClicked(dialogInterface: DialogInterface?, i: Int) {}
        /**
         * Stops the countdown when the dialog goes away.
         */
        private fun onDialogDismissed(activity: ReceiverPayActivity, dialogInterface: DialogInterface?) {
            activity.cancelTimer()
        }

        private fun onCountdownFinished(activity: ReceiverPayActivity) {
            activity.cancelTimer()
        }
    }
    //endregion

    fun getLogTag(): String {
        return TAG
    }
    /**
     * Clearing the field after cancel makes a second call a no-op, which matters because both the
     * finish path and the dismiss path call it.
     */
    private fun cancelTimer() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }
}

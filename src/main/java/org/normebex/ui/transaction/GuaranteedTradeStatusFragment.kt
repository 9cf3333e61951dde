/*
 * Shows the status of one guaranteed-trade order, using the message and transaction ids passed in
 * the arguments. On view creation it requests the transaction config. A successful config triggers
 * the order lookup, and the loaded order drives the status icon, amount texts, time lines and
 * footer action. Every server result arrives through NotificationCenter observers that are
 * registered in onFragmentCreate and removed in onFragmentDestroy. The cancel dialog sends a
 * cancel request, and a successful cancel switches the screen to the refunded layout.
 */
package org.normebex.ui.transaction

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.qrcode.util.DrawableUtils
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.myviews.LoadingView
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.model.CancelTradeRequest
import org.normebex.ui.wallet.model.CheckTransactionRespData
import org.normebex.ui.wallet.model.OrderInfo
import org.normebex.ui.wallet.model.OrderInfoRequest
import org.normebex.ui.wallet.model.TransactionConfigRes
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * 担保交易 订单交易状态
 */
class GuaranteedTradeStatusFragment : WalletBaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Argument keys read once in onFragmentCreate.
     */
    companion object {
        const val KEY_MSG_ID = "msgId"
        const val KEY_TRANS_ID = "transId"
        const val KEY_DIALOG_ID = "dialogId"
    }


    override fun onFragmentCreate(): Boolean {
        // Observers are registered before the view exists, so replies to the requests started in
        // onCreateView can be received.
        registerNotifications()
        // 获取初始化参数
        arguments?.let {
            msgId = it.getString(KEY_MSG_ID, "")
            transId = it.getString(KEY_TRANS_ID, "")
            dialogId = it.getLong(KEY_DIALOG_ID, 0L)
        }

        // Locks the screen to portrait while the fragment is alive; onFragmentDestroy sets it back
        // to unspecified.
        var act = parentActivity
        act?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Removes the same eight observers that registerNotifications adds.
        unregisterNotifications()
        // 移除竖屏屏幕限制
        var act = parentActivity
        act?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    val logTag = "CreatorOrderActivity"

    /**
     * Saved by initViews and later used by refreshStatusView to load drawables and colors; it
     * stays null until onCreateView runs.
     */
    private var context: Context? = null
    /**
     * msgId and transId are sent unchanged in both the order lookup and the cancel request.
     */
    private var msgId = ""
    private var transId = ""
    private var dialogId: Long = 0L
    private lateinit var frameLayout: FrameLayout

    private lateinit var layoutMain: RelativeLayout
    private lateinit var layoutPayNote: LinearLayout
    private lateinit var statusIcon: ImageView

    private lateinit var paidAmountText: TextView
    private lateinit var receiveAmountText: TextView
    private lateinit var cancelText: TextView

    private lateinit var timeText1: TextView
    private lateinit var timeText2: TextView
    private lateinit var notPayText: TextView

    /**
     * Set when the config arrives; its trans_expire value fills the tip that says the trade will
     * be cancelled if the other side does not pay.
     */
    private var transactionConfig: TransactionConfigRes? = null

     /**
      * Stays null until the status reply arrives, and refreshStatusView does nothing while it is
      * null; a successful cancel changes its status in place.
      */
     private var orderInfo: OrderInfo? = null

    private var loadingView: LoadingView? = null

    /**
     * The loading view fills the whole frame and is added after the content, so it draws over the
     * content until it is hidden.
     */
    private fun addLoadingView(layout: FrameLayout) {
        loadingView = LoadingView(layout.context).apply {
            visibility = View.VISIBLE
        }

        layout.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER))
    }

    private fun initViews(context: Context?) {
        this.context = context
        val inflater = LayoutInflater.from(context)
        // The main section starts hidden and is shown only when a status or cancel reply arrives.
        val root = inflater.inflate(R.layout.activity_transcation_status_layout, null, false)

        layoutMain = root.findViewById(R.id.layout_main)
        layoutMain.visibility = View.GONE

        layoutPayNote = root.findViewById(R.id.layout_pay_note)
        val shortName = LocaleController.getInstance().currentLocaleInfo.shortName
        // Matches any locale short name that contains "en", not only names that start with it; in
        // that case the pay note stacks vertically.
        if(shortName.indexOf("en") != -1) {
            layoutPayNote.orientation = LinearLayout.VERTICAL
        } else {
            layoutPayNote.orientation = LinearLayout.HORIZONTAL
        }
        
        statusIcon = root.findViewById(R.id.iv_status)

        paidAmountText = root.findViewById(R.id.tv_paid_amount)
        receiveAmountText = root.findViewById(R.id.tv_receive_amount)
        paidAmountText = root.findViewById(R.id.tv_paid_amount)
        cancelText = root.findViewById(R.id.tv_cancel)
        // This cancel action applies to statuses 0 and 1; the refunded branch of refreshStatusView
        // replaces it with a jump to the wallet.
        cancelText.setOnClickListener {
            showCancelDialog()
        }

        timeText1 = root.findViewById(R.id.tv_time_1)
        timeText2 = root.findViewById(R.id.tv_time_2)
        notPayText = root.findViewById(R.id.tv_if_not_pay)

        // Sets the initial text alignment; a later layout-direction notification sets it again
        // without the English-only centered case.
        if(AndroidUtilities.isRtl()) {
            notPayText.gravity = Gravity.RIGHT
            cancelText.gravity = Gravity.LEFT
        } else {
            val localeName = LocaleController.getInstance().currentLocaleInfo.shortName
            if(localeName.indexOf("en") != -1) {
                notPayText.gravity = Gravity.CENTER
            } else {
                notPayText.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }

            cancelText.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        }

        // Needs a non-null context, because the !! throws on null.
        frameLayout = FrameLayout(context!!)
        frameLayout.addView(root)

        // Adds the loading view above the inflated content, then installs the frame as
        // fragmentView.
        addLoadingView(frameLayout)
        frameLayout.setBackgroundColor(Theme.getColor("fragmentWhiteBackground"))
        fragmentView = frameLayout
    }


    private fun unregisterNotifications() {
        getNotificationCenter().removeObserver(this, NotificationCenter.transactionConfigLoaded)
        getNotificationCenter().removeObserver(this, NotificationCenter.transactionConfigLoadFailed)
        getNotificationCenter().removeObserver(this, NotificationCenter.guaranteedTradeCanceled)
        getNotificationCenter().removeObserver(this, NotificationCenter.guaranteedTradeCancelFailed)
        getNotificationCenter().removeObserver(this, NotificationCenter.transactionStatusLoaded)
        getNotificationCenter().removeObserver(this, NotificationCenter.transactionStatusLoadFailed)
        getNotificationCenter().removeObserver(this, NotificationCenter.layoutDirectionLtr)
        getNotificationCenter().removeObserver(this, NotificationCenter.layoutDirectionRtl)
    }


    /**
     * Draws the current orderInfo and can run more than once, for example after a cancel. Both
     * time lines are hidden first, and each status branch turns on only the lines it fills. A
     * status outside 0 to 3 leaves the amounts and icon as they were.
     */
    private fun refreshStatusView() {
        orderInfo ?: return
        timeText1.visibility = View.GONE
        timeText2.visibility = View.GONE
        val tips = LocaleController.getString("GuaranteedTradingWillCancelIfOtherNotPay", R.string.GuaranteedTradingWillCancelIfOtherNotPay)
        // Fills the tip string's format placeholder with the config's expiry value.
        notPayText.text = tips.format(transactionConfig?.trans_expire)


        var cancelString = LocaleController.getString("GuaranteedTradingCancel2", R.string.GuaranteedTradingCancel2)
        cancelText.text = cancelString

        // 操作时间
        val formattedCreateTime = LocaleController.getInstance().generalFormatter.format(orderInfo?.oper_time ?: 0L)
        // The formatter's two localized half-day markers are replaced with AM and PM. For example,
        // a formatted time with the morning marker ends up with "AM" in its place.
        val fitThreeCreateTime = formattedCreateTime.replace("上午", "AM", false)
            .replace("下午", "PM", false)

        // 支付时间
        val paidTime = LocaleController.getInstance().generalFormatter.format(orderInfo?.create_time ?: 0L)
        val fitThreePayTime = paidTime.replace("上午", "AM", false)
            .replace("下午", "PM", false)

        paidAmountText.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        receiveAmountText.setTextColor(Theme.getColor("key_day323232_nightb2b2b2"))

        // 订单状态 0.待付款 1.成功 2、3.已退回
        var statusIconDrawable : Drawable? = null
        // Status 0 is waiting for payment, 1 is success and 2 or 3 is refunded; each branch picks
        // an icon and tints it with its own color.
        when(orderInfo?.status) {
            0 -> {
                statusIconDrawable = context?.resources?.getDrawable(R.drawable.icon_trade_wait)
                // getColor goes through !! here, so a null context throws.
                statusIconDrawable = DrawableUtils.tintDrawable(statusIconDrawable, context?.resources?.getColor(R.color.color007ee5)!!)
                paidAmountText.text = LocaleController.getString("GuaranteedTradingPay", R.string.GuaranteedTradingPay) + ' ' + orderInfo?.from_amount + ' ' + orderInfo?.from_symbol
                receiveAmountText.text = LocaleController.getString("GuaranteedWaittingReceive", R.string.GuaranteedWaittingReceive) + ' ' + orderInfo?.to_amount + ' ' + orderInfo?.to_symbol
                timeText1.visibility = View.GONE
                timeText2.visibility = View.VISIBLE
                timeText2.text = LocaleController.getString("GuaranteedTradingPayTime", R.string.GuaranteedTradingPayTime) + ": " + fitThreePayTime
            }
            1 -> {
                statusIconDrawable = context?.resources?.getDrawable(R.drawable.icon_trade_success)
                statusIconDrawable = DrawableUtils.tintDrawable(statusIconDrawable, context?.resources?.getColor(R.color.color06B464)!!)

                // Success hides the expiry tip and the cancel action, because nothing is left to
                // do.
                notPayText.visibility = View.GONE
                cancelText.visibility = View.GONE

                paidAmountText.text = LocaleController.getString("GuaranteedTradingPay", R.string.GuaranteedTradingPay) + ' ' + orderInfo?.from_amount + ' ' + orderInfo?.from_symbol
                receiveAmountText.text = LocaleController.getString("GuaranteedTradingReceived", R.string.GuaranteedTradingReceived) + ' ' + orderInfo?.to_amount + ' ' + orderInfo?.to_symbol

                // 交易成功时间
                timeText1.visibility = View.VISIBLE
                timeText2.visibility = View.VISIBLE
                timeText1.text = LocaleController.getString("GuaranteedTradingReceivedTime", R.string.GuaranteedTradingReceivedTime) + ": " + fitThreeCreateTime
                timeText2.text = LocaleController.getString("GuaranteedTradingPayTime", R.string.GuaranteedTradingPayTime) + ": " + fitThreePayTime
            }
            // Both refunded codes hide the receive line and turn the footer into a link back to
            // the wallet.
            2, 3 -> {
                statusIconDrawable = context?.resources?.getDrawable(R.drawable.icon_trade_sendback)
                statusIconDrawable = DrawableUtils.tintDrawable(statusIconDrawable, context?.resources?.getColor(R.color.color007ee5)!!)
                receiveAmountText.visibility = View.GONE // 不显示

                paidAmountText.text = LocaleController.getString("GuaranteedTradingRefunded", R.string.GuaranteedTradingRefunded) + "  " + orderInfo?.from_amount + "  " + orderInfo?.from_symbol

                notPayText.text = LocaleController.getString("GuaranteedTradingRefundedToWallet", R.string.GuaranteedTradingRefundedToWallet)
                cancelText.text = LocaleController.getString("GuaranteedTradingToWallet", R.string.GuaranteedTradingToWallet)
                cancelText.setOnClickListener {
                    // Removes two fragments from the stack, then posts showWallet so the wallet
                    // screen comes up.
                    removeFragments(2)
                    getNotificationCenter().postNotificationName(NotificationCenter.showWallet)
                }

                timeText1.visibility = View.VISIBLE
                timeText2.visibility = View.VISIBLE
                // The order of the lines is reversed here: the first line shows the pay time and
                // the second shows the refund time.
                timeText2.text = LocaleController.getString("GuaranteedTradingRefundedTime", R.string.GuaranteedTradingRefundedTime) + ": " + fitThreeCreateTime
                timeText1.text = LocaleController.getString("GuaranteedTradingPayTime", R.string.GuaranteedTradingPayTime) + ": " + fitThreePayTime
            }
        }

        // Replaces the icon only when a branch created a drawable.
        statusIconDrawable?.let { statusIcon.setImageDrawable(statusIconDrawable) }

    }


    /**
     * A confirmation dialog for cancelling. OK shows progress and sends the cancel request, and
     * the result comes back as the guaranteedTradeCanceled or guaranteedTradeCancelFailed
     * notification.
     */
    private fun showCancelDialog() {
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        builder.setTitle(LocaleController.getString("CancelTrading", R.string.CancelTrading))
        builder.setMessage(LocaleController.getString("GuaranteedTradingCancelTips", R.string.GuaranteedTradingCancelTips))
        builder.setButtonColors(Theme.getColor(Theme.key_dialogTextGray2), parentActivity.resources.getColor(R.color.color979799))
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { dialog, which ->
            showProgress()
            getWalletController().cancelGuaranteedTrade(CancelTradeRequest(msgId, transId))
        }
        // The negative button's handler does nothing.
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), this::ignoreDialogClick)

        showDialog(builder.create())
    }

    private fun ignoreDialogClick(d: DialogInterface, i: Int) {
    }
    private fun onDialogDismiss(d: DialogInterface, i: Int) {
    }


    /**
     * Keep this list in step with unregisterNotifications; an id added in one place must be added
     * in the other.
     */
    private fun registerNotifications() {
        getNotificationCenter().addObserver(this, NotificationCenter.transactionConfigLoaded)
        getNotificationCenter().addObserver(this, NotificationCenter.transactionConfigLoadFailed)
        getNotificationCenter().addObserver(this, NotificationCenter.guaranteedTradeCanceled)
        getNotificationCenter().addObserver(this, NotificationCenter.guaranteedTradeCancelFailed)
        getNotificationCenter().addObserver(this, NotificationCenter.transactionStatusLoaded)
        getNotificationCenter().addObserver(this, NotificationCenter.transactionStatusLoadFailed)
        getNotificationCenter().addObserver(this, NotificationCenter.layoutDirectionLtr)
        getNotificationCenter().addObserver(this, NotificationCenter.layoutDirectionRtl)
    }

    private fun requestOrderInfo() {
        showProgress()
        // The reply comes as transactionStatusLoaded or transactionStatusLoadFailed, and both of
        // them dismiss the progress shown here.
        getWalletController().checkTransaction(OrderInfoRequest(msgId, transId))
    }

    private fun loadTransactionConfig() {
        // Shows the loading overlay until transactionConfigLoaded hides it.
        loadingView?.visibility = View.VISIBLE
        getWalletController().requestTransactionConfig()
    }


    /**
     * The views must exist before the config request goes out, because the notification handlers
     * touch them.
     */
    override fun onCreateView(context: Context?): View {
        setupActionBar()
        initViews(context)
        loadTransactionConfig()
        return fragmentView
    }


    private fun setupActionBar() {
        val huobiTitle = LocaleController.getString("GuaranteedTransactions", R.string.GuaranteedTransactions)
        actionBar.setTitle(huobiTitle)
        actionBar.applyTitleLayout()
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.applyBackButton()
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // An id of -1 comes from the back button, and it closes the screen.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    /**
     * Handles every server result and layout-direction change. The config reply leads to the order
     * lookup, and the status and cancel replies lead to refreshStatusView. Either load failure
     * closes the screen.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.transactionConfigLoaded) {
            // 确定配置
            loadingView?.visibility = View.GONE
            // Expects the first argument to be a TransactionConfigRes; any other type makes the
            // cast throw.
            transactionConfig = args[0] as TransactionConfigRes
            // Without config data, the order is never requested and the screen is closed.
            if (transactionConfig?.data != null) {
                requestOrderInfo()
            } else {
                finishFragment()
            }
        } else if (id == NotificationCenter.guaranteedTradeCanceled) {
            // 撤销/取消 交易
            dismissProgress()
            // Marks the order as refunded so the next refresh uses the refunded branch; if
            // orderInfo is null, nothing changes and only the empty main section is shown.
            orderInfo?.status = 3
            // View changes are posted to the UI thread because the notification may arrive on
            // another thread.
            AndroidUtilities.runOnUIThread {
                layoutMain.visibility = View.VISIBLE
                refreshStatusView()
            }
        } else if (id == NotificationCenter.guaranteedTradeCancelFailed) {
            // 撤销/取消 交易 - 失败
            dismissProgress()
            if (args.isNotEmpty()) {
                // The failure message comes as the first argument; the screen stays open and keeps
                // its current state.
                AndroidUtilities.showToast(args[0] as String)
            }

        } else if (id == NotificationCenter.transactionStatusLoaded) {
            // 获取订单交易状态
            dismissProgress()
            // A reply with no arguments only dismisses the progress, so the main section stays
            // hidden.
            if (args.isNotEmpty()) {
                val resData = args[0] as CheckTransactionRespData
                orderInfo = resData.order_info
                AndroidUtilities.runOnUIThread {
                    layoutMain.visibility = View.VISIBLE
                    refreshStatusView()
                }
            }

        } else if (id == NotificationCenter.transactionStatusLoadFailed || id == NotificationCenter.transactionConfigLoadFailed) {
            // 获取交易订单状态错误 OR 获取担保交易配置错误
            dismissProgress()
            // Closes the screen first, then shows the error message if there is one.
            finishFragment() // 关闭掉此界面

            if (args.isNotEmpty()) {
                AndroidUtilities.showToast(args[0] as String)
            }
        } else if (id == NotificationCenter.layoutDirectionLtr || id == NotificationCenter.layoutDirectionRtl) {


            // Sets the alignment again when the layout direction changes; the LTR case always uses
            // center-vertical alignment, whatever the locale.
            if (id == NotificationCenter.layoutDirectionRtl) {
                notPayText.gravity = Gravity.RIGHT
                cancelText.gravity = Gravity.LEFT
            } else {

                notPayText.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                cancelText.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            }
        }
    }


}

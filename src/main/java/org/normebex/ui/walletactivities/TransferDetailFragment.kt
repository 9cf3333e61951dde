/*
 * Shows the details of one wallet transfer and lets the user act on it. onFragmentCreate parses
 * the "jsonData" argument into TransferData and registers for six wallet notifications. createView
 * builds a portrait-locked FrameLayout of fixed-position views and then sends the info request.
 * When transferInfoReceived delivers a TransferInfoRes, bindOrderInfo fills every view. Its
 * choices depend on order status and on whether the current user is the sender (uid_from).
 * Clickable spans, the confirm button and two hand-built dialogs send further wallet requests, and
 * transferActionDone closes the screen.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserObject
import org.normebex.messenger.popToSecondLevel
import org.normebex.messenger.showWalletLinkBulletin
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.moment.componets.spannable.CenterHighlightMovementMethod
import org.normebex.ui.moment.componets.spannable.ColoredClickableSpan
import org.normebex.ui.moment.view.MomentTextView
import org.normebex.ui.wallet.model.TransferData
import org.normebex.ui.wallet.model.TransferInfoRes

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Registers as a NotificationCenter observer in onFragmentCreate and unregisters in
 * onFragmentDestroy. Both lists hold the same six ids, so a new notification must be added to
 * both.
 */
class TransferDetailFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Taken from the parsed TransferData. onFragmentCreate refuses to create the fragment when it
     * is empty, so every later request sends a non-empty id.
     */
    var msgId: String? = null
    var transferData: TransferData? = null
    /**
     * Stays null until the first transferInfoReceived notification. Each later notification
     * replaces it, and bindOrderInfo and getRemainingMinutes read only the latest value.
     */
    var transferInfo: TransferInfoRes? = null
    /**
     * Set in createView. The dialogs dereference it with !!, so they can only be opened after the
     * view exists, which the clickable spans guarantee.
     */
    var appContext: Context? = null
    /**
     * Holds only the most recently built dialog. Every dialog button dismisses through this field,
     * so opening a new dialog makes the old one unreachable from here.
     */
    var dialog: AlertDialog? = null
    /**
     * Read only by showRefundDialog, which looks up this user's name for the dialog title. A
     * missing argument gives 0.
     */
    var fromId: Int? = null


    /**
     * Created in initViews and null before createView runs. bindOrderInfo reaches them only
     * through safe calls.
     */
    var iconView: ImageView? = null
    var statusText: TextView? = null
    var amountText: TextView? = null
    var noteText: TextView? = null
    var timeText: TextView? = null
    var actionText: TextView? = null
    var hintText: TextView? = null
    var confirmButton: TextView? = null

    /**
     * Gson throws on malformed JSON, and the exception is swallowed, which leaves transferData
     * null. An empty or missing "jsonData" also produces a null result. Either way the method
     * returns false before any observer is added, so there is nothing to remove later.
     */
    override fun onFragmentCreate(): Boolean {
        val jsonData = arguments?.getString("jsonData") ?: ""
        // getInt already returns 0 for a missing key. The elvis operator covers the case where
        // arguments itself is null.
        fromId = arguments?.getInt("fromId")?:0
        try {
            transferData = Gson().fromJson(jsonData, TransferData::class.java)
            msgId = transferData?.msgId
        } catch (e: Exception) {
        }
        // Every later transferData!! and msgId use depends on this guard, because the fragment
        // only lives on when both are present.
        if (transferData == null || TextUtils.isEmpty(msgId)) return false
        getNotificationCenter().addObserver(this, NotificationCenter.transferInfoReceived)
        getNotificationCenter().addObserver(this, NotificationCenter.transferStateChanged)
        getNotificationCenter().addObserver(this, NotificationCenter.transferActionError)
        getNotificationCenter().addObserver(this, NotificationCenter.transferActionMessage)
        getNotificationCenter().addObserver(this, NotificationCenter.transferActionDone)
        getNotificationCenter().addObserver(this, NotificationCenter.walletNotActivated)
        return true
    }

    /**
     * Undoes both side effects of setup. It restores the orientation that createView locked to
     * portrait and removes exactly the observers added in onFragmentCreate.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        getParentActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        getNotificationCenter().removeObserver(this, NotificationCenter.transferInfoReceived)
        getNotificationCenter().removeObserver(this, NotificationCenter.transferStateChanged)
        getNotificationCenter().removeObserver(this, NotificationCenter.transferActionError)
        getNotificationCenter().removeObserver(this, NotificationCenter.transferActionMessage)
        getNotificationCenter().removeObserver(this, NotificationCenter.transferActionDone)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletNotActivated)
    }

    /**
     * The views are built before loadTransferInfo sends its request, so a reply that triggers
     * bindOrderInfo always finds its target views. appContext is set first because bindOrderInfo
     * needs it for the tinted icons.
     */
    override fun createView(context: Context?): View {
        getParentActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        appContext = context
        setupActionBar()
        val root = FrameLayout(context!!)
        // A clickable root takes taps on empty areas itself rather than letting them fall through
        // to whatever is drawn beneath the fragment.
        root.isClickable = true
        root.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
        fragmentView = root
        initViews(root)
        loadTransferInfo()
        return fragmentView
    }

    /**
     * The menu listener treats id -1 as the back icon, and no other menu ids are handled.
     */
    private fun setupActionBar() {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("", R.string.Transfer))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    /**
     * Every view is placed by a fixed dp offset rather than stacked. From the top these are: icon
     * 70, status 157, amount 183, note 226, button 308 and action 387. Time and hint are placed 76
     * and 50 from the bottom. Changing one view's height can make it overlap its neighbour unless
     * the other offsets are moved too.
     */
    private fun initViews(root: FrameLayout) {
        // 状态图标
        iconView = ImageView(root.context)
        root.addView(
            iconView,
            LayoutHelper.createFrame(66, 66f, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0f, 70f, 0f, 0f)
        )

        // 状态文本
        statusText = TextView(root.context)
        statusText?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AndroidUtilities.sp(30).toFloat()
        )
        statusText?.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        // -2: wrap content
        root.addView(
            statusText,
            LayoutHelper.createFrame(-2, -2f, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0f, 157f, 0f, 0f)
        )

        // 金额文本
        amountText = TextView(root.context)
        root.addView(
            amountText,
            LayoutHelper.createFrame(-2, -2f, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0f, 183f, 0f, 0f)
        )

        // 备注信息
        noteText = MomentTextView(root.context)
        root.addView(
            noteText,
            LayoutHelper.createFrame(-2, -2f, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 20f, 226f, 20f, 0f)
        )

        // 确认按钮（默认隐藏）
        confirmButton = TextView(root.context)
        confirmButton?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AndroidUtilities.sp(30).toFloat()
        )
        confirmButton?.setTextColor(Theme.getColor(Theme.KEY_BUTTON_TEXT))
        // The label is fixed here; bindOrderInfo only toggles the button's visibility.
        confirmButton?.text = LocaleController.getString("ConfirmReceive", R.string.ConfirmReceive)
        confirmButton?.gravity = Gravity.CENTER
        val buttonBackground = GradientDrawable().apply {
            setCornerRadius(AndroidUtilities.dp(10f).toFloat())
            setColor(Theme.getColor(Theme.KEY_ACCENT))
        }
        confirmButton?.background = Theme.createSelectorDrawable(buttonBackground)
        root.addView(
            confirmButton,
            LayoutHelper.createFrame(150, 49f, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0f, 308f, 0f, 0f)
        )
        // The button stays hidden until bindOrderInfo finds an order the current user received
        // (uid_from is someone else) with status 0.
        confirmButton?.visibility = View.GONE
        confirmButton?.setOnClickListener {
            confirmReceive()
        }

        // 提醒操作文本
        actionText = MomentTextView(root.context)
        root.addView(
            actionText,
            LayoutHelper.createFrame(-2, -2f, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 20f, 387f, 20f, 0f)
        )
        // This view carries the "refund now" span and is shown and hidden together with the
        // confirm button.
        actionText?.visibility = View.GONE

        // 底部时间文本
        timeText = TextView(root.context)
        timeText?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AndroidUtilities.sp(24).toFloat()
        )
        timeText?.setTextColor(Theme.getColor(Theme.KEY_SECONDARY))
        root.addView(
            timeText,
            LayoutHelper.createFrame(-2, -2f, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0f, 0f, 0f, 76f)
        )

        // 底部提示文本
        hintText = TextView(root.context)
        hintText?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AndroidUtilities.sp(24).toFloat()
        )
        hintText?.setTextColor(Theme.getColor(Theme.KEY_SECONDARY))
        root.addView(
            hintText,
            LayoutHelper.createFrame(-2, -2f, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0f, 0f, 0f, 50f)
        )
    }

    /**
     * Sends requestOrderConfirm for this message and transaction. It is reached only from the
     * Refund button in showRefundDialog, after that dialog is dismissed.
     */
    private fun cancelTransfer() {
        getWalletRequestManager().requestOrderConfirm(msgId, transferData!!.transId)
    }

    /**
     * Sends requestTransferStatus for this message and transaction. It is reached only from
     * onSendRemindClick, when getRemainingMinutes returns 0 or less.
     */
    private fun refundTransfer() {
        getWalletRequestManager().requestTransferStatus(msgId, transferData!!.transId)
    }

    /**
     * Does nothing when order_info is missing. Otherwise it branches on status: 2, 1, and
     * everything else (including 0). Inside each branch it checks whether uid_from equals the
     * current client id widened to Long. note and action are applied only when non-null, and hint
     * only when non-empty, so a later rebind keeps earlier text in those views.
     */
    private fun bindOrderInfo() {
        var icon: Drawable? = null
        val status: String?
        var note: SpannableStringBuilder? = null
        var action: SpannableStringBuilder? = null
        val hint: CharSequence
        val orderInfo = transferInfo?.order_info
        if (orderInfo != null) {
            // Status 2 uses the success icon. The sender sees a plain grey note, while the
            // receiver's note is a single accent-coloured link that pops back via
            // popToSecondLevel.
            if (orderInfo.status == 2) {
                icon = appContext?.let {
                    Theme.getTintedDrawable(
                        it,
                        R.drawable.icon_transfer_success_night,
                        Theme.getColor(Theme.KEY_ACCENT)
                    )
                }
                status = LocaleController.getString("CoinReceived", R.string.CoinReceived)
                note = if (orderInfo.uid_from == getUserConfig().getClientUserId().toLong()) {
                    SpannableStringBuilder(LocaleController.getString("SavedToOtherWallet", R.string.SavedToOtherWallet)).apply {
                        setSpan(
                            ForegroundColorSpan(Theme.getColor(Theme.KEY_SECONDARY)),
                            0,
                            length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                } else {
                    val viewWalletText = LocaleController.getString("ViewWallet", R.string.ViewWallet)
                    SpannableStringBuilder(viewWalletText).apply {
                        setSpan(
                            object : ColoredClickableSpan(
                                Theme.getColor(Theme.KEY_ACCENT)
                            ) {
                                override fun onClick(widget: View) {
                                    popToSecondLevel(this@TransferDetailFragment)
                                }
                            },
                            0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                // The pattern uses 12-hour "hh" with a trailing space, and getAmPm appends the
                // suffix. For example, an oper_time of 14:05:09 renders as "…02:05:09 PM".
                hint = String.format(
                    LocaleController.getString("ReceiveTransferTime", R.string.ReceiveTransferTime),
                    AndroidUtilities.formatDateTime(orderInfo.oper_time, "dd/MM/yyyy hh:mm:ss ")
                ) + getAmPm(orderInfo.oper_time)
            } else if (orderInfo.status == 1) {
                icon = appContext?.let {
                    Theme.getTintedDrawable(
                        it,
                        R.drawable.icon_transfer_return_night,
                        Theme.getColor(Theme.KEY_WARNING)
                    )
                }
                status = LocaleController.getString("Refunded", R.string.Refunded)
                note = if (orderInfo.uid_from == getUserConfig().getClientUserId().toLong()) {
                    val refundedText = LocaleController.getString("RefundedToWallet", R.string.RefundedToWallet)
                    val viewWalletText = LocaleController.getString("ViewWallet", R.string.ViewWallet)
                    // The two spans split one string at refundedText.length. The grey span covers
                    // the explanation and the clickable span covers only the appended link text.
                    SpannableStringBuilder(refundedText + viewWalletText).apply {
                        setSpan(
                            ForegroundColorSpan(Theme.getColor(Theme.KEY_SECONDARY)),
                            0,
                            refundedText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        setSpan(
                            object : ColoredClickableSpan(
                                Theme.getColor(Theme.KEY_ACCENT)
                            ) {
                                override fun onClick(widget: View) {
                                    popToSecondLevel(this@TransferDetailFragment)
                                }
                            },
                            refundedText.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                } else {
                    null
                }
                hint = String.format(
                    LocaleController.getString("RefundedTime", R.string.RefundedTime),
                    AndroidUtilities.formatDateTime(orderInfo.oper_time, "dd/MM/yyyy hh:mm:ss ")
                ) + getAmPm(orderInfo.oper_time)
            } else {
                // Any status other than 1 or 2 lands here. hint is left empty, so hintText keeps
                // whatever it showed before.
                icon = appContext?.let {
                    Theme.getTintedDrawable(
                        it,
                        R.drawable.icon_transfer_wait_night,
                        Theme.getColor(Theme.KEY_WARNING)
                    )
                }
                hint = ""
                // In the receiver's view the status format gets an empty argument. The "refund
                // immediately" span opens showRefundDialog, but actionText only becomes visible
                // when status is exactly 0.
                if (orderInfo.uid_from != getUserConfig().getClientUserId().toLong()) {
                    status = LocaleController.getString("WaitForReceiveCoin", R.string.WaitForReceiveCoin).format("")

                    val refundTipText = LocaleController.getString("RefundForotherOneDay", R.string.RefundForotherOneDay)
                    val refundNowText = LocaleController.getString("RefundImmediately", R.string.RefundImmediately)
                    action = SpannableStringBuilder(refundTipText + refundNowText).apply {
                        setSpan(
                            ForegroundColorSpan(Theme.getColor(Theme.KEY_SECONDARY)),
                            0,
                            refundTipText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        setSpan(
                            object : ColoredClickableSpan(
                                Theme.getColor(Theme.KEY_ACCENT)
                            ) {
                                override fun onClick(widget: View) {
                                    showRefundDialog()
                                }
                            },
                            refundTipText.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                } else {
                    // uid_to is narrowed to Int for the user lookup. Names longer than 15
                    // characters are cut: a 20-character name becomes its first 15 characters plus
                    // "...", 18 characters in all.
                    val toUserName = UserObject.getUserName(getMessagesController().getUser(orderInfo.uid_to.toInt())).let { if(it.length>15) {it.substring(0, 15) + "..."} else it  }
                    status = LocaleController.getString("WaitForReceiveCoin", R.string.WaitForReceiveCoin).format(toUserName)

                    // The sender's link calls showRemindDialog(false). That always builds the
                    // two-button form with "send remind", because leaveMinute is forced to 0.
                    val refundTipText = LocaleController.getString("", R.string.RefundForyouOneDay)
                    val remindText = LocaleController.getString("RemindReceive", R.string.RemindReceive)
                    note = SpannableStringBuilder(refundTipText + remindText).apply {
                        setSpan(
                            ForegroundColorSpan(Theme.getColor(Theme.KEY_SECONDARY)),
                            0,
                            refundTipText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        setSpan(
                            object : ColoredClickableSpan(
                                Theme.getColor(Theme.KEY_ACCENT)
                            ) {
                                override fun onClick(widget: View) {
                                    showRemindDialog(false)
                                }
                            },
                            refundTipText.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
            // Builds "amount coin_type" and splits the size spans at the amount's length. For
            // "12.5 USDT", indices 0–4 get 48sp and 4–9 (the space and the unit) get 24sp, and one
            // colour span covers all 9. Any styling failure is swallowed: amount is still the
            // plain builder if construction succeeded, and null (which clears amountText) if it
            // did not.
            var amount: SpannableStringBuilder? = null
            try {
                amount = SpannableStringBuilder("${transferData?.amount} ${transferData?.coin_type}")
                amount.apply {
                    // 设置金额部分的大号字体
                    setSpan(
                        AbsoluteSizeSpan(AndroidUtilities.toPixelSize(AndroidUtilities.sp(48))),
                        0, transferData!!.amount.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // 设置单位部分的字体大小
                    setSpan(
                        AbsoluteSizeSpan(AndroidUtilities.toPixelSize(AndroidUtilities.sp(24))),
                        transferData!!.amount.length, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // 设置颜色
                    setSpan(
                        ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")),
                        0, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } catch (e: Exception) {
            }
            // The bottom time line uses create_time, whereas the status hints above use oper_time.
            val time = LocaleController.getString("TransferTime1", R.string.TransferTime1)
                .format(AndroidUtilities.formatDateTime(orderInfo.create_time, "dd/MM/yyyy hh:mm:ss ")) + getAmPm(orderInfo.create_time)

            iconView?.setImageDrawable(icon)
            statusText?.text = status
            amountText?.text = amount
            note?.let {
                noteText?.text = it
                noteText?.movementMethod = CenterHighlightMovementMethod(
                    Theme.getColor("key_global_divider")
                )
            }
            action?.let {
                actionText?.text = it
                actionText?.movementMethod = CenterHighlightMovementMethod(
                    Theme.getColor("key_global_divider")
                )
            }
            timeText?.text = time
            // An empty hint (the waiting branch) skips the update rather than clearing the view.
            if(hint.isNotEmpty()){ hintText?.text = hint }

            // The confirm button and the refund action appear only when someone else sent the
            // transfer and status is 0. Every other combination hides both, including statuses
            // that share the waiting branch.
            if (orderInfo.uid_from != getUserConfig().getClientUserId().toLong()&& orderInfo.status == 0) {
                confirmButton?.visibility = View.VISIBLE
                actionText?.visibility = View.VISIBLE
            } else {
                confirmButton?.visibility = View.GONE
                actionText?.visibility = View.GONE
            }
            // In this case note is null, so noteText would otherwise still show text from an
            // earlier bind. Hiding it removes that text, and nothing here makes it visible again.
            if (orderInfo.uid_from != getUserConfig().getClientUserId().toLong()&&orderInfo.status == 1) {
                noteText?.visibility = View.GONE
            }
        }
    }

    /**
     * Builds a 270×104 dp card: a 60 dp title on top and two 135×44 dp buttons at the bottom (60 +
     * 44 = 104). The radii arrays list x/y pairs for top-left, top-right, bottom-right and
     * bottom-left. The title therefore rounds its top corners, Cancel its bottom-left and Refund
     * its bottom-right.
     */
    private fun showRefundDialog() {
        val builder = AlertDialog.Builder(appContext)
        val containLay = FrameLayout(appContext!!)

        val topView = GradientDrawable().apply {
            setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
            cornerRadii = floatArrayOf(
                AndroidUtilities.dp(10f).toFloat(),
                AndroidUtilities.dp(10f).toFloat(),
                AndroidUtilities.dp(10f).toFloat(),
                AndroidUtilities.dp(10f).toFloat(),
                0f, 0f, 0f, 0f
            )
        }

        containLay.addView(
            TextView(appContext).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(28).toFloat())
                setTextColor(Theme.getColor("key_day323232_nightffffff"))
                // The name comes from fromId, not from order_info, and is cut to 6 characters plus
                // "..." when it is longer.
                var toUserName = UserObject.getUserName(getMessagesController().getUser(fromId))
                if(toUserName.length>6){
                    toUserName = toUserName.substring(0,6) + "..."
                }
                text = LocaleController.getString("refundOthersTransfer", R.string.refundOthersTransfer).format(toUserName)
                gravity = Gravity.CENTER
                background = topView  // 直接设置背景drawable
            },
            LayoutHelper.createFrame(270, 60, Gravity.TOP)
        )
        containLay.addView(
            TextView(appContext).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(28).toFloat())
                setTextColor(Theme.getColor(Theme.KEY_ACCENT))
                text = LocaleController.getString("", R.string.cancel)
                gravity = Gravity.CENTER
                background = Theme.createSelectorDrawable(GradientDrawable().apply {
                    setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
                    cornerRadii = floatArrayOf(
                        0f, 0f, 0f, 0f, 0f, 0f,
                        AndroidUtilities.dp(10f).toFloat(),
                        AndroidUtilities.dp(10f).toFloat()
                    )
                })
                setOnClickListener { dialog?.dismiss() }
            },
            LayoutHelper.createFrame(135, 44, Gravity.BOTTOM or Gravity.LEFT)
        )
        containLay.addView(
            TextView(appContext).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(28).toFloat())
                setTextColor(Theme.getColor(Theme.KEY_ACCENT))
                text = LocaleController.getString("Refund", R.string.Refund)
                gravity = Gravity.CENTER
                background = Theme.createSelectorDrawable(GradientDrawable().apply {
                    setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
                    cornerRadii = floatArrayOf(
                        0f, 0f, 0f, 0f,
                        AndroidUtilities.dp(10f).toFloat(),
                        AndroidUtilities.dp(10f).toFloat(),
                        0f, 0f
                    )
                })
                // The dialog is dismissed before the request goes out, so a quick response cannot
                // find it still showing.
                setOnClickListener {
                    dialog?.dismiss()
                    cancelTransfer()
                }
            },
            LayoutHelper.createFrame(135, 44, Gravity.BOTTOM or Gravity.RIGHT)
        )

        containLay.layoutParams = LayoutHelper.createLinear(
            270, 104, Gravity.CENTER_HORIZONTAL
        )

        builder.setView(containLay)
        builder.setCancelable(false)
        dialog = builder.create()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()
    }

    /**
     * A false argument forces leaveMinute to 0: the dialog shows the description with Cancel and
     * "send remind" side by side. A positive value shows the time-limit text filled with the
     * minutes and a single 270 dp OK button with both bottom corners rounded. The card height is
     * 50 title + 84 body + 44 buttons = 178 dp.
     */
    private fun showRemindDialog(isOtherUser:Boolean) {
        val leaveMinute = if(isOtherUser)getRemainingMinutes() else 0
        val builder = AlertDialog.Builder(appContext)
        val containLay = FrameLayout(appContext!!)

        val topView = GradientDrawable().apply {
            setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
            cornerRadii = floatArrayOf(
                AndroidUtilities.dp(10f).toFloat(),
                AndroidUtilities.dp(10f).toFloat(),
                AndroidUtilities.dp(10f).toFloat(),
                AndroidUtilities.dp(10f).toFloat(),
                0f, 0f, 0f, 0f
            )
        }

        containLay.addView(
            TextView(appContext).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(32).toFloat())
                setTypeface(Typeface.DEFAULT_BOLD)
                setTextColor(Theme.getColor("key_day323232_nightffffff"))
                text = LocaleController.getString("RemindReceive", R.string.RemindReceive)
                gravity = Gravity.CENTER
                background = topView  // 直接设置背景drawable
            },
            LayoutHelper.createFrame(270, 50, Gravity.TOP)
        )
        containLay.addView(
            TextView(appContext).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(28).toFloat())
                setTextColor(Theme.getColor("key_day323232_nightffffff"))
                if(leaveMinute == 0){
                    text = LocaleController.getString("RemindReceiveDes", R.string.RemindReceiveDes)
                }else{
                    val remindText = LocaleController.getString("", R.string.TransferRemindTimeLimit)
                    remindText.format(leaveMinute).let {
                        text = it
                    }
                }
                gravity = Gravity.CENTER_HORIZONTAL  // 仅水平居中
                setPadding(AndroidUtilities.dp(10f),AndroidUtilities.dp(5f),AndroidUtilities.dp(10f),0)
                setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))
            },
            LayoutHelper.createFrame(270, 84f, Gravity.TOP, 0f, 50f, 0f, 0f)
        )

        containLay.addView(
            TextView(appContext).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(28).toFloat())
                setTextColor(Theme.getColor(Theme.KEY_ACCENT))
                // The same view is Cancel in the two-button layout and OK in the single-button
                // layout. Its width and rounded corners below switch on the same test.
                text = LocaleController.getString("",if(leaveMinute==0) R.string.cancel else R.string.OK1 )
                gravity = Gravity.CENTER
                background = Theme.createSelectorDrawable(GradientDrawable().apply {
                    setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
                    if(leaveMinute==0){
                        cornerRadii = floatArrayOf(
                            0f, 0f, 0f, 0f, 0f, 0f,
                            AndroidUtilities.dp(10f).toFloat(),
                            AndroidUtilities.dp(10f).toFloat()
                        )
                    }else{
                        cornerRadii = floatArrayOf(
                            0f, 0f, 0f, 0f,
                            AndroidUtilities.dp(10f).toFloat(),
                            AndroidUtilities.dp(10f).toFloat(),
                            AndroidUtilities.dp(10f).toFloat(),
                            AndroidUtilities.dp(10f).toFloat(),
                        )
                    }
                })
                setOnClickListener { dialog?.dismiss() }
            },
            LayoutHelper.createFrame(
                if(leaveMinute ==0) 135 else 270,
                44,
                Gravity.BOTTOM or Gravity.LEFT
            )
        )

        // The send button exists only in the two-button form, so the time-limit dialog cannot
        // start another reminder.
        if(leaveMinute==0){
            containLay.addView(
                TextView(appContext).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(28).toFloat())
                    setTextColor(Theme.getColor(Theme.KEY_ACCENT))
                    text = LocaleController.getString("SendRemind", R.string.SendRemind)
                    gravity = Gravity.CENTER
                    background = Theme.createSelectorDrawable(GradientDrawable().apply {
                        setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
                        cornerRadii = floatArrayOf(
                            0f, 0f, 0f, 0f,
                            AndroidUtilities.dp(10f).toFloat(),
                            AndroidUtilities.dp(10f).toFloat(),
                            0f, 0f
                        )
                    })
                    setOnClickListener {
                        onSendRemindClick()
                    }
                },
                LayoutHelper.createFrame(135, 44, Gravity.BOTTOM or Gravity.RIGHT)
            )
        }

        containLay.layoutParams = LayoutHelper.createLinear(
            270, 178, Gravity.CENTER_HORIZONTAL  // 水平居中
        )

        builder.setView(containLay)
        builder.setCancelable(false)
        dialog = builder.create()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()
    }

    /**
     * A positive remaining time reopens the dialog in its time-limit form; otherwise
     * refundTransfer is sent. getRemainingMinutes returns 1 when order info is missing or the
     * calculation throws, so those cases show the limit dialog instead of sending.
     */
    private fun onSendRemindClick(){
        dialog?.dismiss()
        if(getRemainingMinutes()>0){
            showRemindDialog(true)
        }else{
            refundTransfer()
        }
    }

    /**
     * Reads the hour in 24-hour "HH" form: "09" gives "AM", while "12" and "23" give "PM". If the
     * hour text cannot be parsed, the suffix is an empty string.
     */
    private fun getAmPm(createTime:Long):String{
        val hour = AndroidUtilities.formatDateTime(createTime, "HH")
        return try {
            if(hour.toInt() <12){
                "AM"
            }else {
                "PM"
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * tip_time is treated as seconds and oper_time as milliseconds on the connection's clock.
     * Example: tip_time 600 and 125,000 ms elapsed leave 475,000 ms. That is 475 s, and 475/60 ≈
     * 7.92 rounds up to 8. Whole seconds are taken before rounding, so 500 ms left gives 0 s and
     * returns 0.
     */
    private fun getRemainingMinutes(): Int {
        val orderInfo = transferInfo?.order_info ?: return 1

        return try {
            val tipTimeMs = orderInfo.tip_time.toLong() * 1000L  // 转换为毫秒
            val elapsedMs = getConnectionsManager().getCurrentTimeMillis() - orderInfo.oper_time
            val remainingMs = tipTimeMs - elapsedMs

            if (remainingMs <= 0) {
                0
            } else {
                // whole seconds, then rounded up to minutes
                Math.ceil((remainingMs / 1000L) / 60.0).toInt()
            }
        } catch (e: Exception) {
            1
        }
    }

    /**
     * Called by the confirm button. It sends requestTransferDetail for this message and
     * transaction, relying on transferData being non-null after onFragmentCreate.
     */
    private fun confirmReceive() {
        getWalletRequestManager().requestTransferDetail(msgId, transferData!!.transId)
    }

    /**
     * Sends requestSystemArgs for this message and transaction. The views stay empty until a
     * transferInfoReceived notification brings a TransferInfoRes to didReceivedNotification.
     */
    private fun loadTransferInfo() {
        getWalletRequestManager().requestSystemArgs(msgId ?: "", transferData!!.transId)
    }

    /**
     * Each handled id expects its payload in args[0] with a fixed type. TransferInfoRes goes to
     * bindOrderInfo, while the String from error and message notifications is passed to
     * AndroidUtilities.copyText. transferActionDone closes the fragment, and walletNotActivated
     * shows the wallet-link bulletin.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.transferInfoReceived) {
            transferInfo = args[0] as TransferInfoRes
            bindOrderInfo()
        } else if (id == NotificationCenter.transferActionError) {
            AndroidUtilities.copyText(args[0] as String, getParentActivity())
        }else if (id == NotificationCenter.walletNotActivated){
            showWalletLinkBulletin(this,LocaleController.getString("WalletNotActivatedTip", R.string.WalletNotActivatedTip))
        } else  if (id == NotificationCenter.transferActionDone) {
            finishFragment()
        } else if (id == NotificationCenter.transferActionMessage) {
            AndroidUtilities.copyText(args[0] as String, getParentActivity())
        }
    }
}

/*
 * Shows the details of one wallet order, passed in as a serialized OrderHistory under "model".
 * onFragmentCreate registers for ORDER_DETAIL_LOADED and LOAD_MORE_FAILED and reads that argument.
 * createView then inflates the layout and binds the views, fills in the description and amount
 * from the OrderHistory, and sends the detail request tagged with code 4. didReceivedNotification
 * acts only on notifications whose second argument is 4. It either shows a failure toast or fills
 * in the type, time, order number and remark from a TransactionRecord. Both observers are removed
 * again in onFragmentDestroy.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import android.annotation.SuppressLint
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.OrderHistory
import org.normebex.messenger.ModelReq
import org.normebex.messenger.TradeInfo
import org.normebex.messenger.TransactionRecord
import org.normebex.messenger.wallet.RequestKeys
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment

class TransactionDetailsFragment(args: Bundle) : BaseFragment(args),
    NotificationCenter.NotificationCenterDelegate {

    private var listener: TLRPC.User? = null
    /**
     * Assigned in onFragmentCreate, which has to run before createView reads it.
     */
    private lateinit var orderHistory: OrderHistory
    /**
     * Set in createView only for action 0x800000000 whose TradeInfo data has fromTradeAction 0x10.
     */
    private var isFromTrade = false
    private lateinit var transactionDescriptionView: TextView
    private lateinit var moneyView: TextView
    private lateinit var transactionTypeView: TextView
    private lateinit var transactionTimeView: TextView
    private lateinit var transactionNumberView: TextView
    private lateinit var transactionTypeTitleView: TextView
    private lateinit var transactionNumberTitleView: TextView
    private lateinit var transactionTimeTitleView: TextView
    private lateinit var remarkTitleView: TextView
    private lateinit var remarkView: TextView
    private lateinit var layoutRemark: RelativeLayout

    private fun onBackClicked(view: View?) {
        finishFragment()
    }

    /**
     * Must run after fragmentView is inflated; every view field is lateinit and assigned here, so
     * touching one earlier throws.
     */
    private fun initViews() {
        transactionTypeView = fragmentView.findViewById(R.id.transactionTypeView)
        transactionTimeView = fragmentView.findViewById(R.id.transactionTimeView)
        transactionNumberView = fragmentView.findViewById(R.id.transactionNumberView)
        transactionTypeTitleView = fragmentView.findViewById(R.id.transactionTypeTitleView)
        transactionNumberTitleView = fragmentView.findViewById(R.id.transactionNumberTitleView)
        transactionTimeTitleView = fragmentView.findViewById(R.id.transactionTimeTitleView)
        remarkView = fragmentView.findViewById(R.id.remarkView)
        remarkTitleView = fragmentView.findViewById(R.id.remarkTitleView)
        remarkTitleView.text = LocaleController.getString("Remark", R.string.Remark)
        layoutRemark = fragmentView.findViewById(R.id.layoutRemark)
        moneyView = fragmentView.findViewById(R.id.moneyView)
        transactionDescriptionView = fragmentView.findViewById(R.id.transactionDescriptionView)

        transactionTypeTitleView.text =
            LocaleController.getString("TransactionType", R.string.TransactionType)
        transactionNumberTitleView.text =
            LocaleController.getString("TransactionNum", R.string.TransactionNum)
        transactionTimeTitleView.text =
            LocaleController.getString("TransactionTime", R.string.TransactionTime)
        // The bold typeface goes only to the five value views; the title views keep the layout's
        // font.
        val font: Typeface? = AndroidUtilities.getTypeface("fonts/PingFangBold.ttf")
        transactionTypeView.typeface = font
        transactionTimeView.typeface = font
        transactionNumberView.typeface = font
        moneyView.typeface = font
        transactionDescriptionView.typeface = font
    }

    private fun loadOrderDetails() {
        // The head comes from RequestKeys for a fixed key; the body is the OrderRequest serialized
        // to JSON.
        val head = RequestKeys.requestType(1660474302L)
        val mgr = walletRequestManager
        val model = Gson()
        val userId = userInfo.userId
        // The order is identified by the orderId and action of the OrderHistory from the
        // arguments.
        val args = ModelReq.OrderRequest(userId, orderHistory.orderId, orderHistory.action)
        val strModel = model.toJson(args)
        // request code 4 is echoed back as the status in the order detail notifications
        mgr.sendInputPayment(head, strModel, 4)
    }

    fun setListener(user: TLRPC.User?) {
        listener = user
    }

    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.ORDER_DETAIL_LOADED)
        notificationCenter.addObserver(this, NotificationCenter.LOAD_MORE_FAILED)
        // The arguments must carry a non-null OrderHistory under "model", or this cast throws.
        orderHistory = arguments.getSerializable("model") as OrderHistory
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Both observers added in onFragmentCreate are removed, so no notification reaches this
        // fragment after it is destroyed.
        notificationCenter.removeObserver(this, NotificationCenter.ORDER_DETAIL_LOADED)
        notificationCenter.removeObserver(this, NotificationCenter.LOAD_MORE_FAILED)
    }

    override fun createView(context: Context?): View {
        fragmentView = View.inflate(context, R.layout.activity_transaction_details_v2, null)

        actionBar.title = LocaleController.getString("Transactions", R.string.Transactions)
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setAllowTitleUpdates(true)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(i: Int) {
                if (i == -1) {
                    finishFragment()
                }
            }
        })
        // Tapping the title also closes the fragment, the same as the back item.
        actionBar.centerTextView?.setOnClickListener { x: View? -> onBackClicked(x) }
        initViews()

        transactionDescriptionView.text =
            WalletErrors.describeOrderType(orderHistory.action)

        // Only for this action is data parsed as TradeInfo JSON; for example, fromTradeAction 0x10
        // sets isFromTrade, while any other value leaves it false.
        if (orderHistory.action == 0x800000000L) {
            val model = Gson()
            if (model.fromJson(orderHistory.data, TradeInfo::class.java).fromTradeAction == 0x10L) {
                isFromTrade = true
            }
        }

        // The amount is shown at once from the OrderHistory; only type, time, number and remark
        // wait for the detail reply.
        moneyView.text = WalletErrors.formatMoney(orderHistory.amount)
        // Sent last, after initViews, so the reply handler can write into views that are already
        // bound.
        loadOrderDetails()
        return fragmentView
    }


    @SuppressLint("SetTextI18n")
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // The second argument is the code sent with the request; a value that is not an Int
        // becomes null and matches no branch, so replies to other requests are ignored.
        val status = args[1] as? Int
        if (id == NotificationCenter.LOAD_MORE_FAILED) {
            if (status == 4) {
                AndroidUtilities.showToast(LocaleController.getString("loadMoreFailed", R.string.loadMoreFailed))
            }
        } else if (id == NotificationCenter.ORDER_DETAIL_LOADED) {
            if (status == 4) {
                // A missing or wrongly typed record is ignored and leaves the fields as they were.
                val record = args[0] as? TransactionRecord
                if (record != null) {
                    // Only the third value of the result is used, as the type label.
                    val (_, _, typeName) = WalletErrors.describeTransaction(
                        orderHistory.action,
                        record.typeCode
                    )

                    transactionTypeView.text = typeName

                    // An empty timeString falls back to the numeric timestamp; a whitespace-only
                    // one is not empty, so it is trimmed to "" and formatted as a string.
                    if (record.timeString.isEmpty()) {
                        val strDateTime = WalletErrors.formatTime(accountId, record.timestamp)
                        transactionTimeView.text = strDateTime
                    } else {
                        transactionTimeView.text = WalletErrors.formatTime(
                            accountId,
                            record.timeString.trim()
                        )
                    }
                    transactionNumberView.text = record.orderNumber

                    // The remark is shown only for these two flag values with a non-empty remark;
                    // otherwise layoutRemark keeps its visibility from the layout.
                    if (record.flag == 4398046511104L || record.flag == 128L) {

                        if (record.remark != "") {
                            layoutRemark.visibility = View.VISIBLE
                            remarkView.text = record.remark
                        }
                    }
                }
            }
        }
    }
}

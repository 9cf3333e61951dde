/*
 * Runs a coin-to-coin exchange screen: it asks the wallet controller for the transaction config,
 * fills two amount fields with coin pickers, and turns the outgoing amount into the incoming one
 * using a rate derived from the two coins' DEAL_RATE values. Every server reply arrives through
 * NotificationCenter, so didReceivedNotification is the hub that reacts to config, fee,
 * pay-config, completion and failure events. The coin-selection methods write the shared state
 * (fromConfig/toConfig, fromCoin/toCoin, rate, rateText, balance, handlingResult). The rate, fee,
 * validation and submission steps read it. Confirming runs a slippage check, requests pay config,
 * opens the payment sheet and, once the password is entered, builds an ExchangeData and submits
 * it.
 */
package org.normebex.ui.transaction

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.security.Signature
import java.util.Locale
import kotlin.math.abs
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.exoplayer2.util.Log
import org.normebex.messenger.qrcode.util.DrawableUtils
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.FraudFloatView
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.PaymentBottomSheet
import org.normebex.ui.myviews.LoadingView
import org.normebex.ui.transfer.PayMethodSelector
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.ChargeActivity
import org.normebex.ui.wallet.model.CoinData
import org.normebex.ui.wallet.model.CoinInfo
import org.normebex.ui.wallet.model.ExchangeData
import org.normebex.ui.wallet.model.PayConfigRes
import org.normebex.ui.wallet.model.TransactionConfigRes
import org.normebex.ui.wallet.model.TransactionHandlingResData
import org.normebex.ui.wallet.model.TransactionPreviewData
import org.normebex.ui.wallet.model.TransactionResData
import org.normebex.ui.wallet.view.CurrencySelectBottomDialog
import org.normebex.ui.walletactivities.PaymentCodeVerifyFragment

/**
 * Observers are added in onFragmentCreate and removed in onFragmentDestroy, so the notification
 * branches below only run while this fragment is alive.
 */
class DealActivity : WalletBaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Saved in createView and used for resources, icon loading and the payment sheet;
     * initPayDialog leaves payDialog null when it is null.
     */
    private var context: Context? = null

    private var loadingView: LoadingView? = null
    private var rootLayout: FrameLayout? = null

    private var user: TLRPC.User? = null
    private var userId = 0
    private var transactionConfig: TransactionConfigRes? = null
    /**
     * Taken from the transaction config reply and sent as part of ExchangeData; it stays "" until
     * that reply arrives.
     */
    private var token: String? = ""

    /**
     * Created in initPayDialog and null when no context was available, which is why every use goes
     * through a safe call.
     */
    private var payDialog: PaymentBottomSheet? = null

    /**
     * 界面控件
     */
    private var contentView: View? = null
    /**
     * Banner that shows the allowed amount range; checkAmountRange collapses it when the amount is
     * empty or valid and expands it through showRangeTip otherwise.
     */
    private lateinit var fraudView: FraudFloatView
    private lateinit var layoutMain: LinearLayout
    private lateinit var layoutOut: FrameLayout // 兑换出去的布局
    private lateinit var layoutOutClick: FrameLayout // 兑换出去的布局
    private lateinit var layoutTo: FrameLayout // 兑换进来的布局
    private lateinit var layoutToClick: FrameLayout // 兑换进来的布局
    private lateinit var layoutAmount: LinearLayout // 第二层总布局
    private lateinit var layoutFromCoin: RelativeLayout // 兑出币种选择布局
    private lateinit var layoutSelectCoinTo: RelativeLayout // 选择币种的布局
    private lateinit var etAccountFrom: EditText // 兑换出去的金额
    private lateinit var etAccountTo: EditText // 兑换进来的金额
    private lateinit var ivFromCoinIcon: ImageView // 兑出去的图标
    private lateinit var tvFromCoinName: TextView // 兑出去的币种名称
    private lateinit var ivToCoinIcon: ImageView // 兑进来选择币种的图标
    private lateinit var tvToCoinName: TextView // 兑进来选择币种的名称
    private lateinit var payTipsView: TextView  // 保证交易提示Title
    private lateinit var btnConfirm: TextView  // 确认兑换的btn
    private lateinit var ivChangeCoin: ImageView // 兑入兑出切换图标
    private lateinit var tvRateKey: TextView // 汇率文字
    private lateinit var rateValueView: TextView // 汇率
    private lateinit var handlingKeyView: TextView // 手续费
    private lateinit var handlingValueView: TextView // 手续费
    private lateinit var tvActuallyReceivedKey: TextView // 实际到账
    private lateinit var tvActuallyReceivedValue: TextView // 实际到账

    // 数据
    private var maxProp = 0
    /**
     * Soft slippage bound parsed from over_prop; in confirmDeal a ratio outside plus or minus this
     * value asks the user to confirm instead of submitting directly.
     */
    private var overProp = 0.0f
    /**
     * When false, requestHandlingFee never calls the server and the received amount equals the
     * incoming amount with no fee shown.
     */
    private var haveFee = false

    // 币种
    private var coinList: ArrayList<CoinInfo>? = null // 所有币种的集合
    /**
     * Coin being spent; set by applyFromCoinUi, and swapped with toCoin by exchange or when a
     * picker choice collides with the other side.
     */
    private var fromCoin: CoinInfo? = null // 兑换出去的币种
    private var toCoin: CoinInfo? = null // 兑换进来的币种

    // 余额和精度
    private var fromConfig: TransactionConfigRes.TransactionConfigItem? = null // 兑换出去的币种的配置
    /**
     * Config item matching toCoin; its PRECISION is the scale used for the rate, the slippage
     * ratio and the received amount, and its DEAL_RATE is the rate's denominator.
     */
    private var toConfig: TransactionConfigRes.TransactionConfigItem? = null // 兑换进来的币种的配置
    /**
     * Parsed from fromConfig.BALANCE by parseBalance; refreshEnabled only enables confirming when
     * it is positive and larger than the entered amount.
     */
    private var balance = 0.0f // 余额

    // 获取到的汇率
    private var rate = 0.0f
    /**
     * The rate formatted at toConfig's precision with trailing zeros stripped; the from-field
     * watcher multiplies by it to fill the incoming amount, and it travels as the last
     * ExchangeData field. While it is "" the incoming field is not auto-filled.
     */
    private var rateText = ""

    // 获取到的手续费
    private var handlingResult: TransactionHandlingResData? = null

    // 交易结果
    private var transactionResult: TransactionResData? = null

    // 启用确认按钮
    private var confirmEnabled = false

    // 调试
    private val tag = "DealActivity"
    //签名
    private var signature: Signature? = null
    private var guid: String = ""


    /**
     * Registers observers before any request can be issued, then reads user_id, guid and
     * currentPayType, the last defaulting to "pwdpay". Missing arguments leave userId at 0.
     */
    override fun onFragmentCreate(): Boolean {
        registerNotifications()
        val args = arguments
        if (args != null) {
            userId = args.getInt("user_id")
            guid =   args.getString("guid")?:""
            setPayType(args.getString("currentPayType", "pwdpay"))
        }
        // The looked-up user supplies the id sent in ExchangeData and is shown in the payment
        // sheet.
        user = messagesController.getUser(userId)
        parentActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        return true
    }

    /**
     * Removes the observers so no reply can touch this fragment's views after destruction, and
     * releases the portrait lock set in onFragmentCreate.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        unregisterNotifications()
        parentActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Order matters: initViews must run before the config request because the reply handler writes
     * to lateinit views, and initViews is also what assigns fragmentView and loadingView.
     */
    override fun createView(context: Context?): View {
        this.context = context
        setupActionBar()
        initViews(context)
        showLoadingAndRequestConfig()
        return fragmentView
    }

    /**
     * Dispatches on the event id; most branches hide the loading overlay first, and branches that
     * read args return early when no payload was sent.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        val pbDialog: View? = loadingView
        when (id) {
            NotificationCenter.transactionConfigLoaded -> {
                pbDialog?.visibility = View.GONE
                contentView?.visibility = View.VISIBLE
                val res = args[0] as TransactionConfigRes
                this.transactionConfig = res
                // The tip text is a localized format filled with the config's trans_expire value.
                payTipsView.text = String.format(LocaleController.getString(
                    "GuaranteedTradingWillCancel",
                    R.string.GuaranteedTradingWillCancel
                ), res.trans_expire)
                token = res.token
                // A null or blank max_prop gives 0, which confirmDeal treats as "no hard slippage
                // limit".
                maxProp = if ((res.max_prop ?: "") == "") {
                    0
                } else {
                    res.max_prop?.toInt() ?: 0
                }
                // A null or blank over_prop gives 0; for example "0.05" becomes 0.05f and sets a
                // band of plus or minus 5%.
                overProp = if ((res.over_prop ?: "") == "") {
                    0.0f
                } else {
                    res.over_prop?.toFloat() ?: 0.0f
                }
                haveFee = res.have_fee == 1
                val items = res.data
                // With no coin items the handler stops here, leaving both configs unset, so
                // updateRateDisplay later has nothing to show and the content stays empty.
                if (items == null || items.isEmpty()) {
                    return
                }
                // The first item is always the default outgoing coin; its balance and input
                // precision are applied right away.
                fromConfig = items[0]
                // 初始化余额与键盘精度
                parseBalance(fromConfig)
                setInputPrecision(etAccountFrom, fromConfig?.PRECISION)

                // 检查用户是否设置了密码
                val pwdState: Int = res.pwdSetState
                // A pwdSetState of 0 hands off to fallbackPay and skips building the coin list
                // entirely.
                if (pwdState == 0) {
                    fallbackPay()
                    return
                } else {
                    // The list is reused and cleared, so a repeated config reply replaces the
                    // coins instead of appending duplicates.
                    if (coinList == null) {
                        coinList = ArrayList()
                    }
                    coinList?.clear()
                    for (item in items) coinList?.add(
                        CoinInfo(
                            item.COIN_TYPE,
                            item.PIC_URL,
                            item.BALANCE
                        )
                    )
                    // 初始化兑入币种
                    var index = 0
                    // Looks for the first item whose trimmed, upper-cased COIN_TYPE is BTC; index
                    // counts the items before it. Example: items [A, B, BTC] give index 2 and
                    // toConfig = the BTC item. With no match index ends at items.size but toConfig
                    // stays null, so the code below falls back to position 0.
                    for (i in items.indices) {
                        val item = items[i]
                        val coinType = item.COIN_TYPE.trim().uppercase(Locale.ROOT)
                        if (coinType != "BTC") {
                            index++
                            continue
                        }
                        toConfig = item
                        setInputPrecision(etAccountTo, toConfig?.PRECISION)
                        break
                    }
                    // With no BTC entry both sides use the first coin and toConfig is null, so
                    // updateRateDisplay returns without showing a rate.
                    if (coinList != null && coinList!!.isNotEmpty()) {
                        val ci: CoinInfo? = if (toConfig != null) {
                            coinList?.get(index)
                        } else {
                            coinList?.get(0)
                        }
                        // applyToCoin runs before applyFromCoinUi; each requests focus on its
                        // field, so the outgoing field ends up focused.
                        applyToCoin(ci)
                        applyFromCoinUi(coinList?.get(0))
                        resizeCoinLayout(
                            layoutFromCoin,
                            tvFromCoinName,
                            etAccountFrom,
                            coinList?.get(0)
                        )
                        resizeCoinLayout(
                            layoutSelectCoinTo,
                            tvToCoinName,
                            etAccountTo,
                            if (toConfig != null) coinList?.get(index) else coinList?.get(0)
                        )
                    }
                }

                // 非扫码支付时默认兑出币种为第一个
                if ("qrcode_pay" != payType) {
                    // Outside QR-code payment the outgoing coin is set to the first coin, the same
                    // one applyFromCoinUi already chose above.
                    if (coinList != null && coinList!!.isNotEmpty()) {
                        fromCoin = coinList!![0]
                    }
                }

                // 转账汇率显示
                updateRateDisplay()
            }
            // Reply to submitDeal: the pay config is stored through setPayConfig before
            // showPayDialog opens the sheet that reads it.
            NotificationCenter.payConfigLoaded -> {
                if (args.isEmpty()) {
                    return
                }
                pbDialog?.visibility = View.GONE
                val res = args[0] as PayConfigRes
                setPayConfig(res)
                showPayDialog()
            }
            // A non-null TransactionResData closes the payment sheet and moves on to
            // DealResultActivity; a null payload is ignored.
            NotificationCenter.transactionCompleted -> {
                if (args.isEmpty()) {
                    return
                }
                val data = args[0]
                if (data != null) {
                    this.transactionResult = data as TransactionResData
                    payDialog?.dismiss()
                    presentFragment(DealResultActivity(), true)
                }
            }
            // Three failure events share this branch: args[0] is the message, and args[1] is an
            // optional Int code that becomes -1 when it is missing or not an Int.
            NotificationCenter.transactionConfigLoadFailed, NotificationCenter.transactionFailed, NotificationCenter.payConfigFailed -> {
                if (args.isEmpty()) {
                    return
                }
                val message = args[0] as String
                pbDialog?.visibility = View.GONE
                val code: Int = if (args.size > 1) {
                    try {
                        args[1] as Int
                    } catch (e: Exception) {
                        -1
                    }
                } else {
                    -1
                }
                // The code entered in the sheet is cleared before any of the outcomes below, so a
                // retry starts from an empty panel.
                payDialog?.clearPanel()
                when (code) {
                    // Code 100001 closes the sheet and offers a recharge dialog; accepting opens
                    // ChargeActivity for the current outgoing coin type.
                    100001 -> {
                        dismissPayDialog()
                        showRechargeDialog { _ ->
                            val bundle = Bundle()
                            bundle.putString("coinType", fromCoin?.coin_type)
                            val fragment: BaseFragment = ChargeActivity()
                            fragment.setArguments(bundle)
                            presentFragment(fragment, true)
                        }
                    }
                    // Code 100010 closes the sheet and shows the message with two actions: one
                    // opens PaymentCodeVerifyFragment, the other only dismisses the dialog.
                    100010 -> {
                        dismissPayDialog()
                        showConfirmDialog(message,
                            LocaleController.getString("ForgotPassword", R.string.ForgotPassword),  { _, _ ->
                                presentFragment(PaymentCodeVerifyFragment(), true)

                            },
                            LocaleController.getString("Retry", R.string.Retry), { s, _ ->
                                s?.dismiss()
                            })
                    }
                    else -> {
                        // Any other code, including -1, just shows the server message.
                        showError(message)
                    }
                }
            }
            // The fee reply is stored in handlingResult so buildExchangeData can send its fee
            // later, then the received amount is recomputed.
            NotificationCenter.transactionHandlingLoaded -> {
                pbDialog?.visibility = View.GONE
                if (args.isEmpty()) {
                    return
                }
                handlingResult = args[0] as TransactionHandlingResData
                updateHandlingFee(fromConfig, handlingResult)
            }
            // On fee failure only the overlay is hidden; the fee and received texts keep whatever
            // they last showed.
            NotificationCenter.transactionHandlingFailed -> {
                pbDialog?.visibility = View.GONE
            }
        }
    }

    /**
     * The same eight event ids must be removed in unregisterNotifications, or the centre would
     * keep a reference to a destroyed fragment.
     */
    private fun registerNotifications() {
        val nc = notificationCenter

        nc.addObserver(this, NotificationCenter.payConfigLoaded)
        nc.addObserver(this, NotificationCenter.transactionConfigLoaded)
        nc.addObserver(this, NotificationCenter.transactionConfigLoadFailed)
        nc.addObserver(this, NotificationCenter.transactionCompleted)
        nc.addObserver(this, NotificationCenter.transactionFailed)
        nc.addObserver(this, NotificationCenter.payConfigFailed)
        nc.addObserver(this, NotificationCenter.transactionHandlingLoaded)
        nc.addObserver(this, NotificationCenter.transactionHandlingFailed)
    }

    private fun unregisterNotifications() {
        val nc = notificationCenter

        nc.removeObserver(this, NotificationCenter.payConfigLoaded)
        nc.removeObserver(this, NotificationCenter.transactionConfigLoaded)
        nc.removeObserver(this, NotificationCenter.transactionConfigLoadFailed)
        nc.removeObserver(this, NotificationCenter.transactionCompleted)
        nc.removeObserver(this, NotificationCenter.transactionFailed)
        nc.removeObserver(this, NotificationCenter.payConfigFailed)
        nc.removeObserver(this, NotificationCenter.transactionHandlingLoaded)
        nc.removeObserver(this, NotificationCenter.transactionHandlingFailed)
    }

    /**
     * A null item does nothing; a BALANCE that cannot be parsed is logged and leaves the previous
     * balance in place.
     */
    private fun parseBalance(item: TransactionConfigRes.TransactionConfigItem?) {
        if (item == null) return
        try {
            balance = item.BALANCE.trim().toFloat()
        } catch (e: Exception) {
            Log.e(tag, "ex:$e")
        }
    }

    private fun getFromAmountText(): String {
        return etAccountFrom.text.toString()
    }

    private fun getToAmountText(): String {
        return etAccountTo.text.toString()
    }

    /**
     * Empty text gives 0, and text that does not parse as a float, such as a lone ".", also gives
     * 0 through the swallowed exception.
     */
    private val fromAmount: Float
        get() {
            try {
                return if ("" != getFromAmountText()) {
                    getFromAmountText().toFloat()
                } else 0f
            } catch (e: Exception) {
            }
            return 0f
        }
    /**
     * Same rules as fromAmount but for the incoming field.
     */
    private val toAmount: Float
        get() {
            try {
                return if ("" != getToAmountText()) {
                    getToAmountText().toFloat()
                } else 0f
            } catch (e: Exception) {
            }
            return 0f
        }

    /**
     * Resets only the fee and received lines to "~"; the rate line is left as it is.
     */
    private fun clearRateAndFee() {
        handlingValueView.text = "~"
        tvActuallyReceivedValue.text = "~"
    }

    /**
     * Slippage ratio = (toAmount − rate × fromAmount) / (rate × fromAmount), rounded HALF_UP to
     * toConfig's precision. Example: rate 2, from 10, to 21 gives expected 20 and (21 − 20) / 20 =
     * 0.05. The user can edit the incoming field by hand, so this ratio measures how far it
     * drifted from the rate.
     */
    private fun confirmDeal() {
        val expected = rate * fromAmount
        var toFee = 0
        val toConfigFee = toConfig?.PRECISION
        if (toConfigFee != null) {
            toFee = toConfigFee.toInt()
        }

        // 实际交易比例
        val actualTransactionRate = BigDecimal((toAmount - expected).toString())
            .divide(BigDecimal(expected.toString()), toFee, RoundingMode.HALF_UP)
            .toFloat()

        // 判断滑点
        var errorMsg = ""
        // The hard limit only applies when maxProp is nonzero; being an Int, it is compared with
        // the ratio as a whole number. Exceeding it shows an error dialog and nothing is
        // submitted.
        if (maxProp != 0 && abs(actualTransactionRate) > maxProp) {
            // 实际交易比例超过最大滑点，弹出提示框
            showErrorDialog(
                LocaleController.getString(
                    "GuaranteedTradingFailureToast3",
                    R.string.GuaranteedTradingFailureToast3
                ),  { dialog ->
                dialog?.dismiss()
            })
        } else {
            val overPropStr = "${overProp * 100}%"
            // A ratio exactly equal to overProp skips the band checks and submits at once.
            if (actualTransactionRate - overProp != 0f) {
                // Above +overProp picks the first warning, below −overProp the second, and a ratio
                // inside the band yields "" and submits directly. Example: overProp 0.03 and ratio
                // 0.05 give the first warning, filled with overProp × 100 followed by "%".
                errorMsg = if (actualTransactionRate > overProp) {
                    // 交易比例和上限滑点不相同且大于上限滑点
                    // 格式化字符串
                    String.format(LocaleController.getString(
                        "GuaranteedTradingFailureToast1",
                        R.string.GuaranteedTradingFailureToast1
                    ), overPropStr)
                } else if (actualTransactionRate < overProp * -1) {
                    // 交易比例和上限滑点不相同且小于上限滑点
                    // 格式化字符串
                    String.format(LocaleController.getString(
                        "GuaranteedTradingFailureToast2",
                        R.string.GuaranteedTradingFailureToast2
                    ), overPropStr)
                } else {
                    ""
                }
                if (errorMsg != "") {
                    // The warning lets the user submit anyway or cancel.
                    showConfirmDialog(
                        errorMsg,
                        LocaleController.getString("DealConfirm", R.string.DealConfirm),                         { _, _ ->
                            run { submitDeal() }
                        },
                        LocaleController.getString("Cancel", R.string.Cancel), { dialog, _ ->
                            dialog?.dismiss()
                        })
                } else {
                    submitDeal()
                }
            } else {
                submitDeal()
            }
        }
    }

    /**
     * Without an outgoing coin nothing happens. Otherwise the overlay is shown and pay config is
     * requested for "deal" with the raw outgoing text; the reply comes back as payConfigLoaded or
     * payConfigFailed.
     */
    private fun submitDeal() {
        val coin = fromCoin ?: return
        loadingView?.visibility = View.VISIBLE
        walletController.requestPayConfig("deal", coin.coin_type, getFromAmountText())
    }

    /**
     * Called after every edit of either amount field. Without a fee the received amount is
     * computed locally; otherwise both amounts must be positive before a server preview is
     * requested.
     */
    private fun requestHandlingFee() {
        if (!haveFee) {
            updateHandlingFee(fromConfig, null)
            return
        }
        val amountIn = fromAmount
        val amountOut = toAmount
        if (amountIn <= 0f || amountOut <= 0f) {
            return
        }
        // TransactionPreviewData takes the incoming amount and coin first, then the outgoing ones;
        // the reply arrives as transactionHandlingLoaded or transactionHandlingFailed.
        val toAmt = toAmount.toString()
        val toCoinType = toCoin?.coin_type ?: ""
        val fromAmt = fromAmount.toString()
        val fromCoinType = fromCoin?.coin_type ?: ""
        val resData = TransactionPreviewData(toAmt, toCoinType, fromAmt, fromCoinType)
        walletController.requestTransactionHandling(resData)
    }

    /**
     * The overlay stays up until transactionConfigLoaded or one of the failure events hides it.
     */
    private fun showLoadingAndRequestConfig() {
        loadingView?.visibility = View.VISIBLE
        walletController.requestTransactionConfig()
    }

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("GuaranteedTransactions", R.string.GuaranteedTransactions))
        actionBar.refreshTitle()
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Menu id -1 is the back icon set just above, and it closes the fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    /**
     * The overlay fills the root and is added after contentView, so it is drawn on top of the form
     * and hides it while visible.
     */
    private fun addLoadingView(rootLayout: FrameLayout) {
        loadingView = LoadingView(rootLayout.context)
        loadingView!!.visibility = View.VISIBLE
        rootLayout.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER))
    }

    /**
     * The picker is only shown when there are at least two coins; with zero or one there is
     * nothing to pick. isFrom chooses which side the selection updates.
     */
    private fun showCurrencyPicker(isFrom: Boolean) {
        val coinInfos = coinList ?: return

        // 获取所有的币种信息
        val coinDatas = coinInfos.map { coinInfo ->
            CoinData(coinInfo.coin_type, coinInfo.pic_url, coinInfo.balance)
        }

        // 判断币种数量
        when (coinDatas.size) {
            0 -> {
                // 没有币种信息，暂不做处理
            }
            1 -> {
                // 只有一个币种信息，暂不做处理
            }
            else -> {
                val context: FragmentActivity = parentActivity as FragmentActivity
                val currencySelectBottomDialog = CurrencySelectBottomDialog(context, false)

                currencySelectBottomDialog.hideProgress()
                currencySelectBottomDialog.searchText = ""

                // 显示币种选择弹窗
                showDialog(currencySelectBottomDialog.updateList(ArrayList(coinDatas)))

                // 选中的index
                currencySelectBottomDialog.setCallback { _ ->
                    val list = coinList
                    if (list != null) {
                        // The dialog list is built from coinList in the same order, so its
                        // selected index addresses the same coin here.
                        val selectedIndex: Int = currencySelectBottomDialog.selectedIndex
                        val coinInfo: CoinInfo = list[selectedIndex]
                        if (isFrom) {
                            // 兑出币种
                            selectFromCoin(coinInfo)
                        } else {
                            // 兑入币种
                            selectToCoin(coinInfo)
                        }
                        // Refreshes the rate after either side changes; the selection methods have
                        // already cleared the amount fields.
                        updateRateDisplay()
                        currencySelectBottomDialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Needs both configs and a non-empty, nonzero incoming DEAL_RATE, which also rules out
     * division by zero. rate = from DEAL_RATE / to DEAL_RATE at toConfig's precision, HALF_UP.
     * Example: DEAL_RATE "1" over "30000" at precision 8 gives 0.00003333.
     */
    private fun updateRateDisplay() {
        val fromItem = fromConfig
        val toItem = toConfig

        if (fromItem == null || toItem == null ||
            fromItem.DEAL_RATE == "" ||
            toItem.DEAL_RATE == ""||
            toItem.DEAL_RATE?.toFloat() == 0f) {
            return
        }
        // The fee and received values were computed with the previous rate, so they are reset
        // before the new rate is shown.
        clearRateAndFee()
        var scale = 0
        val precision = toItem.PRECISION
        if (precision != null) {
            scale = precision.toInt()
        }
        try {
            val fromRate = BigDecimal(fromItem.DEAL_RATE)
            val toRate = BigDecimal(toItem.DEAL_RATE)
            val ratio = fromRate.divide(
                toRate,
                scale,
                RoundingMode.HALF_UP
            )
            rate = ratio.toFloat()
            // The float rate is turned back into a BigDecimal at the same scale and stripped, so
            // 0.00003333 appears as "0.00003333" next to both coin names.
            rateText = BigDecimal(rate.toString()).setScale(scale).stripTrailingZeros().toEngineeringString()
            rateValueView.text = "1 " + fromItem.COIN_TYPE + "≈" + rateText + " " + toItem.COIN_TYPE
        } catch (e: Exception) {
            Log.e(tag, "setRate error:$e")
        }

    }

    /**
     * 计算手续费和实际到账金额
     */
    private fun updateHandlingFee(fromItem: TransactionConfigRes.TransactionConfigItem?, handlingResult: TransactionHandlingResData?) {
        // An outgoing amount of 0 (empty or unparsable) resets the fee and received texts and
        // stops. The scale for the received amount is toConfig's precision, or 0 without it.
        if (this.fromAmount == 0f) {
            clearRateAndFee()
            return
        }
        var scale = 0
        val precision = toConfig?.PRECISION
        if (precision != null) {
            scale = precision.toInt()
        }

        var actuallyReceived: BigDecimal? = null
        // With no fee result but a known outgoing config, the fee shows "~" and the received
        // amount is the incoming amount unchanged; this is the path used when haveFee is false.
        if (fromItem == null || handlingResult == null) {
            if (fromItem != null) {
                handlingValueView.text = "~"
                actuallyReceived = BigDecimal(toAmount.toString())
            }
        } else {
            // The fee is labelled with the incoming coin and subtracted from the incoming amount,
            // so it is charged in that coin.
            handlingValueView.text = handlingResult.fee + " " + toCoin?.coin_type
            // An empty fee string counts as 0.
            val fee = if (handlingResult.fee != "")
                handlingResult.fee!!.toFloat()
            else
                0f
            // Received = receive amount - fee, then rounded HALF_UP to the receiving coin's
            // PRECISION. Example: 12.5 - 0.1 at precision 4 shows "12.4".
            actuallyReceived = BigDecimal(toAmount.toString()).subtract(BigDecimal(fee.toString()))
        }

        // HALF_UP rounding to the incoming precision, then stripping zeros and plain formatting,
        // so no exponent form appears.
        val num =
            actuallyReceived?.setScale(scale, RoundingMode.HALF_UP)?.stripTrailingZeros()?.toPlainString()
        tvActuallyReceivedValue.text = num + " " + toCoin?.coin_type
    }

    /**
     * Collects the order: both coin types and raw amount texts, the user's id, the code typed into
     * the payment sheet, parameters from buildOrderParams using the exchange key, the key id, the
     * config token, the fee ("0" when no fee result exists), the incoming coin again and rateText.
     */
    private fun buildExchangeData(exchangePubKeyData: WalletBaseFragment.ExchangePublicKeyData): ExchangeData {
        val fromCoinType = fromCoin?.coin_type ?: ""
        val toCoinType = toCoin?.coin_type ?: ""
        val fromNumericStr = getFromAmountText()
        val toNumericStr = getToAmountText()
        val uid = user?.id ?: 0
        val password = payDialog?.getCode() ?: ""
        val txData = buildOrderParams(password, exchangePubKeyData)
        val key = exchangePubKeyData.getKeyId()
        val fee = handlingResult?.fee ?: "0"
        val mainCoinType = toCoin?.coin_type ?: ""
        return ExchangeData(
            fromCoinType,
            toCoinType,
            fromNumericStr,
            toNumericStr,
            uid,
            ConnectionsManager.getInstance(UserConfig.selectedAccount).getCurrentTime(),
            txData,
            "",
            key,
            token ?: "",
            fee,
            mainCoinType,
            rateText
        )
    }

    /**
     * Opens the sheet with the user, the raw outgoing text, the outgoing coin and the stored pay
     * config, then clicks the sheet's panel from code after 200 ms.
     */
    private fun showPayDialog() {
        payDialog?.show()
        payDialog?.showExchange(user, etAccountFrom.editableText.toString(), fromCoin, getPayConfig())
        AndroidUtilities.runOnUIThread(Runnable { payDialog?.getPanel()?.performClick() }, 200)
    }

    /**
     * Returns false for empty text, an out-of-range amount or any parse error. The range comes
     * from fromConfig's DEAL_MIN and DEAL_MAX, where a blank value counts as 0. Example: min "10",
     * max "1000" and amount 5 show the range banner and return false.
     */
    private fun checkAmountRange(): Boolean {
        try {
            if (getFromAmountText() == "") {
                fraudView.collapse(true) {}
                return false
            }
            val amount = getFromAmountText().toFloat()
            //大于最小购买额
            val min = if (fromConfig?.DEAL_MIN == "") 0f else fromConfig?.DEAL_MIN?.toFloat()!!
            //小于最大购买额
            val max = if (fromConfig?.DEAL_MAX == "") 0f else fromConfig?.DEAL_MAX?.toFloat()!!
            if (amount < min || amount > max) {
                // The range message is filled with the raw DEAL_MIN and DEAL_MAX strings, not the
                // parsed floats.
                val rangeFormat = LocaleController.getString("", R.string.amountRange)
                val content = String.format(
                    rangeFormat,
                    fromConfig?.DEAL_MIN,
                    fromConfig?.DEAL_MAX
                )
                showRangeTip(content)
                return false
            }
        } catch (e: Exception) {
            return false
        }

        // 金额合法性预校验完成
        try {
            // A valid amount collapses any range banner still shown.
            fraudView.collapse(true) {}
        } catch (ignored: Exception) { }
        return true
    }

    /**
     * Sets the text before expanding, so the banner opens with the current message.
     */
    private fun showRangeTip(s: String) {
        fraudView.setMessage(s)
        fraudView.expand(false) {}
    }

    /**
     * Hides the keyboard tied to the panel before dismissing the sheet.
     */
    private fun dismissPayDialog() {
        if (payDialog != null) {
            AndroidUtilities.hideKeyboard(payDialog?.getPanel())
            payDialog?.dismiss()
        }
    }

    /**
     * Builds the whole form from the layout, styles it for the current theme, wires the listeners,
     * and wraps it in a root FrameLayout with the loading overlay. The form starts hidden and is
     * shown when the config arrives.
     */
    private fun initViews(context: Context?) {
        val activity = this.parentActivity
        // With ADJUST_NOTHING the window does not resize or pan when the keyboard opens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // 通过 LayoutInflater 加载布局文件
        val inflater = LayoutInflater.from(context)
        contentView = inflater.inflate(R.layout.activity_transcation_layout, null, false)

        // 初始化contentView
        contentView?.visibility = View.GONE

        // 初始化fraudView，通过contentView直接调用findViewById
        fraudView = contentView!!.findViewById(R.id.fraudView)
        fraudView.setBackgroundColor(Theme.getColor("key_chat_potato_rpm_prompt_color"))
        fraudView.setMessageColor(Theme.getColor("key_chat_potato_rpm_button_default_color"))
        fraudView.setMessageSize(14f)
        fraudView.hideClose()
        fraudView.centerText()
        // Starts collapsed without animation so no range message shows before any input.
        fraudView.collapse(false) {}

        // 初始化layoutOut
        layoutOut = contentView!!.findViewById(R.id.layout_out)
        layoutOutClick = contentView!!.findViewById(R.id.layout_out_click)
        // Tapping the outgoing area opens the picker for the outgoing side.
        layoutOutClick.setOnClickListener {
            showCurrencyPicker(true)
        }
        layoutOut.setBackground(context?.resources?.getDrawable(if (Theme.isCurrentThemeDark()) R.drawable.round_color_010101 else R.drawable.round_color_f7f7f7));

        // 初始化layoutTo
        layoutTo = contentView!!.findViewById(R.id.layout_to)
        layoutToClick = contentView!!.findViewById(R.id.layout_to_click)
        // Tapping the incoming area opens the picker for the incoming side.
        layoutToClick.setOnClickListener {
            showCurrencyPicker(false)
        }
        layoutTo.setBackground(context?.resources?.getDrawable(if (Theme.isCurrentThemeDark()) R.drawable.round_color_010101 else R.drawable.round_color_f7f7f7));

        // 初始化layoutMain
        layoutMain = contentView!!.findViewById(R.id.layout_main)

        // 初始化layoutAmount
        layoutAmount = contentView!!.findViewById(R.id.layout_amount)
        layoutAmount.setBackground(context?.resources?.getDrawable(if (Theme.isCurrentThemeDark()) R.drawable.round_color_1c1c1e else R.drawable.round_color_white));

        // 初始化layoutFromCoin
        layoutFromCoin = contentView!!.findViewById(R.id.layout_select_coin_from_layout)
        layoutFromCoin.setBackground(context?.resources?.getDrawable(if (Theme.isCurrentThemeDark()) R.drawable.round_color_282828 else R.drawable.round_color_white));

        // 初始化layoutSelectCoinTo
        layoutSelectCoinTo = contentView!!.findViewById(R.id.layout_select_coin_to_layout)
        layoutSelectCoinTo.setBackground(context?.resources?.getDrawable(if (Theme.isCurrentThemeDark()) R.drawable.round_color_282828 else R.drawable.round_color_white));

        // 初始化etAccountFrom
        etAccountFrom = contentView!!.findViewById(R.id.et_account_from)
        etAccountFrom.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        etAccountFrom.setHint(LocaleController.getString("GuaranteedTradingTransfersOut", R.string.GuaranteedTradingTransfersOut))
        // Each valid edit of the outgoing amount refreshes the button, requests a fee and, once a
        // rate exists, rewrites the incoming amount as amount × rateText. Example: 10 ×
        // "0.00003333" gives "0.0003333".
        etAccountFrom.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (etAccountFrom.text.length != 0 && etAccountFrom.text.toString().trim() != ".") {
                    refreshEnabled()
                    updateConfirmButtonStyle()
                    requestHandlingFee()

                    if (etAccountFrom.text.trim() != ".") {
                        if (etAccountFrom.text.toString() != "" && rateText != "") {
                            var toFee = 0
                            val toConfigFee = toConfig?.PRECISION
                            if (toConfigFee != null) {
                                toFee = toConfigFee.toInt()
                            }
                            val num =
                                if (rate < 0) {
                                    BigDecimal(fromAmount.toString())
                                        .multiply(BigDecimal(rateText), MathContext(toFee, RoundingMode.HALF_UP))
                                } else {
                                    BigDecimal(fromAmount.toString())
                                        .multiply(BigDecimal(rateText))
                                }
                            // Setting the incoming text fires that field's watcher, which
                            // refreshes the button and requests the fee again.
                            etAccountTo.setText(num.stripTrailingZeros().toPlainString())
                        }
                    }
                    return
                }
                // 输入为空或只有小数点时清空两个输入框
                etAccountFrom.text.clear()
                etAccountTo.text.clear()
                clearRateAndFee()
            }
        })

        // 初始化etCountTo
        etAccountTo = contentView!!.findViewById(R.id.et_account_to)
        etAccountTo.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        etAccountTo.setHint(LocaleController.getString("GuaranteedTradingTransfersIn", R.string.GuaranteedTradingTransfersIn))
        etAccountTo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The incoming field never writes back to the outgoing one; it only refreshes the
            // button state and requests a fee.
            override fun afterTextChanged(editable: Editable?) {
                refreshEnabled()
                updateConfirmButtonStyle()
                requestHandlingFee()
            }
        })

        ivFromCoinIcon = contentView!!.findViewById(R.id.iv_from_coin_icon)
        tvFromCoinName = contentView!!.findViewById(R.id.tv_from_coin_name)
        tvFromCoinName.setTextColor(Theme.getColor("key_day323232_nightffffff"))

        ivToCoinIcon = contentView!!.findViewById(R.id.iv_to_coin_icon)
        tvToCoinName = contentView!!.findViewById(R.id.tv_to_coin_name)
        tvToCoinName.setTextColor(Theme.getColor("key_day323232_nightffffff"))

        // 初始化payTipsView
        payTipsView = contentView!!.findViewById(R.id.tv_pay_tips)

        // 初始化btnConfirm
        btnConfirm = contentView!!.findViewById(R.id.btnConfirm)
        // confirmEnabled is still false here, so the button starts disabled with the gray style.
        updateConfirmButtonStyle()
        btnConfirm.text = LocaleController.getString("ConfirmRedemption", R.string.ConfirmRedemption)
        btnConfirm.setOnClickListener {
            confirmDeal()
        }

        ivChangeCoin = contentView!!.findViewById(R.id.iv_change_coin)
        val color = context?.getResources()?.getColor(R.color.color979799);

        DrawableUtils.tintImage(ivChangeCoin, color!!);
        ivChangeCoin.setOnClickListener{
            // The swap icon exchanges the two coins.
            exchange();
        }

        tvRateKey = contentView!!.findViewById(R.id.tv_rate_key)
        tvRateKey.text = LocaleController.getString("", R.string.rate)
        tvRateKey?.setTextColor(context!!.resources.getColor(R.color.color979799))

        rateValueView = contentView!!.findViewById(R.id.tv_rate_value)
        rateValueView.setTextColor(Theme.getColor("key_day323232_nightffffff"))

        handlingKeyView = contentView!!.findViewById(R.id.tv_handling_key)
        handlingKeyView?.setTextColor(context!!.resources.getColor(R.color.color979799))
        handlingKeyView?.text = LocaleController.getString("", R.string.handlingFree)

        handlingValueView = contentView!!.findViewById(R.id.tv_handling_value)
        handlingValueView.setTextColor(Theme.getColor("key_day323232_nightffffff"))

        // 初始化tvActuallyKey
        tvActuallyReceivedKey = contentView!!.findViewById(R.id.tv_actually_received_key)
        tvActuallyReceivedKey?.setTextColor(context!!.resources.getColor(R.color.color979799))
        tvActuallyReceivedKey?.text = LocaleController.getString("", R.string.actuallyReceived)

        // 初始化tvActuallyReceivedValue
        tvActuallyReceivedValue = contentView!!.findViewById(R.id.tv_actually_received_value)
        tvActuallyReceivedValue.setTextColor(Theme.getColor("key_day323232_nightffffff"))

        // 创建一个新的 FrameLayout 作为父容器
        rootLayout = FrameLayout(context!!)
        rootLayout!!.addView(contentView!!) // 将 contentView 添加到新的父容器中
        initPayDialog()
        addLoadingView(rootLayout!!) // 设置 LoadingView 到新的 FrameLayout 父容器中
        fragmentView = rootLayout // 将 fragmentView 设置为 FrameLayout
    }

    /**
     * QR-code mode makes the sheet interactive and keeps payType fixed; otherwise the method
     * picked in the sheet becomes the pay type. For "qrcode_pay" and "pwdpay" the password is
     * requested, the first returned object is used as the exchange key, and the order is
     * submitted; the outcome arrives as transactionCompleted or transactionFailed. Other methods
     * only store the signature.
     */
    private fun initPayDialog() {
        payDialog = if (context != null) PaymentBottomSheet(context!!, this) else null
        if ("qrcode_pay" == payType) {
            payDialog?.setInteractive(true)
        }
        payDialog?.setDelegate(object : PayMethodSelector.PayListener {
            override fun onPaySelected(payType: String, signature: Signature?, modify: Boolean) {
                if ("qrcode_pay" != this@DealActivity.payType) {
                    setPayType(payType)
                }

                this@DealActivity.signature = signature

                when(payType) {
                    "qrcode_pay",
                    "pwdpay" -> {
                        requestPayPassword { os ->
                            if(os.isNotEmpty()) {
                                os[0]?.let {
                                    val order = buildExchangeData(os[0] as WalletBaseFragment.ExchangePublicKeyData)
                                    walletController.submitTransaction(order)
                                }
                            }
                        }
                        return
                    }
                    else -> {
                    }
                }
            }

            override fun onDismiss() {
                payDialog?.dismiss()
            }
        })
    }

    /**
     * Applies the new outgoing coin's balance and precision (clearing the outgoing field) and
     * finds its config. If it equals the current incoming coin, the sides swap: the previous
     * outgoing coin becomes the incoming one. Example: from A, to B, picking B as outgoing makes
     * the incoming coin A.
     */
    private fun selectFromCoin(item: CoinInfo?) {
        // 设置余额和精度-兑出币种
        applyFromPrecision(item)

        // 更新fromConfig
        if (transactionConfig?.data != null) {
            for (item1 in transactionConfig!!.data!!) {
                if (item1.COIN_TYPE == item?.coin_type) {
                    fromConfig = item1
                    break
                }
            }
        }

        // 兑入币种和更新后的兑出币种是否一致
        if (item?.coin_type == toCoin?.coin_type) {
            // 原兑出币种
            val tmpCoinType = fromCoin
            // 设置余额和精度-兑入币种
            setCoinPrecision(etAccountTo, tmpCoinType)
            // 根据fromConfig更新toConfig
            if (transactionConfig?.data != null) {
                for (item1 in transactionConfig!!.data!!) {
                    if (item1.COIN_TYPE == tmpCoinType?.coin_type) {
                        toConfig = item1
                        break
                    }
                }
            }
            // 设置兑入币种
            applyToCoin(tmpCoinType)
            // 计算汇率
            updateRateDisplay()
            // 换币后的toCoin要变到fromCoin
            resizeCoinLayout(layoutSelectCoinTo, tvToCoinName, etAccountTo, tmpCoinType)
        }
        // fromCoin only changes here, at the end, so the swap branch above can still read the
        // previous outgoing coin.
        applyFromCoinUi(item)
        resizeCoinLayout(layoutFromCoin, tvFromCoinName, etAccountFrom, item)
    }

    /**
     * Mirror of selectFromCoin: toConfig and the incoming precision change first, and if the pick
     * equals the outgoing coin, the previous incoming coin moves to the outgoing side with its
     * balance, config and layout.
     */
    private fun selectToCoin(item: CoinInfo?) {
        if (transactionConfig?.data != null) {
            for (item1 in transactionConfig!!.data!!) {
                if (item1.COIN_TYPE.equals(item?.coin_type)) {
                    setInputPrecision(etAccountTo, item1.PRECISION)
                    toConfig = item1
                    break
                }
            }
        }

        if (item?.coin_type == fromCoin?.coin_type) {
            val tmpCoinType = toCoin
            // 设置余额和精度-兑出币种
            applyFromPrecision(tmpCoinType)
            // 根据Item更新fromConfig
            if (transactionConfig?.data != null) {
                for (item1 in transactionConfig!!.data!!) {
                    if (item1.COIN_TYPE == tmpCoinType?.coin_type) {
                        fromConfig = item1
                        break
                    }
                }
            }
            applyFromCoinUi(tmpCoinType)
            // 计算汇率
            updateRateDisplay()
            resizeCoinLayout(layoutFromCoin, tvFromCoinName, etAccountFrom, tmpCoinType)
        }
        // toCoin is assigned last, so the collision branch above still sees the previous incoming
        // coin.
        applyToCoin(item)
        resizeCoinLayout(layoutSelectCoinTo, tvToCoinName, etAccountTo, item)
    }

    /**
     * 增加转账币种对应的精度限制
     */
    private fun setCoinPrecision(v: EditText, item: CoinInfo?) {
        if (transactionConfig?.data != null) {
            for (item1 in transactionConfig!!.data!!) {
                if (item1.COIN_TYPE == item?.coin_type) {
                    setInputPrecision(v, item1.PRECISION)
                    return
                }
            }
        }
    }

    /**
     * Clears the field and limits its length to precision + 3 characters. Example: precision "8"
     * allows 11 characters, and a null precision allows 3. Clearing fires the field's text
     * watcher.
     */
    private fun setInputPrecision(v: EditText?, precision: String?) {
        v?.setText("")
        var pInt = 0
        if (precision != null) {
            pInt = precision.toInt()
        }
        v?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(pInt + 3))
    }

    /**
     * The return inside run leaves applyFromPrecision itself after the first matching item; a coin
     * with no config item changes neither the balance nor the field.
     */
    private fun applyFromPrecision(item: CoinInfo?) {
        run {
            if (transactionConfig?.data != null) {
                for (item1 in transactionConfig!!.data!!) {
                    if (item1.COIN_TYPE == item?.coin_type) {
                        parseBalance(item1)
                        setInputPrecision(etAccountFrom, item1.PRECISION)
                        return
                    }
                }
            }
        }
    }

    /**
     * Loads the icon, shows the coin name, stores fromCoin and focuses the outgoing field.
     */
    private fun applyFromCoinUi(item: CoinInfo?) {
        // 兑出币种图标加载
        loadCoinIcon(ivFromCoinIcon, item?.pic_url)
        // 设置兑出币种文字
        tvFromCoinName.text = item?.coin_type
        tvFromCoinName.requestLayout()
        tvFromCoinName.invalidate()
        this.fromCoin = item

        etAccountFrom.requestFocus()
    }

    /**
     * Sizes a coin selector by the length of its coin name, then gives the paired amount field the
     * remaining width. Example: on a 360dp screen a 3-letter coin gets 120dp, leaving 360 − 30 −
     * 40 − 10 − 120 = 160dp for the field. The layout params are cast to FrameLayout.LayoutParams,
     * so both views must sit in a FrameLayout.
     */
    private fun resizeCoinLayout(
        fromlayout: RelativeLayout?,
        fromTextView: TextView?,
        fromEditText: EditText?,
        item: CoinInfo?
    ) {
        if (fromlayout == null || fromlayout.getLayoutParams() == null || item == null || fromTextView == null) {
            return
        }

        val layoutParams =
            fromlayout.getLayoutParams() as FrameLayout.LayoutParams

        val margin = AndroidUtilities.dp(5f) // 外边距大小
        layoutParams.leftMargin = margin
        layoutParams.topMargin = margin
        layoutParams.bottomMargin = margin
        layoutParams.rightMargin = 0;

        // 设置 fromLayout 宽度和高度
        val coinTypeLength = item.coin_type?.length ?: 0
        // Fewer than 4 characters give 120dp, exactly 4 give 130dp, and more give 170dp.
        layoutParams.width = when {
            coinTypeLength < 4 -> AndroidUtilities.dp(120f) // 文字小于4个, 宽度设置为120dp
            coinTypeLength == 4 -> AndroidUtilities.dp(130f) // 文字等于4个, 宽度设置为130dp
            else -> AndroidUtilities.dp(170f) // 文字大于4个, 宽度设置为170dp
        }
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        // 设置动态右边图标和间距
        val drawable = context?.resources?.getDrawable(R.drawable.icon_trade_arrow_down)
        val color = context?.resources?.getColor(R.color.color979799)
        val arrowDrawable = DrawableUtils.tintDrawable(drawable, color!!)
        if (arrowDrawable != null) {
            val padding = AndroidUtilities.dp(13f) // 内边距大小
            // The tinted arrow is applied to both coin-name views on every call, whichever
            // selector is being resized.
            tvFromCoinName.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null)
            tvFromCoinName.compoundDrawablePadding = padding
            tvToCoinName.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null)
            tvToCoinName.compoundDrawablePadding = padding
        }

        // 刷新布局
        fromlayout.requestLayout()
        fromlayout.invalidate()

        // fromEditText 动态设置宽度
        if (fromEditText != null && fromEditText.getLayoutParams() != null) {
            val coinEditTextWidth = AndroidUtilities.getScreenSize().x - AndroidUtilities.dp(15f) * 2 - AndroidUtilities.dp(20f) * 2 - AndroidUtilities.dp(5f) * 2
            val fromEditTextParams =
                fromEditText.getLayoutParams() as FrameLayout.LayoutParams
            fromEditTextParams.width = coinEditTextWidth - layoutParams.width
            fromEditTextParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Swaps the coins, then rebuilds each side in order. After the swap neither selection equals
     * the other side, so no extra collision swap happens. Both amount fields are cleared by the
     * precision setters.
     */
    private fun exchange() {
        // 兑入兑出币种互换
        val tmpCoinType = toCoin
        toCoin = fromCoin
        fromCoin = tmpCoinType
        selectToCoin(toCoin)
        selectFromCoin(fromCoin)

        updateRateDisplay() // 更新汇率
    }

    /**
     * Enabled only when the range check passes, both fields have text, the balance is positive and
     * the amount is strictly below it. Example: balance 100 and amount 100 keep the button
     * disabled.
     */
    private fun refreshEnabled() {
        // 更新是否启用确认按钮
        val ex = fromAmount
        confirmEnabled = checkAmountRange() &&
                getFromAmountText() != "" && getToAmountText() != "" && (balance > 0 && ex < balance)
    }

    /**
     * Gray background (dark or light by theme) when disabled, blue when enabled; isEnabled follows
     * the same flag, so the style and clickability always match.
     */
    private fun updateConfirmButtonStyle() {
        // 更新确认按钮样式
        val drawable: Drawable?
        if (!confirmEnabled) {
            if (Theme.isCurrentThemeDark()) {
                drawable  = context?.getResources()?.getDrawable(R.drawable.btn_confirm_gray_bg3_dark);
            } else {
                drawable  = context?.getResources()?.getDrawable(R.drawable.btn_confirm_gray_bg3);
            }
        } else {
            drawable  = context?.getResources()?.getDrawable(R.drawable.btn_confirm_blue_bg2);
        }
        btnConfirm.background = drawable
        btnConfirm.isEnabled = confirmEnabled
    }

    /**
     * setIconBitmap posts to the UI thread, so the callback thread of the bitmap load does not
     * matter.
     */
    private fun loadCoinIcon(iv: ImageView, picUrl: String?) {
        AndroidUtilities.loadBitmap(context, picUrl) { os ->
            setIconBitmap(iv, os)
        }
    }

    /**
     * A null or empty result leaves the current icon unchanged; otherwise the first element is
     * used as the bitmap.
     */
    private fun setIconBitmap(iv: ImageView, os: Array<out Any?>?) {
        if (os != null && os.isNotEmpty()) {
            AndroidUtilities.runOnUIThread { iv.setImageBitmap(os[0] as Bitmap) }
        }
    }

    /**
     * 设置兑入币种
     */
    private fun applyToCoin(item: CoinInfo?) {
        loadCoinIcon(ivToCoinIcon, item?.pic_url)
        tvToCoinName.text = item?.coin_type
        tvToCoinName.requestLayout()
        tvToCoinName.invalidate()
        this.toCoin = item

        etAccountTo.requestFocus()
    }
}

/*
 * Drives the buy-coin screen. It fetches the pay-type config for a coin, turns it into selectable
 * channel items and fixed amount options, and tracks the chosen channel and amount in data-binding
 * observable fields. Data flows from loadOrderPayType into payConfig, then loadPayTypes builds
 * payTypeMap and selectedItem, and updateSelection refreshes the adapters, the balance and the
 * amount list. From there selectItem sets rateItem, updateConfirmState enables confirming, and
 * createOrder sends the order and routes its response to a page, an external app or a QR dialog.
 * The adapters are assigned from outside and are only updated through safe calls, so a null
 * adapter silently misses updates.
 */
package org.normebex.ui.wallet.viewModel

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.BuyCoinViewBinding
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.roundToInt
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.OrderApi
import org.normebex.messenger.Utilities
import org.normebex.messenger.ToastUtils2
import org.normebex.ui.ActionBar.AlertDialog
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.BotSquare.BotSquareController
import org.normebex.ui.ChatActivity
import org.normebex.ui.DismissClickListener
import org.normebex.ui.VirtualCurrencyActivity
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.components.qrCode.QrCodeUtils
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.ptactivities.InnerBrowseActivity
import org.normebex.ui.wallet.adapter.BuyCoinAmount
import org.normebex.ui.wallet.adapter.BuyCoinAmountItem
import org.normebex.ui.wallet.adapter.BuyCoinPayIconAdapter
import org.normebex.ui.wallet.adapter.BuyCoinPayType
import org.normebex.ui.wallet.adapter.BuyCoinPayTypeMain
import org.normebex.ui.wallet.adapter.BuyCoinRateListAdapter
import org.normebex.ui.wallet.adapter.CoinTypeAdapter
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.fetchMainInfo
import org.normebex.ui.wallet.model.getBuySupportedCoins
import org.normebex.ui.wallet.model.getCurrentCurrency
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.model.setCurrentCurrency
import org.normebex.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog

/**
 * Holds screen state for one fragment and reads its currentAccount once at construction. It
 * extends the data-binding property callback, but onPropertyChanged does nothing, so registering
 * it reacts to no change.
 */
class BuyCoinViewModel2 (
    val activity: org.normebex.ui.ActionBar.BaseFragment,
    val binding: BuyCoinViewBinding
) : Observable.OnPropertyChangedCallback() {
    /**
     * Replaced by loadOrderPayType and sent as the coin in each order and in the rate labels. The
     * initial rateLabel below is built from this default value.
     */
    var coinType = "USDT-TRC20"
    private val accountId = activity.currentAccount

    /**
     * The currently chosen amount option. An amountValue of 0 means no amount is chosen, which
     * disables confirm in updateConfirmState. Both loadPayTypes and the picker reset it to that
     * state.
     */
    var rateItem: BuyCoinAmount = BuyCoinAmount()
    var titleText = ObservableField("")

    var confirmTextPrimary = ObservableField("")
    var rateVisibleText = ObservableField("")
    var rateLabel =
        ObservableField<String>(LocaleController.getString("buyCoinRateLabel", R.string.buyCoinRateLabel, coinType))

    var loadingFlag = ObservableBoolean(false)
    var channelVisibleFlag = ObservableBoolean(false)
    var balanceText = ObservableField<CharSequence>()
    var balanceAmount = ObservableField<CharSequence>()

    var hintText = ObservableField("")
    var channelVisibility = ObservableInt(View.VISIBLE)
    var rateVisibility = ObservableInt(View.GONE)
    var confirmText = ObservableField(LocaleController.getString("buyCoinConfirm", R.string.buyCoinConfirm))
    val confirmEnabled = ObservableBoolean(false)

    var forceReload = true
    var balanceVisibility = ObservableInt(View.GONE)
    var buyVisibility = ObservableInt(View.GONE)

    var hasMultiplePayTypes = ObservableBoolean(false)

    var rateItems: ArrayList<BuyCoinAmount> = arrayListOf()
    var payTypeItems: List<BuyCoinPayTypeMain> = mutableListOf()
    /**
     * Keyed by each group's paytype and rebuilt on every loadPayTypes. showPayTypePicker returns
     * early while it is empty.
     */
    var payTypeMap: MutableMap<String, BuyCoinPayTypeMain> = mutableMapOf()
    var orderNo = ""
    val walletInfo = ObservableField(WalletModel.CoinInfo())
    var orderState = OrderApi.OrderState()
    /**
     * The chosen channel item. Its paytype, subpaytype and channelid are concatenated into the key
     * kept by setCurrentCurrency, so the choice is restored on the next load.
     */
    var selectedItem: BuyCoinPayType? = null
    /**
     * Copied from rateItem.priceValue in updateConfirmState and sent with the order, so it
     * reflects the last confirm-state update.
     */
    var price: Float = 0f  //买币单价
    /**
     * Kept in a field so the save button's click handler can write the same bitmap that the dialog
     * shows.
     */
    private var qrBitmap: Bitmap? = null
    var rateItemArray: Array<WalletModel.CoinInfo.RateItem>? = null
    /**
     * Null until a fetch succeeds; every lookup on it yields nothing or an empty list while it is
     * null.
     */
    private var payConfig: OrderApi.PayTypeConfig? = null
    private var loadingDialog: LoadingDialog? = null
    var payTypeAdapter: CoinTypeAdapter? = null
    var channelAdapter: BuyCoinPayIconAdapter? = null
    var rateListAdapter: BuyCoinRateListAdapter? = null

    /**
     * Replaces any earlier loadingDialog reference without dismissing it. The dismiss callback is
     * passed through to the fragment's showDialog.
     */
    fun showLoadingDialog(cancelable: Boolean = false, onDismiss: () -> Unit = {}) {
        loadingDialog = LoadingDialog(this.activity.parentActivity).apply {
            setCancelable(cancelable)
        }
        this.activity.showDialog(loadingDialog, true, false) { onDismiss() }
    }

    /**
     * 余额文本着色并追加 EE 单位
     */
    private fun buildAmountText(remainText: String): SpannableStringBuilder {
        // Colours the whole remainder text with the balance theme colour, then appends a space and
        // the fixed unit, giving a result such as "12.5 EE".
        val foregroundColorSpan = SpannableString(remainText)
        foregroundColorSpan.setSpan(
            ForegroundColorSpan(Theme.getColor(Theme.colorKeyBalance)),
            0, foregroundColorSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return SpannableStringBuilder()
            .append(foregroundColorSpan)
            .append(" ")
            .append("EE")
    }

    /**
     * 计算法币对应的币数量    =法币数量/法币价格
     */
    private fun formatPrice(money: Float, price: Float): String {
        // A zero price returns an empty string instead of dividing. Callers then send or show an
        // empty quantity.
        if (price == 0f) {
            return ""
        }
        val df = DecimalFormat("#0.0000")
        // FLOOR never rounds the coin amount up. For example, money 100 at price 7 gives
        // 14.285714…, formatted as "14.2857".
        df.roundingMode = RoundingMode.FLOOR
        return "${df.format(money / price)}"
    }

    /**
     * 系统固定金额
     */
    private fun fixedAmounts(payType: String): ArrayList<Float> {
        // Only the first channel of the matching group supplies the fixed amounts. A group with an
        // empty data list would throw on get(0). With no config or no match, the result is an
        // empty list.
        payConfig?.support_paytype?.forEach { group ->
            if (group.paytype == payType) {
                val amounts = arrayListOf<Float>()
                group.data.get(0).fixed_list.forEach { amount ->
                    amounts.add(amount)
                }
                return amounts
            }
        }
        return arrayListOf()
    }

    /**
     * 点击后什么事情都不做
     */
    private fun ignoreDialogClick(dialog: DialogInterface?, which: Int) {

    }

    /**
     * Returns the first group whose paytype equals the argument. A null or empty argument returns
     * null without searching.
     */
    private fun findPayType(payType: String?): OrderApi.PayTypeGroup? {
        if (payType.isNullOrEmpty()) {
            return null
        }

        payConfig?.support_paytype?.forEach { group ->
            if (group.paytype == payType) {
                return group
            }
        }
        return null
    }

    fun onDialogButtonClick(dialog: DialogInterface?, which: Int) {
    }

    /**
     * 二维码展示对话框
     */
    private fun showQrCodeDialog(url: String) {
        // This local shadows the fragment field, so the later this.activity calls are needed to
        // reach the fragment.
        val activity = activity.parentActivity
        val loadingDialog = LoadingDialog(activity)

        val qrCode = ImageView(activity).apply {
            adjustViewBounds = true
        }

        val btnSave = TextView(activity).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(7f), AndroidUtilities.dp(16f), AndroidUtilities.dp(7f))
            setTextColor(Color.WHITE)
            background = Theme.createRoundRectDrawable(AndroidUtilities.dp(16f), Theme.getColor("key_global_theme_color"))
            gravity = Gravity.CENTER
            text = LocaleController.getString("SaveImage", R.string.SaveImage)
        }

        val saveLayout = FrameLayout(activity).apply {
            val linearLayout = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(activity).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                    setTextColor(Theme.getColor("key_global_general_text_color"))
                    gravity = Gravity.CENTER
                    // The title is the selected channel's paytype, or empty when nothing is
                    // selected.
                    text = selectedItem?.payType
                }, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,32f, 0f,32f, 0f))

                qrCode.let {
                    addView(it, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL, 64f, 36f, 64f, 0f))
                }
                btnSave.let { addView(it, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL, 0f, 32f, 0f, 16f))}
            }
            addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        btnSave.setOnClickListener {
            btnSave.visibility = View.INVISIBLE
            this.activity.showDialog(loadingDialog)

            // The order is: hide the button and show loading, write the code's image to the
            // pictures folder on the stage queue and tell the gallery of it, then after 500 ms on
            // the UI thread hide loading and restore the button.
            Utilities.stageQueue.postRunnable {
                val file = AndroidUtilities.generatePicturePath()
                file.outputStream().use { qrBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                AndroidUtilities.addMediaToGallery(file.absolutePath)
                AndroidUtilities.runOnUIThread({
                    loadingDialog.dismiss()
                    btnSave.visibility = View.VISIBLE
                }, 500)
            }
        }

        // The bitmap is generated at 400 after the layout is built but before showing, so the
        // image view already has content when the dialog appears.
        val alertDialog = AlertDialog.Builder(this.activity.parentActivity).setView(saveLayout).create()
        qrBitmap = QrCodeUtils.generateQrCode(url, 400)
        qrCode.setImageBitmap(qrBitmap)
        alertDialog.show()
    }

    private fun createPayItem(data: OrderApi.PayChannel, selected: Boolean): BuyCoinPayType {
        // Missing symbol and description fall back to a placeholder and to an empty string. The
        // rate amount shown is how many coins 100 units of money buy at the channel's price.
        val symbol = data.symbol?:"symbol"
        val paytypeDes = data.paytype_des?:""
        return BuyCoinPayType(
            iconUrl = themedUrl(data.icon_url),
            iconUrlDay = themedUrl(data.icon_url, "day"), iconUrlNight = themedUrl(
                data.icon_url,
                "night"
            ),
            itemBgColor = data.bg,
            name = data.name,
            alias = data.alias,
            payType = data.paytype,
            subPayType = data.subpaytype,
            channelId = data.channelid,
            selected = selected,
            price = data.price.toFloat(),
            rateAmount = formatPrice(100f, data.price.toFloat()),
            symbol = symbol,
            symMark = data.symMark,
            desc = paytypeDes,
            fixedList = data.fixed_list,
        )
    }

    /**
     * Builds the header item for a whole group. It has no channel, price or amounts and is never
     * marked selected.
     */
    private fun createPayTypeItem(data: OrderApi.PayTypeGroup): BuyCoinPayType {
        return BuyCoinPayType(
            iconUrl = themedUrl(data.url),
            iconUrlDay = themedUrl(data.url, "day"), iconUrlNight = themedUrl(
                data.url,
                "night"
            ),
            itemBgColor = data.bg,
            name = data.name,
            alias = "",
            payType = data.paytype,
            subPayType = "",
            channelId = 0,
            selected = false,
            price = 0f,
            rateAmount = "",
            symbol = "",
            symMark = "",
            desc = "",
            fixedList = arrayListOf(),
        )
    }

    /**
     * A saved-currency key, once present, decides which single channel is marked selected. With no
     * saved key, the first channel seen stores its key, and it is selected only if it is in group
     * 0. Later channels are then compared against that stored key. For groups A [a1, a2] and B
     * [b1], only a1 is selected.
     */
    private fun loadPayTypes() {
        payTypeMap.clear()
        payConfig?.let { cfg ->
            cfg.support_paytype?.let { payTypes ->
                hasMultiplePayTypes.set(payTypes.size > 1)
                payTypes.forEachIndexed { index, group ->
                    val groupItem = createPayTypeItem(group)
                    val dataList = arrayListOf<BuyCoinPayType>()

                    group.data.forEach { channel ->
                        val selected = if (getCurrentCurrency().isEmpty()) {
                            setCurrentCurrency(channel.paytype + channel.subpaytype + channel.channelid)
                            index == 0
                        } else {
                            getCurrentCurrency() == channel.paytype + channel.subpaytype + channel.channelid
                        }

                        val item = createPayItem(channel, selected)
                        // If several channels match the key, the last match wins.
                        if (selected) selectedItem = item
                        dataList.add(item)
                    }

                    payTypeMap[group.paytype] = BuyCoinPayTypeMain(groupItem, dataList)
                }
            }
        }
        // A fresh amount has value 0, so confirm stays disabled until the user picks an amount
        // again.
        rateItem = BuyCoinAmount()
        updateSelection()
    }

    private fun reloadPayTypes() {
        loadPayTypes()
    }

    private fun handleOrderError(error: OrderApi.ApiError) {
        // Only the two listed codes get special handling. Code 104019 swaps the channel row for
        // the rate row. Every other code just shows the error message as a toast.
        when (error.e) {
            104019 -> {
                rateVisibility.set(View.VISIBLE)
                channelVisibility.set(View.GONE)
            }
            104021 -> {
                // The balance dialog appears only for the eepay channel. Its positive button calls
                // openEntrance, and its message is prefixed with the paytype of the group matching
                // the selected paytype.
                if (selectedItem?.payType=="eepay") {
                    activity.showAlertDialog(
                        "${findPayType(selectedItem?.payType)?.paytype}${LocaleController.getString("BalanceNotEnough", R.string.BalanceNotEnough)}",
                        LocaleController.getString("BuyEECoins", R.string.BuyEECoins),
                        { dialog, which -> reloadPayTypesOnDialog(dialog, which) },
                        LocaleController.getString("", R.string.Cancel), null
                    )
                } else {
                    AndroidUtilities.showErrorToast(error.message)
                }
            }
            else -> {
                AndroidUtilities.showErrorToast(error.message)
            }
        }
    }

    private fun reloadPayTypesOnDialog(dialog: DialogInterface, which: Int) {
        openEntrance()
    }

    fun showUnpaidOrderDialog() {
        val builder = AlertDialog.Builder(activity.parentActivity).apply {
            setMessage(LocaleController.getString("HasUnpaidOrder", R.string.HasUnpaidOrder))
            setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
            // Confirming opens the order page, which happens only when the wallet info has a
            // non-empty order URL.
            setPositiveButton(LocaleController.getString("goToCheck", R.string.goToCheck)) { _, _ ->
                openOrderUrl()
            }
        }
        activity.showDialog(builder.create())
    }

    /**
     * 属性变化回调，不做处理
     */
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
    }

    private fun refreshRateItems() {
        // Without a selected channel the list and the label are left as they are. Otherwise the
        // list is rebuilt from that channel's fixed amounts.
        val item = selectedItem ?: return
        rateItems.clear()
        addRateItems(item.subPayType, item.fixedList, item.symbol, item.symMark, item.price)
        // The adapter gets a copy sorted by ascending amount, while rateItems keeps insertion
        // order. For example, [200, 50, 100] is shown as 50, 100, 200.
        val rateItemsTmp = rateItems.sortedWith { item1, item2 -> item1.amountValue.compareTo( item2.amountValue )}
        payTypeAdapter?.updateItems(rateItemsTmp)

        rateLabel.set(LocaleController.getString("buyCoinRateLabel", R.string.buyCoinRateLabel, coinType))
    }

    private fun updateSelection() {
        val item = selectedItem ?: return
        // Persists the selection key so the next loadPayTypes marks the same channel as selected.
        setCurrentCurrency(item.payType + item.subPayType + item.channelId)
        channelAdapter?.updateIcons(mutableListOf(item))
        rateListAdapter?.updateTypes(listOf(item))
        rateVisibleText.set(item.alias)
        // An eepay channel shows the balance area and sets loadingFlag to the same value. No other
        // paytype changes balanceText or hintText here.
        channelVisibleFlag.set(item.payType == "eepay")
        loadingFlag.set(channelVisibleFlag.get())
        if (channelVisibleFlag.get()) {
            // The group is looked up by the selected item's subPayType, not its paytype. Its first
            // channel's balance is shown, or an empty amount when that balance is null.
            val group = findPayType(item.subPayType)
            balanceText.set(LocaleController.getString("EEWalletBalance", R.string.EEWalletBalance))
            group?.data?.takeIf { it.isNotEmpty() }?.let { data ->
                val builder = buildAmountText(data[0].balance ?: "")
                balanceAmount.set(builder)
            }
            hintText.set(LocaleController.getString("BuyEECoins", R.string.BuyEECoins))
        }
        // The amount list must be refreshed before the confirm state is recomputed. rateItem may
        // already have been reset to 0 by the caller.
        refreshRateItems()
        updateConfirmState()

    }

    /**
     * Amounts are merged by exact float equality. A repeated amount only appends subPayType to the
     * existing item, which keeps its first symbol, mark and price. For example, [100, 200, 100]
     * yields two items, and 100 lists subPayType twice.
     */
    private fun addRateItems(subPayType: String, list: ArrayList<Float>, symbolText: String, symMark: String, priceValue: Float) {
        list.forEach { value ->
            var added = false
            for (item in rateItems) {
                // The lookup scans all existing items for each value, so the merge costs the
                // product of the two list sizes.
                if (item.amountValue == value) {
                    item.supportPayTypeList.add(subPayType)
                    added = true
                    break
                }
            }
            if (!added) {
                rateItems.add(BuyCoinAmount(amountValue = value, supportPayTypeList = arrayListOf(subPayType), symbolText = symbolText, symMark = symMark, priceValue = priceValue))
            }
        }
    }

    /**
     * Replaces every "{theme}" placeholder in the URL. A non-empty forceTheme wins; otherwise the
     * current theme picks night or day. For example, "x/{theme}.png" becomes "x/night.png" in a
     * dark theme.
     */
    private fun themedUrl(url: String, forceTheme: String = ""): String {
        return if (forceTheme.isNotEmpty()) {
            url.replace("{theme}", forceTheme)
        } else {
            url.replace("{theme}", if (Theme.isDarkTheme()) "night" else "day")
        }
    }

    /**
     * The JvmName keeps this method's JVM name off getConfirmText. The template receives the
     * chosen amount, formatted by formatNumber, and the amount's symbol.
     */
    @JvmName("formatConfirmText")
    fun getConfirmText(): String {
        val src = LocaleController.getString("buyCoinConfirmWithAmount", R.string.buyCoinConfirmWithAmount)
        return String.format(src, formatNumber(rateItem.amountValue), rateItem.symbolText)
    }
    fun formatNumber(amount: Float): String {
        // Whole values drop the decimal part and other values use Float.toString, so 100.0 gives
        // "100" and 12.5 gives "12.5".
        return if (amount.compareTo(amount.roundToInt().toFloat()) == 0) {
            amount.roundToInt().toString()
        } else {
            amount.toString()
        }
    }
     fun openOrderUrl() {
        // An empty order URL makes this a no-op. The URL passes through checkThemeParam before it
        // opens in VirtualCurrencyActivity.
        if (getWalletInfo().buycoins_order_url.length > 0 ){
            val bundle = Bundle().apply {
                putString("url", MomentManager.checkThemeParam(getWalletInfo().buycoins_order_url))
            }
            val activity = VirtualCurrencyActivity(bundle)
            this.activity.presentFragment(activity)
        }
    }

    fun loadOrderPayType(accountId: Int, defaultCoinType: String) {
        // coinType is set before the fetch, so the order and labels use the new coin even if the
        // fetch fails.
        coinType = defaultCoinType
        if (getBuySupportedCoins().isEmpty()) {
            // Starts a main-info fetch when no supported coins are cached. Every callback is a
            // no-op, and the pay-type fetch below does not wait for it.
            fetchMainInfo(accountId, {}, {}, {}, {})
        }

        OrderApi.getInstance(accountId).fetchOrderPayType(coinType) { rpcError, apiError, payTypeResponse ->
            rpcError?.let {
                AndroidUtilities.showErrorToast(it.text)
                return@fetchOrderPayType
            }
            apiError?.let {
                handleOrderError(it)
                return@fetchOrderPayType
            }
            // A null result clears payConfig, so loadPayTypes builds an empty map and the picker
            // will not open.
            payConfig = payTypeResponse?.result
            loadPayTypes()
        }
    }

    fun updateConfirmState() {
        val amount = rateItem.amountValue
        price = rateItem.priceValue
        // For a chosen amount, the label shows the coin quantity that the amount buys at the
        // current price. For example, 100 at price 7 shows "14.2857" with coinType.
        if (amount != 0f) {
            confirmText.set(getConfirmText())
            confirmEnabled.set(true)

            val src = LocaleController.getString("buyCoinRateLabelWithAmount", R.string.buyCoinRateLabelWithAmount)
            val format = String.format(src, formatPrice(amount, price), coinType)
            rateLabel.set(format)
        } else {
            confirmText.set(LocaleController.getString("buyCoinConfirm", R.string.buyCoinConfirm))
            confirmEnabled.set(false)
        }
    }
    /**
     * Marks the item in the adapter, then takes its amount object as rateItem. That object is one
     * of the entries built by addRateItems.
     */
    fun selectItem(itemVm: BuyCoinAmountItem) {
        forceReload = true
        payTypeAdapter?.selectItem(itemVm)
        rateItem = itemVm.amount
        updateConfirmState()
    }

    fun openEntrance() {
        val item = selectedItem ?: return
        // Errors are ignored. Only a non-empty entrance URL opens the in-app browser.
        OrderApi.getInstance(accountId).fetchEntrance(item.payType) { _, _, walletUrl ->
            walletUrl?.entranceurl?.takeIf { it.isNotEmpty() }?.let {
                val bundle = bundleOf("url" to it)
                activity.presentFragment(InnerBrowseActivity(bundle))
            }
        }
    }

    fun submitOrder() {
        createOrder()
    }

    private fun createOrder() {
        // No request is sent when the network is unavailable. With no selected channel, nothing
        // happens and no message is shown.
        if (!AndroidUtilities.isNetworkAvailable(activity.parentActivity)) {
            AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure))
            return
        }

        selectedItem?.let { item ->
            val order = OrderApi.CreateOrderRequest(
                paytype = item.payType,
                subpaytype = item.subPayType,
                channelid = item.channelId,
                money = rateItem.amountValue,
                received = formatPrice(rateItem.amountValue, price),
                price = price,
                coin = coinType,
                symbol = rateItem.symbolText
        )

            OrderApi.getInstance(accountId).createOrder(order) { rpcError, apiError, orderResponse ->
                rpcError?.let {
                    AndroidUtilities.showErrorToast(it.text)
                    return@createOrder
                }
                apiError?.let {
                    handleOrderError(it)
                    return@createOrder
                }

                val response = orderResponse?.result
                if (response != null) {
                    orderNo = response.orderno

                    // For the eepay channel, a successful order triggers a pay-type reload so that
                    // the shown balance is fetched again.
                    if (channelVisibleFlag.get()) {
                        loadOrderPayType(accountId, coinType)
                    }

                    // A null or empty URL leaves the order stored without opening anything. The
                    // paychannel check comes first and takes precedence over the type checks. Any
                    // type other than h5, wake or qr does nothing.
                    response.url?.takeIf { it.isNotEmpty() }?.let { url ->
                        when {
                            response.paychannel == "365pay" -> {
                                val bundle = Bundle().apply {
                                    putString("url", MomentManager.checkThemeParam(url))
                                }
                                activity.presentFragment(VirtualCurrencyActivity(bundle))
                            }
                            response.type == "h5" -> {
                                val bundle = Bundle().apply {
                                    putString("url", MomentManager.checkThemeParam(url))
                                    putBoolean("fromBuyCoin", true)
                                    putBoolean("thirdParty", true)
                                    putBoolean("swipeBackEnabled", false)
                                }
                                activity.presentFragment(VirtualCurrencyActivity(bundle))
                            }
                            response.type == "wake" -> {
                                // "wake" hands the URL to whichever app handles the view intent.
                                // Any failure, including no app to handle it, shows the
                                // not-installed toast instead.
                                try {
                                    val uri = Uri.parse(url)
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    activity.parentActivity.startActivity(intent)
                                } catch (e1: Exception) {
                                    ToastUtils2.showToast(
                                        "NoInstall",
                                        R.string.NoInstall,
                                        activity.parentActivity,
                                        1
                                    )
                                }
                            }
                            response.type == "qr" -> {
                                showQrCodeDialog(url)
                            }
                        }
                    }
                } else {
                    // A response without a result body is reported as an order-number error.
                    AndroidUtilities.showErrorToast("order no err")
                }
            }
        }
    }

    fun showPayTypePicker() {
        if (payTypeMap.isEmpty()) {
            return
        }

        val dialog =
            BuyCoinPayTypeSelectBottomDialog(activity.parentActivity, R.style.BottomDialogStyle, payTypeMap)
        dialog.singleSelect = true
        dialog.setDialogTitle(LocaleController.getString("buyCoinPayType", R.string.buyCoinPayType))
        dialog.listener = (object : BuyCoinPayTypeSelectBottomDialog.PayTypeSelectListener {
            override fun onPayTypesSelected(types: List<BuyCoinPayType>) {
                // The old item is deselected before the dialog's choice is read. If the dialog
                // returns no selected type, selectedItem becomes null and updateSelection returns
                // early. In that case the zeroed amount is left in rateItem and confirm is not
                // recomputed.
                selectedItem?.selected = false
                selectedItem = types.firstOrNull() { it.selected }
                // Zeroing the current amount means the next updateConfirmState disables confirm
                // until a new amount is chosen.
                rateItem.amountValue = 0f
                updateSelection()
            }
        })

        dialog.show()
    }

    fun getRechargeHelp(): String? {
         return payConfig?.recharge_help
    }

    fun openOnlineService() {
        showLoadingDialog()
        // The group id string from the wallet info is parsed with toInt. The loading dialog is
        // dismissed only inside the success callback, just before opening the chat with the
        // returned user.
        BotSquareController.getInstance(activity.currentAccount,accountId).getBotInfo(getWalletInfo().online_service_info.group_id.toInt()){
            val bundle = Bundle().apply {
                putInt("user_id", it.user.id)
                putBoolean("fromWallet",true)
                putLong("share_contact_dialog_id", it.user.id.toLong())
            }
            dismissLoadingDialog()
            activity.presentFragment(ChatActivity(bundle))
        }
    }

    /**
     * Returns whether the dialog was showing before dismissal, and clears the field so a second
     * call returns false.
     */
    fun dismissLoadingDialog():Boolean{
        if (loadingDialog != null) {
            val showing = loadingDialog?.isShowing == true
            loadingDialog?.dismiss()
            loadingDialog = null
            return showing
        }
        return false
    }

    /**
     * The positive button opens the order page, and the cancel button only dismisses.
     */
    fun showBuyResultDialog() {
        activity.showAlertDialog(
            LocaleController.getString("buyCoinConfirmResult", R.string.buyCoinConfirmResult),
            LocaleController.getString("BuyCoinViewOrder", R.string.BuyCoinViewOrder),
            { _, _ -> openOrderUrl() },
            LocaleController.getString("cancel", R.string.cancel),
            DismissClickListener()
        )
    }

    fun queryOrder() {
        // Uses the last orderNo from createOrder, which is empty before any order. A successful
        // query result is ignored, and only errors are reported.
        OrderApi.getInstance(accountId).queryOrder(OrderApi.QueryOrderRequest(orderNo)) { rpcError, apiError, _ ->
            rpcError?.let {
                AndroidUtilities.showErrorToast(it.text)
                return@queryOrder
            }
            apiError?.let { handleOrderError(it) }
        }
    }
}

/*
 * Backs a coin-purchase screen: it holds observable fields that the layout binds to, reacts to
 * edits of the amount and payer name, and drives placing an order. bindCoinList sets up the first
 * selected coin, its pay methods, chain limits and display texts. Taps in CoinTypeAdapter go to
 * onCoinSelected, which repeats that setup for the tapped coin and clears the chosen pay method.
 * Submitting runs in this order: verifyAndSubmit asks for a pay method until payNumber is nonzero,
 * checks the network, queries for an unpaid order, validates the inputs, then submitOrder places
 * the order and opens WalletFragment with the returned order number. payNumber, payChannel and
 * orderResult are mutable state that these steps share.
 */
package org.normebex.ui.wallet.viewModel

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.RecyclerView
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.ActivityWalletBinding
import io.dalberia.app.databinding.CoinItemBinding
import java.math.BigDecimal
import java.nio.charset.Charset
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.OrderApi
import org.normebex.messenger.config.AppConfig
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.VirtualCurrencyActivity
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.myviews.CheckableManager
import org.normebex.ui.wallet.WalletActivity
import org.normebex.ui.wallet.WalletFragment
import org.normebex.ui.wallet.model.BuyCoinParams
import org.normebex.ui.wallet.model.CoinData
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.model.parseBigDecimalSafe
import org.normebex.ui.wallet.model.toTwoDecimals
import org.normebex.ui.wallet.view.CurrencySelectBottomDialog

/**
 * Registers itself as the change callback for its own observable fields, so onPropertyChanged is
 * the single entry point for reacting to input.
 */
class BuyCoinViewModel(val activity: WalletActivity, val binding: ActivityWalletBinding) :
  Observable.OnPropertyChangedCallback() {

  //支付数据
  var payMethods: Array<WalletModel.CoinInfo.PayMethod>? = null
  var coinChains: ArrayList<WalletModel.CoinInfo.ChainLimit>? = null
  /**
   * Zero means no pay method is chosen, and ensurePayWaySelected then opens the picker instead of
   * submitting. It is set from the picked method's number and reset to zero after order errors and
   * after the payment page opens.
   */
  var payNumber: Int = 0
  /**
   * Key passed to rateFor when building both the unit price text and the estimated payment.
   */
  var currency = "CNY"
  /**
   * Captured once at construction and used both to place the order and to cancel it from the
   * progress dialog.
   */
  private val accountId = activity.currentAccount

  //购买数量
  private val selectionStyler = CheckableManager()
  /**
   * Filled by updateBuyAmountHint from the selected coin's min and max, and emptied when those
   * bounds are unusable.
   */
  var buyAmountHint = ObservableField("")
  val buyAmount = ObservableField("")
  /**
   * Holds "MIN - MAX" from the coin's findLimit result, or is empty when there is no limit.
   */
  var limitText = ObservableField("")

  var titleText = ObservableField(
    LocaleController.getString(
      "PurchaseAmount",
      R.string.PurchaseAmount
    )
  )

  //支付信息
  var payChannel = ""
  var payNotice = ""
  /**
   * Starts from the name saved for this account; saveBuyerName stores the trimmed value only after
   * an order succeeds.
   */
  val payerNameInput = ObservableField(AppConfig.getBuyerName(activity.account.id))
  val selectedCoin = ObservableField(WalletModel.CoinInfo())
  /**
   * Maximum number of fraction digits that amountFilters lets into the amount field; zero or less
   * turns the fraction cap off.
   */
  var decimalLimit = 2
  val coinAdapter = CoinTypeAdapter()
  val submitEnabled = ObservableBoolean(false)
  val unitPriceText = ObservableField("")
  val estimatedPaymentText = ObservableField(LocaleController.getString("PlaceOrder", R.string.PlaceOrder))
  /**
   * Ids of placeOrder requests still in flight; an id is removed when the user cancels the
   * progress dialog.
   */
  val pendingTokens = ArrayList<Int>()
  var orderResult = OrderApi.OrderInfo()
  /**
   * True only for the "bizhuan" channel; it gates the payer-name check, the label and the red star
   * in the hint.
   */
  var payerNameRequired = ObservableBoolean(true)
  val bankAccountLabel =
    ObservableField(LocaleController.getString("YourBankAccoountName", R.string.YourBankAccoountName))
  val payerNameHint = ObservableField(SpannableStringBuilder())
  val loadingFlag = ObservableField(false)

  //监听属性变化
  init {
    // onPropertyChanged has branches only for buyAmount and payerNameInput, so changes to
    // submitEnabled reach it without effect.
    buyAmount.addOnPropertyChangedCallback(this)
    submitEnabled.addOnPropertyChangedCallback(this)
    payerNameInput.addOnPropertyChangedCallback(this)

  }

  /**
   * Builds the text around the replaced range (oldS before it, oldE after it), picks a pattern
   * depending on whether a dot already exists, then caps the fraction digits.
   */
  val amountFilters = arrayOf<InputFilter>(object : InputFilter {
    var decimalRegex = Regex("(0\\.\\d*|[1-9]\\d*\\.?\\d*|0)")
    val digitsRegex = Regex("\\d*")

    override fun filter(
      source: CharSequence?,
      start: Int,
      end: Int,
      dest: Spanned?,
      dstart: Int,
      dend: Int
    ): CharSequence {
      var filtered = source ?: ""
      // Deletions (blank source) and any edit while the field is exactly "0" pass through
      // unchanged, skipping both the pattern and the fraction checks.
      if (source == null || source.isBlank() || dest?.toString() == "0") {
        return if (source == null) "" else filtered
      }
      val oldS = dest?.subSequence(0, dstart) ?: ""
      val oldE = dest?.subSequence(dend, dest.length) ?: ""
      val newText: CharSequence = dest?.replaceRange(dstart, dend, source) ?: ""

      if (!AndroidUtilities.isEmpty(newText)) {
        // With a dot already on either side, only digits may be inserted. After existing text, one
        // dot is allowed. At the very start, decimalRegex rejects leading zeros, so pasting "007"
        // at the start keeps only "0".
        if (oldS.contains('.') || oldE.contains('.')) {
          filtered = digitsRegex.find(source, 0)?.value ?: ""
        } else if (oldS.isNotEmpty()) {
          filtered = Regex("\\d*\\.?\\d*").find(source, 0)?.value ?: ""
        } else {
          filtered = decimalRegex.find(source, 0)?.value ?: ""
        }
      }

      if (decimalLimit <= 0) {
        return filtered
      }
      // The inserted text has its own dot. If the digits already after the cursor fill
      // decimalLimit, the dot and everything after it are dropped; otherwise the insert is cut so
      // the fraction, counted with its dot, plus oldE stays within decimalLimit.
      if (filtered.contains(".")) {
        val pos = filtered.indexOf(".")
        val fraction = filtered.subSequence(pos, filtered.length)

        val btLen = oldE.length

        if (btLen >= decimalLimit) {
          return filtered.removeRange(pos, filtered.length)
        }

        if (btLen + fraction.length > decimalLimit) {
          filtered = filtered.subSequence(0, decimalLimit - btLen + pos)
        }
        return filtered
      }
      // The dot is already before the cursor, so dotLimit is the number of fraction digits still
      // free. Example with limit 2: dest "1.2" and typing "34" at the end gives oldS "1.2" and
      // oldE "", so dotLimit = 2 - (0 + 1) = 1, only "3" is kept, and the field becomes "1.23". A
      // negative dotLimit rejects the whole insert.
      if (oldS.contains(".")) {
        val pos = oldS.indexOf(".")
        val dotLimit = decimalLimit - (oldE.length + (oldS.length - pos - 1))
        if (dotLimit >= 0) {
          if (dotLimit < filtered.length) {
            filtered = filtered.subSequence(0, dotLimit)
          }
        } else {
          filtered = ""
        }
      }
      return filtered
    }
  })

  val payerNameVisibility: Int
    get() = if (payerNameInput.get().toString() == "") {
      View.GONE
    } else {
      View.VISIBLE
    }

  /**
   * needAnimate scrolls straight to the position. Otherwise positions above 5 scroll two items
   * further, so position 7 scrolls to 9 and the items after the tapped one come into view.
   * Exceptions from the list view are swallowed.
   */
  private fun scrollToCoin(position: Int, needAnimate: Boolean) {
    try {
      if (needAnimate) {
        binding.coinListView.scrollToPosition(position)
      } else {
        if (position <= 5) {
          binding.coinListView.scrollToPosition(position)
        } else {
          val targetIndex = if (position + 1 >= 5) position + 2 else position - 2
          binding.coinListView.scrollToPosition(targetIndex)
        }
      }
    } catch (e: Exception) {
    }
  }

  /**
   * Trims only numbers that contain a dot: "5.0" becomes "5", "2.50" becomes "2.5", and "100" is
   * left intact.
   */
  private fun trimTrailingZeros(value: String): String {
    return if (!value.contains('.')) value else value.trimEnd('0').trimEnd('.')
  }

  /**
   * Does nothing when buycoins_order_url is empty. The unpaid-order dialog's positive button calls
   * this.
   */
  fun openOrderPage() {
    if (getWalletInfo().buycoins_order_url.length > 0) {
      var args = Bundle()
      args.putString("url", MomentManager.checkThemeParam(getWalletInfo().buycoins_order_url))
      activity.presentFragment(VirtualCurrencyActivity(args))
    }
  }

  /**
   * The hint is cleared when max is 0 or below min. min 10.0 and max 500.0 are shown as "10" and
   * "500".
   */
  private fun updateBuyAmountHint() {
    selectedCoin.get()?.let {
      val max = it.maxAmount();
      val min = it.minAmount();
      if (max < min || max == 0f) {
        buyAmountHint.set("")
        return
      }
      val text = LocaleController.getString("BuyAmountPrompt", R.string.BuyAmountPrompt)
      buyAmountHint.set(String.format(text, trimTrailingZeros(min.toString()), trimTrailingZeros(max.toString())))
    }
  }

  fun openRecordPage() {
    AndroidUtilities.hideKeyboard(activity.fragmentView)
  }

  /**
   * The chosen coin must have a payConfig, or the !! accesses throw. An empty list falls back to a
   * blank CoinInfo.
   */
  fun bindCoinList(coins: List<WalletModel.CoinInfo>, defaultCoinType: String) {
    val defaultCoin = findCoinType(defaultCoinType, coins)
    this.payMethods = defaultCoin.payConfig!!.PAY_LIST
    this.coinChains = defaultCoin.chainLimits
    this.payChannel = defaultCoin.payConfig!!.PAY_SUPPORT
    // Must follow the payChannel assignment, because isBizhuanChannel reads payChannel.
    this.payerNameRequired.set(isBizhuanChannel())

    selectedCoin.set(defaultCoin)
    unitPriceText.set(buildUnitPriceText())
    coinAdapter.setCoins(coins)
    // The coin list is hidden when there is no choice to make, meaning zero or one coin.
    binding.coinListView.visibility = if (coins.size <= 1) View.GONE else View.VISIBLE
    var limit = defaultCoin.findLimit()
    if (limit != null) {
      limitText.set(String.format("%s - %s", limit.MIN, limit.MAX))
    } else {
      limitText.set("")
    }

    scrollToDefaultCoin(coins, defaultCoinType);
    updateBuyAmountHint()
    updatePayerNameLabel()
    updatePayerNameHint()
  }

  /**
   * The estimate is amount × rate in BigDecimal, so "2.5" at rate "7.20" shows 18.000, because the
   * result's scale is the sum of both scales. A missing or zero rate shows "--".
   */
  override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
    if (sender == buyAmount) {
      val amountText = buyAmount.get();
      if (amountText == null || amountText.length == 0) {
        estimatedPaymentText.set(LocaleController.getString("PlaceOrder", R.string.PlaceOrder))
      } else {
        val amount = BigDecimal(amountText);
        val rate = selectedCoin.get()?.rateFor(currency)
        if (rate.isNullOrEmpty()) {
          estimatedPaymentText.set(LocaleController.formatString("EstimatedPayment", R.string.EstimatedPayment, "--"))
        } else {
          val rateValue = parseBigDecimalSafe(rate);
          if (rateValue.compareTo(BigDecimal.ZERO) == 0) {
            estimatedPaymentText.set(LocaleController.formatString("EstimatedPayment", R.string.EstimatedPayment, "--"))
          } else {
            estimatedPaymentText.set(
              LocaleController.formatString(
                "EstimatedPayment",
                R.string.EstimatedPayment,
                amount.multiply(rateValue).toString()
              )
            )
          }
        }
      }
      // The submit state is recomputed on every amount change, even when the estimate cannot be
      // computed.
      updateSubmitState()
      return
    }
    if (sender == payerNameInput) {
      updateSubmitState()
    }
  }

  /**
   * The error view appears only for a non-empty amount that is out of range. Submitting needs both
   * an amount in range and a valid payer name.
   */
  private fun updateSubmitState() {
    var amountInRange = isAmountInRange()
    var amountEmpty = binding.amountInputView.text.toString() == ""
    binding.amountErrorView.visibility = if (amountInRange == false && amountEmpty == false) View.VISIBLE else View.GONE
    submitEnabled.set(amountInRange && isPayerNameValid())
  }

  /**
   * Picks the coin with a matching coinType, then the first coin, then a new empty CoinInfo when
   * the list is empty.
   */
  private fun findCoinType(defaultCoinType: String?, coins: List<WalletModel.CoinInfo>): WalletModel.CoinInfo {
    var coinInfo: WalletModel.CoinInfo? = null;
    if (!defaultCoinType.isNullOrEmpty()) {
      for (coin in coins) {
        if (coin.coinType == defaultCoinType) {
          coinInfo = coin
          break
        }
      }
    }
    if (coinInfo == null) {
      if (coins.isNotEmpty()) {
        coinInfo = coins[0]
      }
    }
    return coinInfo ?: WalletModel.CoinInfo()
  }

  /**
   * Falls back to index 0 when no coin matches, so the list then scrolls to the top.
   */
  private fun scrollToDefaultCoin(
    list: List<WalletModel.CoinInfo>,
    coinType: String
  ) {
    var index = 0;
    for ((i, coinInfo) in list.withIndex()) {
      if (coinInfo.coinType == coinType) {
        index = i;
        break;
      }
    }
    scrollToCoin(index, true)
  }

  /**
   * Switching coins clears payNumber, payChannel and payNotice, so a pay method must be picked
   * again for the new coin. Without a payConfig, the coin has no methods or chains.
   */
  private fun onCoinSelected(
    coinItemBinding: CoinItemBinding,
    position: Int
  ) {
    val amountEdit = binding.amountInputView;
    AndroidUtilities.hideKeyboard(amountEdit)
    // coinItemBinding.coin is the coin this row was last bound to, so it is the tapped coin.
    selectedCoin.set(coinItemBinding.coin)
    unitPriceText.set(buildUnitPriceText())
    var limit = selectedCoin.get()?.findLimit()
    if (limit != null) {
      limitText.set(String.format("%s - %s", limit.MIN, limit.MAX))
    } else {
      limitText.set("")
    }
    payNumber = 0
    payChannel = ""
    payNotice = ""
    var payConfig = selectedCoin.get()?.payConfig;
    if (payConfig != null) {
      payMethods = payConfig.PAY_LIST;
      payChannel = payConfig.PAY_SUPPORT;
      coinChains = selectedCoin.get()?.chainLimits
    } else {
      payMethods = null
      coinChains = null
    }
    scrollToCoin(position, false)
    // The label update must come before updateSubmitState, because isPayerNameValid reads
    // payerNameRequired, which updatePayerNameLabel sets.
    updatePayerNameLabel()
    updatePayerNameHint()
    updateSubmitState()
    updateBuyAmountHint()
  }

  private fun isBizhuanChannel(): Boolean {
    return payChannel == "bizhuan"
  }

  /**
   * Each step gates the next. Without a pay method the picker opens, and picking one re-enters
   * here when submit is enabled. The unpaid-order check runs last and hands its answer to
   * onBuyConfirmResult.
   */
  fun verifyAndSubmit() {
    if (!ensurePayWaySelected()) {
      return
    }
    if (!AndroidUtilities.isNetworkAvailable(activity.parentActivity)) {
      AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure))
      return
    }
    fetchUnpaidOrder { onBuyConfirmResult(it) }
  }

  fun resetPayNumber() {
    payNumber = 0
  }

  /**
   * Enables and focuses the payer-name field and places the cursor after its last character.
   */
  fun focusAmountInput() {
    binding.payerNameInputView.isEnabled = true
    binding.payerNameInputView.requestFocus()
    var length = binding.payerNameInputView.text?.length ?: 0
    binding.payerNameInputView.setSelection(length)
  }

  /**
   * Passes the channel and the order number from orderResult to WalletFragment. The page opens on
   * the UI thread, and payNumber is cleared so the next purchase asks for a pay method again.
   */
  private fun openPaymentFragment() {
    val args = Bundle()
    val data = BuyCoinParams()
    data.payChannel = payChannel
    data.orderNo = orderResult.orderNo
    data.isOtc = true
    args.putSerializable("buyInfo", data)
    val paymentFragment = WalletFragment()
    paymentFragment.arguments = args
    AndroidUtilities.runOnUIThread { openFragment(paymentFragment) }
    payNumber = 0
  }

  private fun openFragment(fragment: WalletFragment) {
    activity.presentFragment(fragment)
  }

  /**
   * args[0] must be a Boolean. An unpaid order shows the dialog instead of ordering. Otherwise an
   * empty amount or an invalid name shows a toast and focuses that field, and a null amount does
   * nothing.
   */
  private fun onBuyConfirmResult(args: Array<out Any?>?) {
    if (args != null && args.size > 0) {
      val hasUnpaidOrder = args[0] as Boolean
      if (hasUnpaidOrder) {
        showUnpaidOrderDialog()
      } else {
        val text = buyAmount.get();
        if (text != null) {
          if (AndroidUtilities.isEmpty(text)) {
            AndroidUtilities.showToast(LocaleController.getString("ErrorForBuyQuantity", R.string.ErrorForBuyQuantity))
            binding.amountInputView.requestFocus()
            return
          }
          if (!isPayerNameValid()) {
            AndroidUtilities.showToast(LocaleController.getString("NameCantEmpty", R.string.NameCantEmpty))
            binding.payerNameInputView.requestFocus()
            return
          }
          submitOrder()
        }
      }
    }
  }

  private fun saveBuyerName() {
    val userId = activity.account.id
    val name = payerNameInput.get()?.trim()?.toString().orEmpty()
    AppConfig.saveBuyerName(userId, name)
  }

  /**
   * The name is measured in GBK bytes and needs at least 4. Two Chinese characters take 2 bytes
   * each and pass, "abc" is 3 bytes and fails, and "abcd" passes.
   */
  private fun isPayerNameValid(): Boolean {
    if (!payerNameRequired.get()) {
      return true
    }
    val name = payerNameInput.get()?.trim()?.toString().orEmpty()
    return name.isNotEmpty() && name.toByteArray(Charset.forName("GBK")).size >= 4
  }

  /**
   * The label is empty when the channel does not require a payer name.
   */
  private fun updatePayerNameLabel() {
    payerNameRequired.set(isBizhuanChannel())
    bankAccountLabel.set(
      if (payerNameRequired.get()) {
        LocaleController.getString("YourBankAccoountName", R.string.YourBankAccoountName)
      } else {
        ""
      }
    )
  }

  fun showUnpaidOrderDialog() {
    val builder = AlertDialog2.Builder(
      activity.parentActivity,
      0,
      Theme.getColor("dialogBackgroundForWallet")
    )
    builder.setTitle(LocaleController.getString("HasUnpaidOrder", R.string.HasUnpaidOrder))
    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
    builder.setPositiveButton(
      LocaleController.getString(
        "goToCheck",
        R.string.goToCheck
      )
    ) { dialog: DialogInterface?, which: Int -> openOrderPage() }
    activity.showDialog(builder.create())
  }

  /**
   * Returns false and opens the picker while no pay method is chosen, so the caller stops.
   */
  private fun ensurePayWaySelected(): Boolean {
    if (payNumber == 0) {
      showPayWayPicker()
      return false
    }
    return true
  }

  /**
   * The red star covers only the first character. When no name is required, the span covers the
   * empty range 0 to 0, and the hint is just the prompt text.
   */
  private fun updatePayerNameHint() {
    val hint =
      SpannableStringBuilder(if (payerNameRequired.get()) "*" else "")
    hint.setSpan(
      ForegroundColorSpan(-65536),
      0,
      if (payerNameRequired.get()) 1 else 0,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    hint.append(LocaleController.getString("FillPayerName", R.string.FillPayerName))
    payerNameHint.set(hint)
  }

  fun fetchUnpaidOrder(callback: ResultCallback?) {
    // Returns without calling back when no coin type is set.
    val coinType = selectedCoin.get()?.coinType ?: return
    OrderApi(activity.currentAccount).queryUnpaidOrder(
      coinType
    ) { error: TLRPC.RpcError?, response: OrderApi.ApiError?, payload: OrderApi.UnpaidOrderResponse? ->
      if (payload != null) {
        // An unpaid order counts only when checkRes is 1 and an order number is present. That
        // number is kept in orderResult for later use.
        val hasOrder = payload.checkRes == 1 && payload.orderData.orderNo.length > 0
        if (hasOrder) {
          FileLog.d("has unpaid order")
          orderResult.orderNo = payload.orderData.orderNo
        }
        // The callback runs only when a payload arrives. On error, the submit flow stops and the
        // error is shown.
        callback?.onResult(hasOrder)
      } else if (error != null) {
        activity.showError(error.text)
      } else if (response != null) {
        activity.showError(response.message)
      }
    }
  }

  /**
   * With limits MIN "10" and MAX "500", "500" passes and "500.01" fails. If either bound is
   * missing or fails to parse, any amount above zero passes. Text that is not a number always
   * fails.
   */
  private fun isAmountInRange(): Boolean {
    val text = buyAmount.get()
    val limit = selectedCoin.get()?.findLimit()

    var max: BigDecimal? = null
    var min: BigDecimal? = null

    if (limit != null) {
      try {
        max = BigDecimal(limit.MAX)
        min = BigDecimal(limit.MIN)
      } catch (ex: Exception) {
        FileLog.e(ex)
      }
    }

    val amount: BigDecimal? = text?.let {
      try {
        BigDecimal(it)
      } catch (ex: Exception) {
        // 非法输入不抛异常
        null
      }
    }

    if (amount == null) return false

    return if (min != null && max != null) {
      // 有有效范围时需要在范围内
      amount >= min && amount <= max
    } else {
      // 没有范围或范围无效时，只需要 > 0
      amount > BigDecimal.ZERO
    }
  }

  /**
   * The network is checked again because this runs from the unpaid-order callback. The request
   * sends a fixed buyNumber of 2, the first chain or "default", and the amount converted to Float.
   */
  private fun submitOrder() {
    if (!AndroidUtilities.isNetworkAvailable(activity.parentActivity)) {
      AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure))
      return
    }
    val orderApi = OrderApi(accountId)
    val requestID = orderApi
      .placeOrder(
          OrderApi.OrderRequest(
            coinName = selectedCoin.get()?.coinType ?: "",
            buyAmount =
              buyAmount.get()?.toFloat() ?: 0f,
            buyNumber = 2,
            chain = if (!coinChains.isNullOrEmpty()) {
              coinChains!![0].CHAIN
            } else {
              "default"
            },
            payerName =
              payerNameInput.get()?.trim()?.toString().orEmpty(),
            payMethod = payChannel,
            payNumber = payNumber
          )
        ) { error: TLRPC.RpcError?, okResponse: OrderApi.ApiError?, orderInfo: OrderApi.OrderInfo? ->
          activity.hideProgress()
          // okResponse carries the API error. Code 104007 shows the special error view without a
          // message, and other codes show the common view and the message. Both error paths clear
          // payNumber.
          if (okResponse != null) {
            resetPayNumber()
            if (okResponse.e != 104007) {
              binding.specialErrorView.visibility = View.GONE
              binding.commonErrorView.visibility = View.VISIBLE
              activity.showError(okResponse.message)
            } else {
              binding.specialErrorView.visibility = View.VISIBLE
              binding.commonErrorView.visibility = View.GONE
            }
          } else if (error != null) {
            resetPayNumber()
            activity.showError(error.text)
          }
          // Only a returned order saves the payer name, stores the order and opens the payment
          // page.
          if (orderInfo != null) {
            saveBuyerName()
            orderResult = orderInfo
            openPaymentFragment()
          }
        }
    // The progress dialog is shown after the request is sent. Cancelling it drops the id and
    // cancels the request on the same account's ConnectionsManager.
    pendingTokens.add(requestID)
    activity.showProgress {
      pendingTokens.remove(requestID)
      var instance = ConnectionsManager.getInstance(accountId)
      instance.cancelRequest(requestID, false)
    }
  }

  /**
   * Shows "--" in place of the price when the rate is missing or formats to empty text.
   */
  private fun buildUnitPriceText(): String {
    val coin = selectedCoin.get()
    val rate = coin?.rateFor(currency)
    val formattedPrice = toTwoDecimals(rate ?: "")
    val displayPrice = formattedPrice.takeIf { it.isNullOrEmpty().not() } ?: "--"
    return LocaleController.formatString(
      "BuyCoinUnitPrice",
      R.string.BuyCoinUnitPrice,
      displayPrice,
      currency,
      coin?.coinType
    )
  }

  /**
   * No dialog opens when there are no pay methods. The callback is attached after the dialog is
   * shown.
   */
  private fun showPayWayPicker() {
    val payWays = ArrayList<CoinData>()
    payMethods?.forEach {
      payWays += CoinData(it.name, it.payIconUrl)
    }
    if (payWays.isEmpty()) {
      return
    }
    val wayPicker =
      CurrencySelectBottomDialog(activity.parentActivity, false)
    wayPicker.walletTitle = LocaleController.getString("PaymentWay", R.string.PaymentWay)
    activity.showDialog(wayPicker.updateList(payWays))
    wayPicker.setCallback { which: Array<out Any>? ->  onPayWayPicked(wayPicker, which) }
  }

  private fun onPayWayPicked(
    wayPicker: CurrencySelectBottomDialog,
    which: Array<out Any?>?
  ) {
    payMethods?.let { methods ->
      if (methods.isNotEmpty()) {
        // Stores the number of the method at the picker's selected index. When submit is already
        // enabled, submission continues at once with that method.
        payNumber = methods[wayPicker.selectedIndex].number
        if (submitEnabled.get() == true) {
          verifyAndSubmit()
        }
      }
    }
    wayPicker.dismiss()
  }

  /**
   * Row check state is decided by comparing coinType with selectedCoin, not by position, so it
   * follows selection changes made anywhere.
   */
  inner class CoinTypeAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val coins: MutableList<WalletModel.CoinInfo> = ArrayList()
    private var selectedPosition = ObservableField<Int>()

    /**
     * Signals the old range as changed after clearing, then a full refresh once the new coins are
     * added.
     */
    fun setCoins(data: List<WalletModel.CoinInfo> ) {
      val size = this.coins.size
      this.coins.clear()
      notifyItemRangeChanged(0, size)
      this.coins.addAll(data)
      notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
      return coins.size
    }

    /**
     * Rebinding sets the row's coin and check state. Rows without a data binding are left as they
     * are.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val binding = DataBindingUtil.getBinding<CoinItemBinding>(holder.itemView)
      if (binding != null) {
        holder.itemView.tag = position
        binding.coin = coins[position]
        binding.viewModel?.let { viewModel ->
          viewModel.listener?.setChecked(viewModel, coins[position].coinType == selectedCoin.get()?.coinType)
        }
        binding.executePendingBindings()
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val binding = DataBindingUtil.inflate<CoinItemBinding>(
        LayoutInflater.from(
          parent.context
        ),
        R.layout.item_buyable_coin_type,
        parent,
        false
      )
      // Every row's view model shares the adapter's selectedPosition field and the view model's
      // selectionStyler. The click handler passes selectedPosition, or 0 when it is unset.
      val viewModel = CheckableClickItemViewModel(
        selectedPosition
      ) {
        onCoinSelected(
          binding,
          selectedPosition.get() ?: 0
        )
      }
      viewModel.listener = selectionStyler
      binding.viewModel = viewModel
      return object : RecyclerView.ViewHolder(binding.root) {}
    }
  }
}

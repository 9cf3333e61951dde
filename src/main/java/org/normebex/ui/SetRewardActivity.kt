/*
 * Lets the user set a reward range (currency, minimum and maximum amount) for one channel message
 * and sends it to the server. onFragmentCreate reads the ids; createView builds the layout, fills
 * the shared peer and then calls loadCoinTypes, whose result goes to showCoinTypes to preselect
 * the first coin and build the currency picker. Every edit of either amount and every coin pick
 * runs validateRange, which shows or hides the error text and so disables or enables the confirm
 * button. Confirm calls submitReward, which posts the coin and both amounts as JSON and closes the
 * screen on success.
 */
package org.normebex.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import x260ky.m720gs.a2m0t.wz00h.R
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.AwardConfig
import org.normebex.messenger.DecimalDigitsInputFilter
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.RewardRange
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.PhotoAlbumCell
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.moment.util.RxTransformers

class SetRewardActivity : BaseFragment() {

    /**
     * Set in createView and read later by showCoinTypes, which builds the picker views only after
     * the coin list has arrived.
     */
    private var viewContext: Context? = null
    private var currencyItem: PhotoAlbumCell? = null
    private var minItem: PhotoAlbumCell? = null
    private var maxItem: PhotoAlbumCell? = null
    private var confirmButton: Button? = null
    private var errorText: TextView? = null
    /**
     * Stays null until coin types load; the currency row shows whatever this builder creates at
     * the moment of the click.
     */
    private var coinSheet: BottomSheet.BottomSheetBuilder? = null

    /**
     * Set only by the amount watcher; an empty or unparseable field counts as 0.0, so both start
     * at 0.0 until the user types.
     */
    private var minAmount: Double = 0.0
    private var maxAmount: Double = 0.0

    private var progressDialog: LoadingDialog? = null

    private var selectedCoin: AwardConfig.CoinConfig? = null

    /**
     * -1 marks a missing argument; onFragmentCreate refuses to open the screen when chatId or
     * messageId keeps it.
     */
    private var chatId: Int = -1
    private var accessHash: Long = -1
    private var messageId: Int = -1
    /**
     * One instance is shared by the load and submit requests; its channel fields are filled in
     * createView before loadCoinTypes runs.
     */
    private var peer: TLRPC.TL_inputPeerChannel = TLRPC.TL_inputPeerChannel()

    /**
     * Passing false enables the confirm button, so a range that passes every check is the only way
     * to make it clickable.
     */
    private fun hideError() {
        errorText?.visibility = View.GONE
        setConfirmButtonState(false)
    }

    /**
     * Callers must pass a non-empty list: loadCoinTypes rejects an empty one before this point,
     * since index 0 is read unchecked.
     */
    private fun showCoinTypes(coinTypes: ArrayList<AwardConfig.CoinConfig>) {
        selectedCoin = coinTypes[0]
        refreshInputs()

        coinSheet = BottomSheet.BottomSheetBuilder(viewContext!!, false)

        val sheetItem = LinearLayout(viewContext!!)
        sheetItem.orientation = LinearLayout.VERTICAL

        for (coin in coinTypes) {
            val item = TextView(viewContext)
            @Suppress("DEPRECATION")
            item.textSize = AndroidUtilities.dp(5f).toFloat()
            item.gravity = Gravity.CENTER
            item.text = coin.name()

            item.setTextColor(Theme.getColor("moment_itemContentText"))

            // Picking a coin changes the limits and decimals, so the range already typed is
            // checked again with the last parsed amounts before the sheet closes.
            item.setOnClickListener {
                selectedCoin = coin
                refreshInputs()
                validateRange(minAmount, maxAmount)
                dismissCurrentDialog()
            }

            sheetItem.addView(item, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 45))
        }

        coinSheet?.setCustomView(sheetItem)
    }

    private fun showError(errorMsg: String) {
        errorText?.visibility = View.VISIBLE
        errorText?.text = errorMsg
        // Every error also disables confirm, so an invalid range can never be submitted from the
        // button.
        setConfirmButtonState(true)
    }

    private fun setConfirmButtonState(disable: Boolean) {
        confirmButton?.isEnabled = !disable
        // Text is black only when the button is enabled in a dark theme; in every other case it is
        // white.
        confirmButton?.setTextColor(Color.parseColor(if (disable || !Theme.isCurrentThemeDark()) "#ffffff" else "#000000"))
        confirmButton?.setBackgroundResource(if (Theme.isCurrentThemeDark()) {
            if (disable) R.drawable.award_btn_disable_dark else R.drawable.award_btn_normal_dark
        } else {
            if (disable) R.drawable.award_btn_disable else R.drawable.award_btn_normal
        })
    }

    /**
     * Does nothing while no coin is selected; after a pick both amount fields take that coin's
     * decimal count as their input limit and its limits as their hints.
     */
    private fun refreshInputs() {
        selectedCoin?.let {coin ->
            minItem?.setInputFilters(arrayOf(DecimalDigitsInputFilter().setDecimalDigits(coin.decimals())))
            maxItem?.setInputFilters(arrayOf(DecimalDigitsInputFilter().setDecimalDigits(coin.decimals())))
            currencyItem?.setValues(LocaleController.getString("Currency", R.string.reward_currency), coin.name())
            minItem?.setInputHint("${coin.minValue()}")
            maxItem?.setInputHint("${coin.maxValue()}")
        }
    }

    /**
     * Used as the background's click listener so taps on empty space are taken by the root layout
     * and do nothing.
     */
    fun ignoreClick(view: View) {}

    /**
     * Checks run in a fixed order and only the first failure is shown. Example with limits 1 and
     * 100: min 0.5 reports too small, max 150 reports too large, min 5 and max 3 report min
     * greater than max, and min 2 and max 50 pass.
     */
    private fun validateRange(min: Double, max: Double) {
        selectedCoin?.let {
            // The coin limits come from the server as strings
            if (min < it.minValue().toDouble()) {
                showError(LocaleController.getString("tooSmall", R.string.reward_error_too_small))
                return
            }

            if (max > it.maxValue().toDouble()) {
                showError(LocaleController.getString("tooLarge", R.string.reward_error_too_large))
                return
            }

            if (min > max) {
                showError(LocaleController.getString("min>max", R.string.reward_error_min_bigger_than_max))
                return
            }

            if (max < min) {
                showError(LocaleController.getString("max<min", R.string.reward_error_max_bigger_than_min))
                return
            }

            // Reached only when both amounts lie within the coin limits and min is not above max,
            // so this fires only if a coin's limits allow zero.
            if (min == 0.0 || max == 0.0) {
                showError(LocaleController.getString("cantbe0", R.string.reward_error_amount_cant_be_0))
                return;
            }
            hideError()
            return
        } ?: run {
            showError(LocaleController.getString("select", R.string.reward_error_select_coin))
        }
    }

    @SuppressLint("CheckResult")
    private fun submitReward() {
        if (selectedCoin == null) {
            showErrorMessage("You must select a coin type")
            return
        }

        val result = TLRPC2.SetRewardRequest()
        result.id = messageId
        result.peer = peer

        val config = TLRPC.CaptchaAnswer()
        val gson = Gson()
        // The JSON is built from the amounts last parsed by the watcher, with max passed before
        // min in the constructor.
        config.data = gson.toJson(RewardRange(selectedCoin!!.name(), maxAmount, minAmount))
        result.config = config

        tlRpcApi().sendRequest(result)
                .compose(RxTransformers.ioMainTransformer())
                .doOnSubscribe {
                    progressDialog?.show()
                }
                .doOnTerminate {
                    progressDialog?.dismiss()
                }
                .subscribe({
                    FileLog.log(it.toString())
                    finishFragment()
                }, {
                    FileLog.logError(it)
                    showErrorMessage("Failed to set reward")
                })
    }

    private fun ignoreView(view: View) {
    }

    @SuppressLint("CheckResult")
    private fun loadCoinTypes() {
        val result = TLRPC2.GetAwardConfigRequest()
        result.id = messageId
        result.peer = peer

        val config = TLRPC.CaptchaAnswer()
        result.config = config

        tlRpcApi().sendRequest(result)
                // The award config is returned as JSON in the answer's data
                .map {
                    // Any other response type fails the chain, and the error handler below reports
                    // it.
                    if (it is TLRPC.CaptchaAnswer) {
                        val gson = GsonBuilder().create()

                        gson.fromJson(it.data, AwardConfig::class.java)
                    } else throw Exception("Illegal Return Type.")
                }
                .compose(RxTransformers.ioMainTransformer())
                .map {
                    // An empty list becomes an error here, so showCoinTypes never reads index 0 of
                    // an empty list.
                    if (it.coinTypes().isEmpty()) throw Exception("There is no enabled coin type.")

                    return@map it
                }
                .doOnSubscribe {
                    progressDialog?.show()
                }
                .doOnTerminate {
                    progressDialog?.dismiss()
                }
                .subscribe({
                    FileLog.log(it.toString())
                    showCoinTypes(it.coinTypes())
                }, {
                    // On failure the error is logged and a message is shown. coinSheet stays null and no coin is
                    // selected, so validateRange always reports "select" and the confirm button
                    // never enables.
                    FileLog.logError(it)
                    showErrorMessage("Failed to load coin types")
                })
    }

    /**
     * accessHash is not checked; if it is missing it keeps -1 and is sent as is.
     */
    override fun onFragmentCreate(): Boolean {
        chatId = arguments.getInt("chatID", -1)
        accessHash = arguments.getLong("accessHash", -1)
        messageId = arguments.getInt("messageId", -1)

        return chatId != -1 && messageId != -1
    }

    override fun createView(context: Context): View {

        viewContext = context
        actionBar.setTitle(LocaleController.getString("setReward", R.string.set_reward))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                finishFragment()
            }
        })

        // Must exist before loadCoinTypes subscribes, because doOnSubscribe shows it.
        progressDialog = LoadingDialog(context)

        // The arguments go into the shared peer here, before either request is built.
        peer.channel_id = chatId
        peer.access_hash = accessHash

        fragmentView = LinearLayout(context).apply {
            setBackgroundColor(Theme.getColor("key_setRewardBg"))
            setOnClickListener(this@SetRewardActivity::ignoreClick)
            orientation = LinearLayout.VERTICAL
        }

        errorText = TextView(context).apply {
            @Suppress("DEPRECATION")
            textSize = AndroidUtilities.dp(5f).toFloat()

        }.also {
            it.setTextColor(Theme.getColor("key_setRewardErrorContent"))
            it.setBackgroundColor(Theme.getColor("key_setRewardErrorBg"))
            it.gravity = Gravity.CENTER
            it.visibility = View.GONE

            (fragmentView as LinearLayout).addView(it, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 33))
        }

        currencyItem = PhotoAlbumCell(context).apply {
            setOnClickListener{
                // Before coin types load, coinSheet is null and this passes null to showDialog.
                showDialog(coinSheet?.create())
            }
        }.also {
            it.clearContent()
            it.setLastValueColor(Theme.getColor("key_setRewardCurrency"))
            it.setArrowVisible(true)
            it.setValues(LocaleController.getString("Currency", R.string.reward_currency), "")
            it.setArrowDrawable(context.resources.getDrawable(R.drawable.btn_arrow_r).mutate().apply {
                setColorFilter(Theme.getColor("key_setRewardCurrency"), PorterDuff.Mode.SRC_IN)
            })

            (fragmentView as LinearLayout).addView(it, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 44))
        }

        // Re-validates the range whenever either amount changes
        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Both fields are parsed again on every change to either one. Example: min empty and
            // max "5" gives 0.0 and 5.0, so with a coin minimum of 1 the too-small error appears.
            override fun afterTextChanged(s: Editable?) {
                minAmount = if (minItem == null) 0.0
                        else (if (minItem!!.inputText.isEmpty()) "0.00" else minItem!!.inputText).toDoubleOrNull() ?: 0.0
                maxAmount = if (maxItem == null) 0.0
                        else (if (maxItem!!.inputText.isEmpty()) "0.00" else maxItem!!.inputText).toDoubleOrNull() ?: 0.0

                validateRange(minAmount, maxAmount)
            }

        }

        // The two amount rows share one watcher, so typing in either refreshes both minAmount and
        // maxAmount.
        minItem = PhotoAlbumCell(context).also {
            it.clearContent()
            it.showInput()
            it.setValues(LocaleController.getString("min", R.string.reward_min), "")
            it.setInputHint("0.00")
            it.addInputWatcher(watcher)

            (fragmentView as LinearLayout).addView(it, LayoutHelper.createLinearWithMargins(ViewGroup.LayoutParams.MATCH_PARENT, 44, 0f, 12.5f, 0f, 0f))
        }

        maxItem = PhotoAlbumCell(context).also {
            it.clearContent()
            it.showInput()
            it.setValues(LocaleController.getString("max", R.string.reward_max), "")
            it.setInputHint("0.00")
            it.addInputWatcher(watcher)

            (fragmentView as LinearLayout).addView(it, LayoutHelper.createLinearWithMargins(ViewGroup.LayoutParams.MATCH_PARENT, 44, 0f, 12.5f, 0f, 0f))
        }

        // Starts in the same look that setConfirmButtonState(true) gives, disabled until a valid
        // range is entered.
        confirmButton = Button(context).apply {
            isEnabled = false
            setBackgroundResource(if(Theme.isCurrentThemeDark()) R.drawable.award_btn_disable_dark else R.drawable.award_btn_disable)
            setTextColor(Color.parseColor("#ffffff"))
            gravity = Gravity.CENTER
            text = LocaleController.getString("confirm", R.string.OK)
            @Suppress("DEPRECATION")
            textSize = AndroidUtilities.dp(6f).toFloat()

            setOnClickListener { submitReward() }

            (fragmentView as LinearLayout).addView(this, LayoutHelper.createLinearWithMargins(ViewGroup.LayoutParams.MATCH_PARENT, 44, 20f, 35f, 20f, 0f))
        }

        // Runs last because the request reads the peer filled above and the callbacks use the
        // views and dialog created here.
        loadCoinTypes()

        return fragmentView!!
    }
}

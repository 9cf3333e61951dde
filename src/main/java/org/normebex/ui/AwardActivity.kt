/*
 * Lets the user enter an amount of a chosen coin to reward one channel message, then opens a
 * payment page for it. The launch bundle supplies the channel id, access hash and message id, and
 * may also carry a serialized award config; without that config, createView fetches it from the
 * server. Every edit of the amount field runs updateAmountState, which checks the value against
 * the config's limits, shows a converted value and toggles the confirm button. Confirm sends the
 * amount and coin name, and the returned URL is handed to VirtualCurrencyActivity. The fields
 * amount, minAmount, maxAmount and selectedCoin are shared by all of these steps.
 */
package org.normebex.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.normebex.messenger.AwardConfig
import org.normebex.messenger.AwardPayLink
import org.normebex.messenger.AwardPayLinkParams
import org.normebex.messenger.DecimalDigitsInputFilter
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.hide
import org.normebex.messenger.show
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.moment.util.RxTransformers
import java.math.BigDecimal
import x260ky.m720gs.a2m0t.wz00h.R

class AwardActivity : BaseFragment {

    /**
     * Set either from the launch arguments in onFragmentCreate or by loadAwardConfig. While it is
     * null, updateAmountState only hides the converted value and runs no checks.
     */
    private var awardConfig: AwardConfig? = null

    /**
     * The coin whose name equals the config's default coin name. It stays null when no coin
     * matches, and then no decimal filter, icon or converted value is shown and submitAward sends
     * nothing.
     */
    private var selectedCoin: AwardConfig.CoinConfig? = null
    /**
     * Parsed from the input on each edit. Empty or unparsable text gives 0.0.
     */
    private var amount = 0.0
    /**
     * Both limits are parsed from the config's strings, and an empty string becomes 0.0.
     */
    private var minAmount = 0.0
    private var maxAmount = 0.0

    /**
     * -1 marks a missing argument. onFragmentCreate returns false when chatId or messageId is
     * still -1, but accessHash is not checked.
     */
    private var chatId = -1
    private var messageId = -1
    private var accessHash = -1L

    private val arguments: Bundle

    /**
     * Filled in createView from chatId and accessHash, and used by both the config request and the
     * send request.
     */
    private var peer = TLRPC.InputPeer()

    private var progressDialog: LoadingDialog? = null

    // UI Controls
    private var errorView: TextView? = null
    private var coinTypeView: TextView? = null
    private var amountHintView: TextView? = null
    private var amountInput: EditText? = null
    private var amountSuffixView: TextView? = null
    private var coinIconView: BackupImageView? = null
    private var coinNameView: TextView? = null
    private var usdView: TextView? = null
    private var confirmButton: Button? = null

    /**
     * Keeps the bundle for onFragmentCreate and getLaunchArguments.
     */
    constructor(args: Bundle) {
        arguments = args
    }

    override fun onFragmentCreate(): Boolean {
        chatId = arguments.getInt("chatID", -1)
        accessHash = arguments.getLong("accessHash", -1)
        messageId = arguments.getInt("messageId", -1)
        try {
            // When the key is absent, casting null to the non-null AwardConfig throws. The catch
            // then leaves awardConfig null, so createView fetches the config instead.
            val coins = arguments.getSerializable("coinConfigs")
            awardConfig = coins as AwardConfig
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return chatId != -1 && messageId != -1
    }

    override fun createView(context: Context): View {
        actionBar.setTitle(LocaleController.getString("reward", R.string.reward))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                finishFragment()
            }
        })

        progressDialog = LoadingDialog(context)

        // Must be set before loadAwardConfig runs at the end of createView, because that request
        // reads peer.
        peer.channel_id = chatId
        peer.access_hash = accessHash

        fragmentView =
            LayoutInflater.from(context).inflate(R.layout.activity_award, null).also {
                // Consume clicks on the whole screen
                it.setOnClickListener { }
                it.findViewById<View>(R.id.decorView).setBackgroundColor(Theme.getColor("key_setRewardBg"))
                it.findViewById<View>(R.id.contentContainer).setBackgroundColor(Theme.getColor("key_rewardContainerBg"))
                errorView = it.findViewById(R.id.errorText)
                coinTypeView = it.findViewById(R.id.coinType)
                coinNameView = it.findViewById(R.id.coinName)
                usdView = it.findViewById(R.id.usd)
                amountHintView = it.findViewById(R.id.award_amount_hint)
                confirmButton = it.findViewById(R.id.award_btn)
                amountInput = it.findViewById(R.id.award_amount_input)
                amountSuffixView = it.findViewById(R.id.award_amount_suffix)
                coinIconView = it.findViewById(R.id.coinIcon)

                errorView?.hide()
                errorView?.setBackgroundColor(Theme.getColor("key_setRewardErrorBg"))
                errorView?.setTextColor(Theme.getColor("key_setRewardErrorContent"))
                coinTypeView?.setTextColor(Theme.getColor("key_setRewardItemContent"))
                coinTypeView?.text = LocaleController.getString("cointype", R.string.reward_coin_type)
                amountHintView?.text = LocaleController.getString("awardAmount", R.string.reward_amount)
                amountHintView?.setTextColor(Theme.getColor("key_setRewardItemContent"))
                coinNameView?.text = ""
                coinNameView?.setTextColor(Theme.getColor("key_setRewardCurrency"))
                amountSuffixView?.setTextColor(Theme.getColor("key_setRewardItemContent"))

                usdView?.hide()

                // Stays disabled until updateAmountState accepts an amount.
                confirmButton?.setEnabled(false)
                confirmButton?.text = LocaleController.getString("payNow", R.string.reward_confirm)
                confirmButton?.setBackgroundResource(if (Theme.isDarkTheme()) R.drawable.award_btn_disable_dark else R.drawable.award_btn_disable)
                confirmButton?.setOnClickListener {
                    submitAward()
                }


                amountInput?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable) {
                        amount = if (s.isEmpty()) 0.00 else s.toString().toDoubleOrNull() ?: 0.00;
                        updateAmountState();
                    }
                })

                amountInput?.setTextColor(Theme.getColor("key_setRewardItemContent"))
                amountInput?.setHintTextColor(Theme.getColor("key_setRewardItemContentHint"))

                val divider1 = it.findViewById<View>(R.id.divider1)
                val divider2 = it.findViewById<View>(R.id.divider2)
                divider1.setBackgroundColor(Theme.getColor("key_rewardDivider"))
                divider2.setBackgroundColor(Theme.getColor("key_rewardDivider"))
            }



        // A config taken from the arguments is applied at once. Otherwise the same steps run
        // later, in the success callback of loadAwardConfig.
        if (awardConfig == null) {
            loadAwardConfig()
        } else {
            this.minAmount = if (awardConfig!!.minAmount().isEmpty()) 0.00 else awardConfig!!.minAmount().toDouble()
            this.maxAmount = if (awardConfig!!.maxAmount().isEmpty()) 0.00 else awardConfig!!.maxAmount().toDouble()

            // If several coins share the default name, the last one wins.
            for (coin in awardConfig!!.coinConfigs()) {
                if (awardConfig!!.defaultCoinName() == coin.name()) this.selectedCoin = coin;
            }
            bindCoinViews()
        }

        return fragmentView;
    }

    @SuppressLint("SetTextI18n")
    private fun updateAmountState() {
        usdView?.hide();

        val config = awardConfig ?: return

        if (amount < minAmount) {
            errorView?.text = LocaleController.getFormattedString("smallerThan", R.string.reward_error_smaller_than, config.minAmount())
            errorView?.show()
            // The parameter means disabled, so true turns the button off.
            setConfirmEnabled(true)
            return
        } else if (amount > maxAmount) {
            errorView?.text = LocaleController.getFormattedString("biggerThan", R.string.reward_error_bigger_than, config.maxAmount())
            errorView?.show()
            setConfirmEnabled(true)
            return
        } else if (amount == 0.toDouble()) {
            errorView?.text = LocaleController.getString("cantbe0", R.string.reward_error_amount_cant_be_0);
            errorView?.show()
            setConfirmEnabled(true)
            return
        }


        val coin = selectedCoin
        if (coin != null) {
            // Computes rate times amount, rounded half up to two decimals. For example, rate 0.5
            // and amount 3 give 1.50, which is shown. Rate 0.001 and amount 3 give 0.003, which
            // rounds to 0.00 and stays hidden.
            val decimal = BigDecimal(coin.rate()).multiply(BigDecimal(amount)).setScale(2, BigDecimal.ROUND_HALF_UP);
            if (decimal.toDouble() >= 0.01) {
                usdView?.show()
                usdView?.text = LocaleController.getFormattedString("rate", R.string.rewardexchange_rate, decimal.toPlainString())
            }
        }

        errorView?.hide()
        setConfirmEnabled(false)
    }

    /**
     * Runs after the limits and selectedCoin are set. It puts the range in the hint and replaces
     * all input filters with one limiting fraction digits to the coin's decimals.
     */
    private fun bindCoinViews() {
        val config = awardConfig
        if (config != null) {
            amountInput?.hint =  LocaleController.getFormattedString("amountRange", R.string.reward_amount_range, config.minAmount(), config.maxAmount())
        }
        val coin = selectedCoin
        if (coin != null) {
            amountInput?.setFilters(arrayOf<InputFilter>(DecimalDigitsInputFilter().setDecimalDigits(coin.decimals())))
            coinNameView?.text = coin.name()
            amountSuffixView?.text = coin.name()
            coinIconView?.setImage(coin.iconUrl(), null, null)
        }
    }

    @SuppressLint("CheckResult")
    private fun loadAwardConfig() {
        val request = TLRPC2.GetAwardConfigRequest();
        request.id = messageId;
        request.peer = peer;
        request.config = TLRPC.CaptchaAnswer()

        tlRpcApi().sendRequest(request)
            .map {
                if (it !is TLRPC.CaptchaAnswer) throw Exception("Illegal Return Type.")
                GsonBuilder().create().fromJson(it.data, AwardConfig::class.java)
            }
            .compose(RxTransformers.ioMainTransformer())
            .map {
                // This runs after the switch to the main thread. The config is stored before the
                // coin check, so it stays set even when that check throws.
                awardConfig = it
                if (it.coinConfigs().isEmpty()) throw Exception("There is no enabled coin type.")
                it
            }
            .doOnSubscribe { progressDialog?.show() }
            .doFinally { progressDialog?.dismiss() }
            .subscribe({
                FileLog.debug(it.toString())

                this.minAmount = if (it.minAmount().isEmpty()) 0.00 else it.minAmount().toDouble()
                this.maxAmount = if (it.maxAmount().isEmpty()) 0.00 else it.maxAmount().toDouble()

                for (coin in it.coinConfigs()) {
                    if (it.defaultCoinName() == coin.name()) this.selectedCoin = coin;
                }

                bindCoinViews()
            }, { FileLog.error(it) })


    }

    /**
     * Does nothing while no coin is selected. The amount is sent as Double.toString text: 2
     * becomes "2.0", and values of 10,000,000 or more use exponent form such as "1.0E7".
     */
    private fun submitAward() {
        selectedCoin?.let { coin ->
            val request = TLRPC2.SendAwardRequest()
            request.id = messageId
            request.peer = peer
            val captchaAnswer = TLRPC.CaptchaAnswer()
            captchaAnswer.data = Gson().toJson(AwardPayLinkParams(amount.toString(), coin.name()))
            request.config = captchaAnswer
            tlRpcApi().sendRequest(request)
                .map { response ->
                    if (response !is TLRPC.CaptchaAnswer) throw Exception("Invalid return type")

                    // The response must be a CaptchaAnswer whose JSON data parses to AwardPayLink.
                    // Otherwise the error is only logged and no page opens.
                    GsonBuilder().create().fromJson(
                        response.data,
                        AwardPayLink::class.java
                    )
                }
                .compose(RxTransformers.ioMainTransformer())
                .doOnSubscribe { progressDialog?.show() }
                .doFinally { progressDialog?.dismiss() }
                .subscribe({
                    val bundle = Bundle()
                    // VirtualCurrencyActivity receives the link under the key "url".
                    bundle.putString("url", it.getUrl())
                    presentFragment(VirtualCurrencyActivity(bundle), true)
                }, { FileLog.error(it) })
        }
    }

    /**
     * Text is white when the button is disabled or the theme is light, and black only when it is
     * enabled in the dark theme. The background is one of four drawables, chosen by theme and
     * state.
     */
    private fun setConfirmEnabled(disabled: Boolean) {
        confirmButton?.isEnabled = !disabled
        confirmButton?.setTextColor(Color.parseColor(if (disabled || !Theme.isDarkTheme()) "#ffffff" else "#000000"))
        confirmButton?.setBackgroundResource(
            if (Theme.isDarkTheme()) {
                if (disabled) {
                    R.drawable.award_btn_disable_dark
                } else {
                    R.drawable.award_btn_normal_dark
                }
            } else {
                if (disabled) {
                    R.drawable.award_btn_disable
                } else {
                    R.drawable.award_btn_normal
                }
            }
        )
    }

    /**
     * Returns the same bundle that was given to the constructor.
     */
    fun getLaunchArguments(): Bundle {
        return arguments
    }
}

/*
 * Runs a screen that composes a password red packet and pays for it. The amount and count fields
 * are checked as the user types, against limits held in USD, and a running total is shown.
 * Pressing send builds a PendingRedPacket and asks the wallet API for a pay config. The
 * walletUpdate notification then opens the payment sheet. Choosing password pay runs an EC key
 * exchange, encrypts the hashed payment code with the derived key and sends the packet through the
 * PwdRpController. State such as the pending packet, the shared key and the pay config is kept in
 * fields between these asynchronous steps, so they must run in that order.
 */
package org.normebex.ui.pwdRp

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.PwdRpSendBinding
import java.math.BigDecimal
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Signature
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.Utilities
import org.normebex.messenger.pwdRp.PendingRedPacket
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.PwdRpHistoryFragment
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.PaymentBottomSheet
import org.normebex.ui.redpacket.jsondata.CoinInfo
import org.normebex.ui.redpacket.jsondata.ExchangeKeyRequest
import org.normebex.ui.redpacket.jsondata.ExchangePublicKeyResult
import org.normebex.ui.transfer.PayMethodSelector
import org.normebex.ui.wallet.ChargeActivity
import org.normebex.ui.wallet.model.PayConfigRes
import org.normebex.ui.walletactivities.PaymentCodeVerifyFragment

/**
 * Fragment that registers as a NotificationCenter delegate and reacts only to walletUpdate, which
 * is the reply to the pay-config request made on send.
 */
class PwdRpSendActivity(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {

    /**
     * Inflated in onCreateView, and every view helper below reads it, so none of them may run
     * before onCreateView.
     */
    private lateinit var binding: PwdRpSendBinding
    /**
     * Holds 2 or 3. With 2 the type label reads Normal and the amount field is the sum per packet.
     * With 3 it reads Lucky and the amount field is the whole sum.
     */
    private var rpType = 2
    /**
     * Keeps the generated password so that tapping the custom/recommend text can restore it after
     * the user set a custom one. currentPwd is the value shown and sent, and usingRandomPwd says
     * which of the two it holds.
     */
    private var randomPwd = ""
    private var currentPwd = ""
    private var usingRandomPwd = true
    /**
     * Caps the digits before the decimal point in the amount field. decimalPlaces caps the digits
     * after it and is recomputed from each chosen coin.
     */
    private var maxAmountLength = 6
    private var decimalPlaces = 2
    private var payDialog: PaymentBottomSheet? = null
    /**
     * Created on the first showPasswordDialog call and reused after that.
     */
    private lateinit var passwordDialog: PwdRpSetPwdDialog
    /**
     * Shared secret from the key exchange. It must hold at least 16 bytes before generatePassword
     * copies its first and last 16 bytes.
     */
    private var encryptionKey: ByteArray? = null
    private var payConfig: PayConfigRes? = null
    /**
     * Built by onSendClick and kept across the pay-config request, the payment sheet and the key
     * exchange. createRedPacket overwrites its password before sending it.
     */
    private var pendingRedPacket: PendingRedPacket? = null
    /**
     * These defaults apply until a loaded config replaces them in loadOptions. The three amount
     * limits are compared with coin amounts multiplied by usdRate.
     */
    private var maxCount = 100
    private var maxTotalAmount = BigDecimal(1000)
    private var maxSingleAmount = BigDecimal(200)
    private var maxDayAmount = BigDecimal(3000)
    /**
     * Multiplying an amount in the selected coin by this rate gives USD. balance is in units of
     * the selected coin.
     */
    private var usdRate = BigDecimal.ONE
    private var currency = "USD"
    private var balance = BigDecimal.ZERO

    private var selectedCoin: CoinInfo? = null
    /**
     * Position in pwdRpScopes, passed unchanged into PendingRedPacket.
     */
    private var scopeIndex = 0
    /**
     * Display texts only. loadOptions refills this list in the controller's order, so a position
     * does not fix a type, and showTypeDialog maps the chosen text back to 2 or 3.
     */
    private val pwdRpTypes = arrayListOf(
        LocaleController.getString(R.string.PwdRpLucky),
        LocaleController.getString(R.string.PwdRpNormal)
    )
    /**
     * Refilled by loadOptions from the controller's receive types. scopeIndex indexes into it.
     */
    private val pwdRpScopes = arrayListOf(
        LocaleController.getString(R.string.PwdRpScopeAll),
        LocaleController.getString(R.string.PwdRpScopeContact)
    )
    private val dismissListener = DialogInterface.OnDismissListener {
        DialogInterface.OnDismissListener {
            if (parentLayout != null) {
                payDialog?.dismiss()
            }
        }
    }

    /**
     * The walletUpdate observer added here is removed in onFragmentDestroy. The type
     * defaults to 2 when the argument is missing.
     */
    override fun readArguments(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.walletUpdate)
        rpType = arguments.getInt("rpType", 2)
        // Generated once per fragment. The same value is copied into randomPwd so it can be
        // restored later.
        currentPwd = AndroidUtilities.generateRandomNumber()
        randomPwd = currentPwd
        return true
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.walletUpdate)
        super.onFragmentDestroy()
    }

    /**
     * initToolbar must configure actionBar before initViews adds it to the container. loadOptions
     * comes last because it writes texts into views that must already exist.
     */
    override fun onCreateView(context: Context): View {
        binding = PwdRpSendBinding.inflate(LayoutInflater.from(context))
        initToolbar()
        initViews()
        initEvents()
        loadOptions()
        fragmentView = binding.root
        return fragmentView
    }

    /**
     * Second step of the send flow. It clears the loading state shown by onSendClick, stores the
     * config and opens the payment sheet for pendingRedPacket. The first argument must be a
     * PayConfigRes, or the cast throws.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletUpdate) {
            binding.loadingView.hideLoading()
            payConfig = args[0] as PayConfigRes
            showPayDialog(pendingRedPacket)
        }
    }

    /**
     * Menu id -1 finishes the fragment. Id 1 is the record text item added here and opens the
     * history screen.
     */
    private fun initToolbar() = actionBar.run {
        setTitle(LocaleController.getString(R.string.PwdRpSend))
        setBackIconResource(R.drawable.icon_nav_close)
        setBackIconTint(Theme.getColor(Theme.key_lightText))
        setTitleColor(Theme.getColor(Theme.key_lightText))
        setAnimationsEnabled(false)
        setBackgroundColor(0)
        val item = createMenu().addTextItem(1, LocaleController.getString(R.string.RpmRecord))
        item.textView.setTextColor(Color.WHITE)
        setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    1 -> presentFragment(PwdRpHistoryFragment())
                }
            }
        })

    }

    /**
     * Styles and labels the static views, then builds the single payment sheet that onSendClick's
     * flow reuses.
     */
    private fun initViews() = binding.run {
        actionBarContainer.addView(actionBar)
        headerBackground.background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                Color.parseColor("#FF6C55"), Color.parseColor("#FF3E3E")
            )
        )


        rpTypeTextView.setTextColor(Theme.getColor(Theme.key_lightText))
        countLabel.setTextColor(Theme.getColor(Theme.key_primaryText))
        countUnitTextView.setTextColor(Theme.getColor(Theme.key_primaryText))
        amountLabel.setTextColor(Theme.getColor(Theme.key_primaryText))
        coinSelectTextView.setTextColor(Theme.getColor(Theme.key_primaryText))
        scopeLabel.setTextColor(Theme.getColor(Theme.key_primaryText))
        pwdLabel.setTextColor(Theme.getColor(Theme.key_primaryText))
        totalAmountTextView.setTextColor(Theme.getColor(Theme.key_primaryText))
        totalSymbolTextView.setTextColor(Theme.getColor(Theme.key_primaryText))
        customPwdTextView.setTextColor(Theme.getColor(Theme.key_accentText))
        rpCountEditTextView.setTextColor(Theme.getColor(Theme.key_primaryText))
        rpAmountEditTextView.setTextColor(Theme.getColor(Theme.key_primaryText))
        scopeTextView.setTextColor(Theme.getColor(Theme.key_valueText))
        sendButton.setTextColor(Theme.getColor(Theme.key_lightText))

        balanceTextView.setTextColor(Theme.getColor(Theme.key_secondaryText))
        tipTextView.setTextColor(Theme.getColor(Theme.key_secondaryText))
        titleEditText.setTextColor(Theme.getColor(Theme.key_hintText))


        errorTextView.setTextColor(Theme.getColor("key_ffe051"))
        errorTextView.setBackgroundColor(Color.parseColor("#1a000000"))

        rpCountEditTextView.setHintTextColor(Theme.getColor(Theme.key_hintText))
        rpAmountEditTextView.setHintTextColor(Theme.getColor(Theme.key_hintText))
        titleEditText.setHintTextColor(Theme.getColor(Theme.key_hintText))

        // Only the arrow-down drawable below is mutated, so only its tint stays off the shared
        // drawable state.
        val arrowRight = ContextCompat.getDrawable(parentActivity, R.drawable.icon_rpm_arrow_right)
        arrowRight?.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_hintText), PorterDuff.Mode.SRC_IN)
        scopeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRight, null)
        scopeTextView.compoundDrawablePadding = AndroidUtilities.dp(4f)


        coinSelectTextView.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.icon_arrow_down, 0
        )
        coinSelectTextView.compoundDrawablePadding = AndroidUtilities.dp(4f)
        rpTypeTextView.compoundDrawablePadding = AndroidUtilities.dp(4f)

        val arrowDown = ContextCompat.getDrawable(parentActivity, R.drawable.icon_arrow_down)?.mutate()
        arrowDown?.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_lightText), PorterDuff.Mode.SRC_IN)
        rpTypeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null)
        // One drawable instance backs all five views below, so a change to it shows on every one
        // of them.
        val drawable = GradientDrawable().apply {
            setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
            cornerRadius = AndroidUtilities.dpf(10f)
        }
        countLayout.background = drawable
        amountLayout.background = drawable
        scopeLayout.background = drawable
        pwdLayout.background = drawable
        titleEditText.background = drawable
        sendButton.background = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dpf(32f)
            setColor(Theme.getColor(Theme.key_buttonBackground))
        }


        countLabel.text = LocaleController.getString(R.string.PwdRpCount1)
        countUnitTextView.text = LocaleController.getString(R.string.PwdRpCountUnit)
        rpCountEditTextView.hint = LocaleController.getString(R.string.PwdRpCountHint)
        rpAmountEditTextView.hint = "0.00"
        scopeLabel.text = LocaleController.getString(R.string.PwdRpScopeText)
        scopeTextView.text = pwdRpScopes[0]
        pwdLabel.text = LocaleController.getString(R.string.PwdRpText)
        customPwdTextView.text = LocaleController.getString(R.string.PwdRpCustom)
        titleEditText.hint = LocaleController.getString(R.string.PwdRpDefaultTitle)
        sendButton.text = LocaleController.getString(R.string.PwdRpSendText)
        tipTextView.text = LocaleController.getString(R.string.PwdRpTip)
        // Posted so the measurement runs after layout, when countLayout has an on-screen position.
        headerBackground.post { adjustBackgroundHeight(this) }
        loadingView.hideLoading()
        // The sheet forwards only the "pwdpay" choice to the key exchange. Any other pay type is
        // ignored.
        payDialog = PaymentBottomSheet(parentActivity, this@PwdRpSendActivity).apply {
            setDelegate(object : PayMethodSelector.PayListener {
                override fun onPaySelected(payType: String, signature: Signature?, flag: Boolean) {
                    if (payType == "pwdpay") {
                        exchangeKeysAndPay()
                    }
                }

                override fun onDismiss() = dismiss()
            })
        }
    }

    /**
     * Makes the header end 22 dp below the top of countLayout. For example, if pxToDp turns an
     * on-screen Y of 300 px into 150, the header is 172 dp tall.
     */
    private fun adjustBackgroundHeight(binding: PwdRpSendBinding) {
        val location = IntArray(2)
        binding.countLayout.getLocationOnScreen(location)
        val y = location[1]
        val height = AndroidUtilities.pxToDp(y) + 22
        binding.headerBackground.layoutParams = LayoutHelper.createFrame(
            -1,
            height
        )
    }


    /**
     * Wires taps and text watchers. Only the first amount watcher does work. It sanitizes the
     * text, recomputes the total and sets or clears the error text that onSendClick uses as a
     * gate.
     */
    private fun initEvents() = binding.run {
        rpTypeTextView.setOnClickListener { v -> showTypeDialog(this@PwdRpSendActivity, v) }
        customPwdTextView.setOnClickListener { v -> onCustomClick(this, v) }
        pwdView.setOnClickListener { v -> onNotRandomClick(v) }
        rpAmountEditTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val amount = s.toString()
                // If converting the typed text throws NumberFormatException, the last character is
                // dropped and the cursor moved to the end.
                try {
                    if (TextUtils.isEmpty(amount)) {
                        getWalletApi().convert(currency, "0")
                    } else {
                        getWalletApi().convert(currency, amount)
                    }

                } catch (ignored: NumberFormatException) {
                    rpAmountEditTextView.setText(amount.substring(0, amount.length - 1))
                    rpAmountEditTextView.setSelection(rpAmountEditTextView.length())
                }
                // Working copy used by the trimming steps. Each setText below fires this watcher
                // again with the shorter text, so the steps converge over repeated calls.
                var limitedS = s.toString()



                //限制整数部分位数
                if (limitedS.contains(".")) {
                    // With maxAmountLength 6, "1234567.5" has its point at index 7 and becomes
                    // "123456.5".
                    if (limitedS.indexOf(".") > maxAmountLength) {
                        limitedS = (limitedS.subSequence(0, maxAmountLength).toString()
                                + limitedS.substring(limitedS.indexOf(".")))
                        rpAmountEditTextView.setText(limitedS)
                        rpAmountEditTextView.setSelection(maxAmountLength)
                    }
                } else { //不包含小数点的时候
                    // With no point, "1234567" is cut to "123456".
                    if (limitedS.length > maxAmountLength) {
                        limitedS = limitedS.subSequence(0, maxAmountLength).toString()
                        rpAmountEditTextView.setText(limitedS)
                        rpAmountEditTextView.setSelection(maxAmountLength)
                    }
                }

                // 小数点之后的数量
                if (limitedS.contains(".") && (limitedS.length - 1 - limitedS.indexOf(".") > decimalPlaces)) {

                    limitedS = limitedS.subSequence(0, limitedS.indexOf(".") + decimalPlaces + 1)
                        .toString()
                    rpAmountEditTextView.setText(limitedS)
                    rpAmountEditTextView.setSelection(limitedS.length)
                }
                // 去掉多余的前导0
                if (limitedS.startsWith("0")) {
                    var endIndex = limitedS.length - 1
                    var startIndex = 0
                    var foundFirstChar = false
                    // Scans inward from both ends for the first and last character above a space,
                    // like a trim, so only a trimmed length above 1 is considered.
                    while (startIndex <= endIndex) {
                        val isWhitespace =
                            limitedS[if (!foundFirstChar) startIndex else endIndex].code <= ' '.code
                        if (!foundFirstChar) {
                            if (!isWhitespace) {
                                foundFirstChar = true
                            } else {
                                startIndex++
                            }
                        } else {
                            if (!isWhitespace) {
                                break
                            } else {
                                endIndex--
                            }
                        }
                    }
                    if (limitedS.subSequence(startIndex, endIndex + 1).toString().length > 1) {
                        if (limitedS.substring(1, 2) != ".")
                            if (limitedS.substring(1, 2) == "0") {
                                rpAmountEditTextView.setText(limitedS.subSequence(1, limitedS.length))
                                rpAmountEditTextView.setSelection(1)
                            }
                    }
                }

                //第一位输入小数点
                if (limitedS.startsWith(".")) {
                    rpAmountEditTextView.setText(String.format("0.%s", limitedS.subSequence(1, limitedS.length)))
                    rpAmountEditTextView.setSelection(2)
                }
                // Recomputes the displayed total from limitedS, so it reflects the text as trimmed
                // in this call.
                if (TextUtils.isEmpty(rpAmountEditTextView.text)) {
                    totalAmountTextView.text = getWalletApi().convert(currency, "0")
                } else {
                    // A lone "." is treated as zero instead of being parsed.
                    val amountDec = if (limitedS == ".") {
                        BigDecimal(0)
                    } else {
                        BigDecimal(limitedS)
                    }
                    // An empty or zero count counts as 1 for the sums below. A literal "0" is
                    // still rejected later with PromptZeroCount.
                    val count = if (TextUtils.isEmpty(rpCountEditTextView.text)) {
                        BigDecimal(1)
                    } else {
                        var decCount = BigDecimal(rpCountEditTextView.text.toString())
                        if (decCount.compareTo(BigDecimal(0)) == 0) {
                            decCount = BigDecimal(1)
                        }
                        decCount
                    }
                    // A zero amount only shows the converted zero and leaves any error text as it
                    // is.
                    if (amountDec.compareTo(BigDecimal.ZERO) == 0) {
                        totalAmountTextView.text = getWalletApi().convert(currency, amountDec.toString())
                    } else {
                        if (TextUtils.isEmpty(rpAmountEditTextView.text)) {
                            errorTextView.visibility = View.GONE
                        }
                        // In each branch the checks run in a fixed order and only the first
                        // failing limit is shown: day, total, single, count, zero count.
                        when (rpType) {
                            2 -> {
                                // 红包总额
                                val totalAmount = (amountDec.multiply(count))
                                // 换算USD
                                val usdAmount = (totalAmount.multiply(usdRate))
                                if (usdAmount.compareTo(maxDayAmount) > 0) {
                                    showErrorText(
                                        LocaleController.getStringWithKey("PromptDayMax", R.string.PromptDayMax)
                                    )
                                } else if (usdAmount.compareTo(maxTotalAmount) > 0) {

                                    showErrorText(
                                        java.lang.String.format(
                                            LocaleController.getStringWithKey("PromptMaxTotal", R.string.PromptMaxTotal),
                                            maxTotalAmount.toString(),
                                            "USD"
                                        )
                                    )
                                } else if ((amountDec.multiply(usdRate)).compareTo(maxSingleAmount) > 0
                                ) {

                                    showErrorText(
                                        java.lang.String.format(
                                            LocaleController.getStringWithKey("PromptMaxSingle", R.string.PromptMaxSingle),
                                            maxSingleAmount,
                                            "USD"
                                        )
                                    )
                                } else if (count.compareTo(BigDecimal(maxCount)) > 0) {
                                    showErrorText(
                                        java.lang.String.format(
                                            LocaleController.getStringWithKey("PromptMaxCount", R.string.PromptMaxCount),
                                            maxCount
                                        )
                                    )
                                } else if (rpCountEditTextView.text.toString() == "0") {
                                    showErrorText(
                                        LocaleController.getStringWithKey("PromptZeroCount", R.string.PromptZeroCount)
                                    )
                                } else {
                                    hideAmountError()
                                }
                                totalAmountTextView.text = getWalletApi().convert(currency,
                                    totalAmount.toString()
                                )
                            }
                            // 拼手运
                            3 -> {

                                totalAmountTextView.text = getWalletApi().convert(currency,
                                    amountDec.toString()
                                )
                                if ((amountDec.multiply(usdRate)).compareTo(maxDayAmount) > 0
                                ) {
                                    showErrorText(
                                        LocaleController.getStringWithKey("PromptDayMax", R.string.PromptDayMax)
                                    )
                                } else if ((amountDec.multiply(usdRate)).compareTo(maxTotalAmount) > 0
                                ) {

                                    showErrorText(
                                        java.lang.String.format(
                                            LocaleController.getStringWithKey("PromptMaxTotal", R.string.PromptMaxTotal),
                                            maxTotalAmount.toString(),
                                            "USD"
                                        )
                                    )
                                } else if (count.compareTo(BigDecimal(maxCount)) > 0) {
                                    showErrorText(
                                        java.lang.String.format(
                                            LocaleController.getStringWithKey("PromptMaxCount", R.string.PromptMaxCount),
                                            maxCount
                                        )
                                    )
                                } else if (rpCountEditTextView.text.toString() == "0") {
                                    showErrorText(
                                        LocaleController.getStringWithKey("PromptZeroCount", R.string.PromptZeroCount)
                                    )
                                } else if (!TextUtils.isEmpty(rpCountEditTextView.text) &&
                                    (amountDec.multiply(usdRate)).divide(count, 3, BigDecimal.ROUND_DOWN)
                                        .compareTo(maxSingleAmount) > 0
                                ) {
                                    showErrorText(
                                        java.lang.String.format(
                                            LocaleController.getStringWithKey("PromptMaxSingle", R.string.PromptMaxSingle),
                                            maxSingleAmount.toBigInteger(),
                                            "USD"
                                        )
                                    )
                                } else if (TextUtils.isEmpty(rpCountEditTextView.text)) {
                                    hideAmountError()
                                } else {
                                    hideAmountError()
                                }
                            }
                        }
                    }
                }

            }

            override fun afterTextChanged(s: Editable?) {}
        })
        rpAmountEditTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {}

        })
        rpCountEditTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        rpCountEditTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {}

        })
        // Taps on the surrounding layouts move focus and the keyboard to their input, so the whole
        // row acts as the field.
        scopeLayout.setOnClickListener { v -> showScopeDialog(this@PwdRpSendActivity, v) }
        amountLayout.setOnClickListener { v -> focusAmountInput(this, v) }
        countLayout.setOnClickListener { v -> focusCountInput(this, v) }
        coinSelectTextView.setOnClickListener { v -> showCoinSelector(this@PwdRpSendActivity, v) }
        sendButton.setOnClickListener { v -> onSendClick(this, v) }
    }

    /**
     * Shown only when both type options are loaded. The dialog reports a position, and that
     * position's text decides the type: matching PwdRpNormal gives 2 and anything else gives 3.
     */
    private fun showTypeDialog(rp: PwdRpSendActivity, view: View) {
        if (rp.pwdRpTypes.size < 2) return
        RpTypeSelectDialog(rp.parentActivity).apply {
            setOptionTexts(rp.pwdRpTypes[0], rp.pwdRpTypes[1])
            delegate = object : RpTypeSelectDialog.Delegate {
                override fun onOptionSelected(type: Int) {
                    rp.applyType(if (rp.pwdRpTypes[type] == LocaleController.getString(R.string.PwdRpNormal)) 2 else 3)
                    dismiss()
                }
            }
        }.show()

    }

    /**
     * While the random password is active, this text opens the custom-password dialog. Once a
     * custom one is set, it reads Recommend and tapping it brings back randomPwd.
     */
    private fun onCustomClick(binding: PwdRpSendBinding, v: View) {
        if (usingRandomPwd) {
            showPasswordDialog()
        } else {
            usingRandomPwd = true
            binding.customPwdTextView.text = LocaleController.getString(R.string.PwdRpCustom)
            currentPwd = randomPwd
            setPasswordText(currentPwd)
        }
    }

    /**
     * Tapping the digits reopens the dialog only when a custom password is in use. The random one
     * cannot be edited there.
     */
    private fun onNotRandomClick(v: View?) {
        if (!usingRandomPwd) {
            showPasswordDialog()
        }
    }

    /**
     * Needs both scopes. The chosen position is stored as scopeIndex, which indexes pwdRpScopes.
     */
    private fun showScopeDialog(rp: PwdRpSendActivity, view: View) {
        if (rp.pwdRpScopes.size < 2) return
        RpTypeSelectDialog(rp.parentActivity).apply {
            setOptionTexts(rp.pwdRpScopes[0], rp.pwdRpScopes[1])
            delegate = object : RpTypeSelectDialog.Delegate {
                override fun onOptionSelected(type: Int) {
                    rp.applyScopeIndex(type)
                    dismiss()
                }
            }
        }.show()
    }

    private fun focusAmountInput(binding: PwdRpSendBinding, v: View) = binding.run {
        rpAmountEditTextView.requestFocus()
        AndroidUtilities.showKeyboard(rpAmountEditTextView)
    }

    private fun focusCountInput(binding: PwdRpSendBinding, v: View) = binding.run {
        rpCountEditTextView.requestFocus()
        AndroidUtilities.showKeyboard(rpCountEditTextView)
    }

    /**
     * Lists the controller's currencies with its selected currency pre-selected. A pick goes to
     * applyCoinInfo, which also clears the amount.
     */
    private fun showCoinSelector(rp: PwdRpSendActivity, view: View) {
        val data = rp.getPwdRpController().currencies

        PwdRpSelectSheet<CoinInfo>(rp.parentActivity).apply {
            setDialogTitle(LocaleController.getString(R.string.PwdRpSelectCoin))
            setData(data)
            setSelectedItem(rp.getPwdRpController().selectedCurrency)
            delegate = object : PwdRpSelectSheet.OnItemSelectListener<CoinInfo> {
                override fun onItemSelected(item: CoinInfo?) {
                    rp.applyCoinInfo(item)
                }
            }
        }.show()

    }


    /**
     * First step of the send flow. Checks run in this order: a visible error blocks, then balance,
     * then an empty count, then an empty amount, then a zero total.
     */
    private fun onSendClick(binding: PwdRpSendBinding, v: View) {
        // The watcher's error text doubles as the validity flag, so any limit it reports blocks
        // sending.
        if (binding.errorTextView.visibility == View.VISIBLE) {
            return
        }
        val amount = binding.rpAmountEditTextView.text.toString()
        val total = binding.totalAmountTextView.text.toString()
        val count = binding.rpCountEditTextView.text.toString()

        val title = binding.titleEditText.text


        // The total is read back from the displayed total text and compared with the selected
        // coin's balance. A shortfall offers a recharge instead of sending.
        if (BigDecimal(total) > balance) {
            showConfirm(
                LocaleController.getStringWithKey("PwdRpBalanceNotEnough", R.string.PwdRpBalanceNotEnough),
                LocaleController.getStringWithKey("Recharge", R.string.Recharge),
                { w, which ->
                    openWalletRecharge()
                },
                LocaleController.getStringWithKey("Cancel", R.string.Cancel)
            ) { w, which ->
                payDialog?.dismiss()

            }

            return
        } else if (count.isEmpty()) {
            AndroidUtilities.shakeView(binding.rpCountEditTextView)
            return
        } else if (amount.isEmpty()) {
            AndroidUtilities.shakeView(binding.rpAmountEditTextView)
            return
        }

        if (BigDecimal(total).compareTo(BigDecimal.ZERO) == 0) {
            showErrorMessage(LocaleController.getString(R.string.PwdRpAmountErr))
            return
        }
        // An empty title falls back to the same default string used as the hint.
        val spareString = if (title.isNotEmpty()) {
            title.toString()
        } else {
            LocaleController.getString(R.string.PwdRpDefaultTitle)
        }
        // The current time in milliseconds, as a string, is the first value of the pending packet.
        val readTime = System.currentTimeMillis().toString()
        pendingRedPacket = PendingRedPacket(
            readTime,
            currentPwd,
            rpType,
            scopeIndex,
            total.toFloat(),
            count.toInt(),
            "",
            getPwdRpController().address,
            currency,
            spareString
        )
        // The loading view stays up until the walletUpdate reply hides it in
        // didReceivedNotification.
        binding.loadingView.showLoading()
        getWalletApi().requestPayConfig(currency, total)
    }

    /**
     * Passes the pending packet's symbol as "coinType" to the recharge screen.
     */
    private fun openWalletRecharge() {
        val args = Bundle().apply {
            putString("coinType", pendingRedPacket?.symbol)
        }
        presentFragment(ChargeActivity().apply { setArguments(args) })
    }


    /**
     * Third step, reached from the payment sheet. It requires connection state 3, makes a fresh EC
     * key pair, sends its public key and derives encryptionKey from the server's reply before
     * generatePassword runs.
     */
    private fun exchangeKeysAndPay() {
        // 检查网络连接状态
        if (getConnectionsManager().getConnectionState() != 3) {
            AndroidUtilities.runOnUIThread {
                showAlert(
                    LocaleController.getStringWithKey("InternetError", R.string.InternetError),
                    dismissAndFinishListener()
                )
            }
            return
        }
        // Both a null key pair and a thrown exception end in the internal-error alert, which also
        // finishes the fragment.
        val keyPair: KeyPair = try {
            Utilities.generateKeyPair() ?: run {
                FileLog.w("RPM-> generate pubkey error 01")
                showInternalError()
                return
            }
        } catch (e: Exception) {
            FileLog.w("RPM-> generate pubkey error 02$e")
            e.printStackTrace()
            showInternalError()
            return
        }
        // getEncoded(true) gives the compressed encoding of the public point, sent as hex.
        val keyExReq = ExchangeKeyRequest().apply {
            setPublicKey(
                Utilities.bytesToHex((keyPair.public as BCECPublicKey).q.getEncoded(true))
            )
        }
        // The reply is handled on the UI thread. A non-empty first element decides the case: a key
        // result continues, a String is shown as the server's message and anything else is an
        // internal error.
        getWalletApi().exchangePublicKey(keyExReq) { res ->
            AndroidUtilities.runOnUIThread {
                if (res?.isNotEmpty() == true && res[0] is ExchangePublicKeyResult) {
                    val keyExRes = res[0] as ExchangePublicKeyResult
                    encryptionKey = Utilities.computeSharedKey(keyPair.private, keyExRes.getServerPublicKey())
                    // Rejects a null key or one under 16 bytes, because generatePassword copies
                    // 16-byte slices from it.
                    if (encryptionKey == null || encryptionKey!!.size < 16) {
                        showInternalError()
                        return@runOnUIThread
                    }
                    generatePassword()
                } else if (res?.isNotEmpty() == true && res[0] is String) { // 服务端错误
                    val error = res[0] as String
                    showAlert(error, dismissAndFinishListener())
                } else {
                    showInternalError()
                }
            }
        }
    }

    /**
     * Hashes the payment code from the sheet, encrypts the hash with the shared key and hands the
     * hex result to createRedPacket.
     */
    private fun generatePassword() {
        val wallet_pwd = payDialog?.getCode()?.toByteArray()
        // The first digest is fed into a second SHA-256 together with the bytes of "PCPAY", so the
        // result is the hash of the first digest followed by those bytes.
        var sha256 = Utilities.computeSHA256(wallet_pwd) // first hash
        val md: MessageDigest
        try {
            md = MessageDigest.getInstance("SHA-256")
            md.update(sha256)
            sha256 = md.digest("PCPAY".toByteArray()) // second hash
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            FileLog.w("RPM-> SHA256 error")
            showInternalError()
        }
        // The IV is the first 16 bytes of the shared key and the AES key is the last 16. With a
        // 32-byte shared key, that is bytes 0–15 and bytes 16–31.
        val iv = ByteArray(16)
        val key = ByteArray(16)
        System.arraycopy(encryptionKey, 0, iv, 0, 16)
        System.arraycopy(encryptionKey, encryptionKey!!.size - 16, key, 0, 16)
        val encrypted = Utilities.aesEncrypt(sha256, iv, key)
        val hex = Utilities.bytesToHex(encrypted)
        createRedPacket(hex)
    }

    /**
     * Final step. It stores the encrypted hex as the packet's password, sends it, and on non-null
     * data opens PwdRpFragment with the returned token and expiry. Error codes choose the alert
     * shown.
     */
    private fun createRedPacket(password: String) {
        pendingRedPacket?.password = password
        val redPacket = pendingRedPacket ?: return
        getPwdRpController().sendRedPacket(redPacket, { data ->
            if (data != null) {
                presentFragment(
                    PwdRpFragment(Bundle().apply {
                        putString("rpPwd", data.tokenstring)
                        putLong("expireTime", data.expireTime)
                    }), true
                )
                payDialog?.dismiss()
            }
        }) { errorCode, error ->
            when (errorCode) {

                // Account-locked message. Closing it dismisses the sheet and finishes the
                // fragment.
                100004 -> {
                    showAlertWithButton(
                        LocaleController.getStringWithKey("AccountBeLocked", R.string.AccountBeLocked),
                        LocaleController.getStringWithKey("OK", R.string.OK),
                        dismissAndFinishListener()
                    )
                }

                // The server message with two choices. ForgotPassword leaves for payment-code
                // verification. Retry clears the code panel and keeps the sheet open for another
                // try.
                100006 -> {
                    showConfirm(error,
                        LocaleController.getStringWithKey("ForgotPassword", R.string.ForgotPassword),
                        { dialog, which ->
                            payDialog?.dismiss()
                            presentFragment(PaymentCodeVerifyFragment())
                        },
                        LocaleController.getStringWithKey("Retry", R.string.Retry)) { dialog, which ->
                        payDialog?.clearPanel()
                        dialog.dismiss()
                    }

                }

                // Per-packet and per-day limit errors close only the payment sheet and keep the
                // form for editing.
                190001 -> {
                    showAlertWithButton(
                        LocaleController.getStringWithKey("OverAmountUpperLimit", R.string.OverAmountUpperLimit),
                        LocaleController.getStringWithKey("OK", R.string.OK),
                        dismissPayDialogListener()
                    )
                }

                190002 -> {
                    showAlertWithButton(
                        LocaleController.getStringWithKey("OverDayUpperLimit", R.string.OverDayUpperLimit),
                        LocaleController.getStringWithKey("OK", R.string.OK),
                        dismissPayDialogListener()
                    )
                }

                // Insufficient balance offers the same recharge-or-cancel choice as onSendClick.
                190003 -> {
                    showConfirm(
                        LocaleController.getStringWithKey("PwdRpBalanceNotEnough", R.string.PwdRpBalanceNotEnough),
                        LocaleController.getStringWithKey("Recharge", R.string.Recharge),
                        { w, which ->
                            openWalletRecharge()
                        },
                        LocaleController.getStringWithKey("Cancel", R.string.Cancel)
                    ) { w, which ->
                        payDialog?.dismiss()
                    }
                }

                190007 -> {
                    showAlert(
                        error, dismissPayDialogListener()
                    )
                }

                else -> {
                    showAlertWithButton(
                        error,
                        LocaleController.getStringWithKey("OK", R.string.OK),
                        dismissAndFinishListener()
                    )
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from the network callbacks as well. Dismissing
     * the alert finishes the fragment.
     */
    private fun showInternalError() {
        AndroidUtilities.runOnUIThread {
            showAlert(
                LocaleController.getStringWithKey("InternalError", R.string.InternalError),
                dismissAndFinishListener()
            )
        }
    }

    /**
     * Builds the dialog once. Confirming a password switches to custom mode and relabels the
     * toggle text. The dialog is dismissed first if already showing, then shown again.
     */
    private fun showPasswordDialog() {
        if (!::passwordDialog.isInitialized) {
            passwordDialog = PwdRpSetPwdDialog(parentActivity).apply {
                callback = object : PwdRpSetPwdDialog.PwdRpSetPwdCallback {
                    override fun onPasswordSet(password: String) {
                        usingRandomPwd = false
                        currentPwd = password
                        binding.customPwdTextView.text = LocaleController.getString(R.string.PwdRpRecommend)
                        setPasswordText(password)
                    }
                }
            }
        }
        passwordDialog.run {
            if (isShowing) dismiss()
            show()
        }
    }

    /**
     * With the config loaded, rebuilds the type and scope lists, refreshes every dependent view
     * and copies the limits. Otherwise it requests the config and calls itself again on the UI
     * thread when it arrives. A failed request does nothing.
     */
    private fun loadOptions() {
        if (getPwdRpController().isConfigLoaded) {
            val config = getPwdRpController().config
            pwdRpTypes.clear()
            for (type in getPwdRpController().grpmTypes) {
                when (type) {
                    2 -> pwdRpTypes.add(LocaleController.getString(R.string.PwdRpNormal))
                    3 -> pwdRpTypes.add(LocaleController.getString(R.string.PwdRpLucky))
                }
            }
            pwdRpScopes.clear()
            for (scope in getPwdRpController().recvTypes) {
                when (scope) {
                    0 -> pwdRpScopes.add(LocaleController.getString(R.string.PwdRpScopeAll))
                    1 -> pwdRpScopes.add(LocaleController.getString(R.string.PwdRpScopeContact))
                }
            }
            // Forced so the labels are written even when rpType already equals the argument.
            applyType(rpType, true)
            applyScopeIndex(scopeIndex)
            applyCoinInfo(getPwdRpController().selectedCurrency)
            setPasswordText(currentPwd)
            // Without a config object, the default limits stay in force.
            if (config != null) {
                maxCount = config.countLimit.toInt()
                maxTotalAmount = BigDecimal(config.groupLimit)
                maxSingleAmount = BigDecimal(config.signalLimit)
                maxDayAmount = BigDecimal(config.dayLimit)
            }
        } else {
            // 配置加载完成后重新加载选项
            getPwdRpController().loadConfigRequest({
                AndroidUtilities.runOnUIThread { loadOptions() }
            }, { _, _ -> })
        }
    }

    /**
     * Opens the sheet and hands it the pending packet with the config received from walletUpdate.
     */
    private fun showPayDialog(redPacket: PendingRedPacket?) {
        payDialog?.show()
        payDialog?.showPendingRedPacket(redPacket, payConfig)
    }

    /**
     * A null coin is ignored. Otherwise it switches currency, rate, balance and decimal places. A
     * limit string of four characters such as "0.01" gives 4 - 2 = 2 decimal places.
     */
    private fun applyCoinInfo(coin: CoinInfo?) {
        coin?.let {
            selectedCoin = it
            currency = it.symbol
            usdRate = it.usdRate
            decimalPlaces = it.limit.length - 2
            balance = BigDecimal(it.balance)
            // Clearing the amount fires the watcher, which resets the total to the converted zero
            // in the new currency.
            clearAmountInput()
            binding.coinSelectTextView.text = selectedCoin?.symbol
            binding.totalSymbolTextView.text = selectedCoin?.symbol
            binding.balanceTextView.text = LocaleController.formatString(
                R.string.PwdRpBalance, "${coin.balance} ${coin.symbol}"
            )
        }
    }

    private fun setPasswordText(password: String) {
        binding.pwdView.setDigits(password)
    }

    /**
     * index must be valid for pwdRpScopes as currently filled.
     */
    private fun applyScopeIndex(index: Int) {
        scopeIndex = index
        binding.scopeTextView.text = pwdRpScopes[index]
    }

    /**
     * Returns early when the type is unchanged, unless forced. Otherwise it switches labels
     * between per-packet and total amount and clears the amount, because the same number means
     * different sums under each type.
     */
    private fun applyType(type: Int, force: Boolean = false) {
        if (type == rpType && !force) return
        rpType = type
        val binding = binding
        if (type == 2) {
            binding.rpTypeTextView.text = LocaleController.getString(R.string.PwdRpNormal)
            binding.amountLabel.text = LocaleController.getString(R.string.PwdRpAmountSingle)
        } else {
            binding.rpTypeTextView.text = LocaleController.getString(R.string.PwdRpLucky)
            binding.amountLabel.text = LocaleController.getString(R.string.PwdRpAmountTotal)
        }
        clearAmountInput()
    }

    /**
     * Closes only the payment sheet, and only while the fragment still has a parent layout.
     */
    private fun dismissPayDialogListener() = DialogInterface.OnDismissListener {
        if (parentLayout != null) {
            payDialog?.dismiss()
        }
    }

    /**
     * Used for errors after which the form is abandoned. It closes the sheet and leaves the
     * screen.
     */
    private fun dismissAndFinishListener() = DialogInterface.OnDismissListener {
        payDialog?.dismiss()
        finishFragment()
    }

    /**
     * The visible state set here is what onSendClick checks to block sending.
     */
    private fun showErrorText(msg: String) = binding.errorTextView.run {
        visibility = View.VISIBLE
        text = msg
    }

    private fun hideAmountError() {
        binding.errorTextView.visibility = View.GONE
    }


    private fun clearAmountInput() {
        binding.rpAmountEditTextView.setText("")
    }


}

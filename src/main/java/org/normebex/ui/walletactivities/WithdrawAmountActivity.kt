/*
 * Drives a withdrawal screen: it reads method flags and bound-account details from the fragment
 * arguments, asks walletRequestManager for the withdrawal limit record, and fills limits, balance,
 * daily counts and the account list when withdrawLimitLoaded arrives. A text watcher checks each
 * amount edit against balance, minimum, maximum and the daily count, and enables the submit button
 * only when all pass, showing a fee preview. Submitting resolves an account for the chosen method
 * and opens a six-box password dialog. On the sixth digit the screen exchanges a fresh EC public
 * key with the server, encrypts the password and sends the withdrawal. Results come back through
 * NotificationCenter observers that are added in onFragmentCreate and removed in
 * onFragmentDestroy, so the two lists must stay in step.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.math.BigDecimal
import java.security.KeyPair
import kankan.wheel.widget.WheelView
import kankan.wheel.widget.adapters.ArrayWheelAdapter
import x260ky.m720gs.a2m0t.wz00h.R
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.ReqWithdraw
import org.normebex.messenger.Utilities
import org.normebex.messenger.WithdrawAccount
import org.normebex.messenger.WithdrawLimitData
import org.normebex.messenger.WithdrawResult
import org.normebex.messenger.wallet.RequestKeys
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.messenger.wallet.WalletInputUtils
import org.normebex.messenger.ToastUtils2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.EditTextBoldCursor
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.myviews.pwlib.PasswordDialog

/**
 * Withdraw amount screen: collects the input amount, enforces the
 * withdrawal rate limits, opens the password-payment flow with fee
 * preview.
 */
class WithdrawAmountActivity(args: Bundle) : BaseFragment(args),
    NotificationCenter.NotificationCenterDelegate {

    //手续费
    private var withdrawFee = 0.0f
    /**
     * Read from walletLimit in onFragmentCreate; 0.0 when no limit is cached.
     */
    private var rechargeSingleFee = 0.0
    /**
     * Argument flag; when type is 0 it makes method index 2 a default candidate in createView.
     */
    private var unEnabled = false

    /**
     * Copied from walletLimit at creation, or 0 when walletLimit is null.
     */
    private var rechargeDailyCountMax = 0
    private var rechargeDailyCount = 0

    /**
     * Replaced on every withdrawLimitLoaded; stays null until then, so hasSelectedAccount finds
     * nothing before the first load.
     */
    private var withdrawList:ArrayList<WithdrawAccount>? = null //全部提现账户
    /**
     * Balance in cents, as the watcher and the success handler both treat it: they scale it or the
     * amount by 100 before comparing or subtracting.
     */
    private var userMoney: Long = 0
    /**
     * Remaining withdrawals are shown as withdrawDailyCountMax minus withdrawDailyCount; when the
     * two are equal the watcher keeps the button disabled.
     */
    private var withdrawDailyCountMax = 0
    private var withdrawDailyCount = 0
    /**
     * When this is 1 the watcher skips the single-withdrawal maximum check.
     */
    private var userType = 0   // 0-普通用户 1-vip

    //启用备选
    private var ysfEnabled = false
    /**
     * Together with the other enable and bind flags, these arguments decide the default method in
     * createView and the entries in the picker.
     */
    private var aliEnabled = false
    private var aliBind = false
    private var bankBind = false
    private var wxEnabled = false
    /**
     * Set to 0 in onFragmentCreate when the arguments carry any value under the bind key checked
     * there; otherwise it stays 1.
     */
    private var bindType = 1

    //视图
    private lateinit var amountView: EditTextBoldCursor
    private lateinit var rechargeButton: Button
    /**
     * Created lazily by showProgressDialog and reused until dismissProgressDialog clears it.
     */
    private var progressDialog: AlertDialog2? = null
    /**
     * Stored in createView so the bottom-sheet picker can inflate its layout later.
     */
    private var attachedContext: Context? = null
    private lateinit var methodLayout: LinearLayout
    private lateinit var methodNameView: TextView
    /**
     * Shows the remaining daily count, the validation message or the fee preview, in gray or red
     * depending on the watcher's verdict.
     */
    private lateinit var limitDesView: TextView     //充值限额
    private lateinit var typeViewText: TextView

    //默认方式
    private var type = -1
    /**
     * -1 means no method. In withdraw mode 0 and 1 pair with account types 1 and 2 in
     * hasSelectedAccount, and with bind types -1 and -2 in showProgressDialog.
     */
    private var selectedMethod = -1   //0-支付宝 1-银行卡

    /**
     * Yuan strings produced by centsToYuan; they are filled only by withdrawLimitLoaded and parsed
     * with BigDecimal in the watcher.
     */
    private var withdrawMax = ""
    private var withdrawMin = ""
    /**
     * Recharge range taken from walletLimit; used for the first amount hint in initViews.
     */
    private var rechargeMax = ""
    private var rechargeMin = ""
    /**
     * Also converted from walletLimit cents to yuan at creation.
     */
    private var ysfMin = ""
    private var ysfMax = ""
    /**
     * -1 until hasSelectedAccount finds an account matching selectedMethod; it is then sent as the
     * target account in ReqWithdraw.
     */
    private var selectedAccountId = -1L

    /**
     * Trimmed to its last four characters in onFragmentCreate and shown as "bankName(1234)" in the
     * picker and the method label.
     */
    private var bankNumber = ""
    private var bankName = ""

    /**
     * Tokens returned by sendInputPayment; onFragmentDestroy hands them to enableTokens.
     */
    private var requestIds: ArrayList<Int> = ArrayList()

    /**
     * Runs before createView, so every field the view code reads from the arguments or walletLimit
     * is set here.
     */
    override fun onFragmentCreate(): Boolean {

        // 1 selects the withdraw behaviour in the watcher, the picker and the click handler; 0 is
        // the default.
        type = arguments.getInt("type", 0)
        ysfEnabled = arguments.getBoolean("ysfEnabled", false)
        aliEnabled = arguments.getBoolean("aliEnabled", false)
        wxEnabled = arguments.getBoolean("wxEnabled", false)
        aliBind = arguments.getBoolean("aliBind", false)
        unEnabled = arguments.getBoolean("unEnabled", false)
        bankBind = arguments.getBoolean("bankBind", false)
        bankNumber = arguments.getString("bankNum", "")
        bankName = arguments.getString("bankName", "")
        // For example "12345678" becomes "5678"; a value of four or fewer characters is kept as
        // is.
        if (bankNumber.isNotEmpty() && bankNumber.length > 4) {
            bankNumber = bankNumber.substring(bankNumber.length - 4)
        }
        if (arguments.get("AlipayBind") != null) {
            bindType = 0
        }
        // When walletLimit is null every recharge bound falls back to centsToYuan of zero;
        // otherwise each cents field is converted to a yuan string.
        rechargeSingleFee = walletRequestManager.walletLimit?.rechargeSingleFee ?: 0.0
        rechargeMin = if (walletRequestManager.walletLimit == null) WalletErrors.centsToYuan(BigDecimal.valueOf(0.0))
            else WalletErrors.centsToYuan(BigDecimal.valueOf(walletRequestManager.walletLimit?.rechargeSingleMin!!.toLong()))
        rechargeMax = if (walletRequestManager.walletLimit == null) WalletErrors.centsToYuan(BigDecimal.valueOf(0.0))
            else WalletErrors.centsToYuan(BigDecimal.valueOf(walletRequestManager.walletLimit?.rechargeSingleMax!!.toLong()))
        ysfMin = if (walletRequestManager.walletLimit == null) WalletErrors.centsToYuan(BigDecimal.valueOf(0.0))
        else WalletErrors.centsToYuan(BigDecimal.valueOf(walletRequestManager.walletLimit?.ysfRechargeSingleMin!!.toLong()))
        ysfMax = if (walletRequestManager.walletLimit == null) WalletErrors.centsToYuan(BigDecimal.valueOf(0.0))
        else WalletErrors.centsToYuan(BigDecimal.valueOf(walletRequestManager.walletLimit?.ysfRechargeSingleMax!!.toLong()))
        // Daily recharge counts default to 0 when no limit is cached.
        rechargeDailyCount = if (walletRequestManager.walletLimit == null) 0 else walletRequestManager.walletLimit?.rechargeDailyCount!!
        rechargeDailyCountMax = if (walletRequestManager.walletLimit == null) 0 else walletRequestManager.walletLimit?.rechargeDailyCountMax!!

        // Each observer added here has a matching removeObserver in onFragmentDestroy; adding a
        // notification means updating both lists.
        notificationCenter.addObserver(this, NotificationCenter.withdrawRequested)
        notificationCenter.addObserver(this, NotificationCenter.withdrawError)
        notificationCenter.addObserver(this, NotificationCenter.withdrawSuccess)
        notificationCenter.addObserver(this, NotificationCenter.withdrawFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletRequestFailed)
        notificationCenter.addObserver(this, NotificationCenter.withdrawLimitLoadFailed)
        notificationCenter.addObserver(this, NotificationCenter.withdrawLimitLoaded)
        notificationCenter.addObserver(this, NotificationCenter.rechargeLimitLoadFailed)
        notificationCenter.addObserver(this, NotificationCenter.rechargeLimitLoaded)
        return true
    }

    /**
     * Called when fragment is destroyed
     * Unregister notification observers
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Passes every request token this screen created back to the manager before the observers
        // go away.
        walletRequestManager.enableTokens(requestIds)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawRequested)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawError)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawSuccess)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletRequestFailed)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawLimitLoadFailed)
        notificationCenter.removeObserver(this, NotificationCenter.withdrawLimitLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.rechargeLimitLoadFailed)
        notificationCenter.removeObserver(this, NotificationCenter.rechargeLimitLoaded)
    }

    /**
     * initViews must run before updateMethodName, because that method writes the lateinit label
     * views that initViews assigns.
     */
    override fun createView(context: Context?): View {
        attachedContext = context
        initActionBar()
        initViews(context)


        var selectedM = -1
        // For type 0 later assignments override earlier ones, so the priority is aliEnabled, then
        // wxEnabled, unEnabled and ysfEnabled; with wx and un both enabled the result is 1.
        when(type) {
            0 -> {
                selectedM = if (ysfEnabled) 3 else selectedM
                selectedM = if (unEnabled) 2 else selectedM
                selectedM = if (wxEnabled) 1 else selectedM
                selectedM = if (aliEnabled) 0 else selectedM
            }
            // For type 1 bankBind overrides aliBind, and when both are bound the method falls back
            // to 0.
            1 -> {
                selectedM = if (aliBind) 0 else selectedM
                selectedM = if (bankBind) 1 else selectedM
                if (aliBind && bankBind) {
                    selectedM = 0
                }
            }
        }
        selectedMethod = selectedM
        updateMethodName(selectedMethod)
        // The limit request is sent last, because its notification handler writes into views that
        // must already exist.
        requestWithdrawLimits()
        return fragmentView
    }

    /**
     * The back item id -1 and a tap on the title both close the fragment.
     */
    private fun initActionBar() {
        actionBar.setTitle(LocaleController.getString("WithdrawAmount", R.string.WithdrawAmount))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        val titleView = actionBar.titleView
        titleView?.setOnClickListener { finishFragment() }
    }

    /**
     * Builds a wheel bottom sheet listing the bound withdraw accounts; entries are added only when
     * type is 1.
     */
    private fun showMoneyMethodPicker() {
        val items = ArrayList<String>()
        val builder = BottomSheet.BottomSheetBuilder(attachedContext, false)
        val contentView = LayoutInflater.from(attachedContext).inflate(R.layout.money_method_picker_layout, null)
        val bottomSheet = builder.setCustomView(contentView).create()
        if (type == 1) {
            if (aliBind) {
                items.add(LocaleController.getString("Ali", R.string.Ali))
            }
            if (bankBind) {
                items.add("$bankName($bankNumber)")
            }
            // With both accounts bound the list is rebuilt in a fixed order: index 0 for the Ali
            // entry and index 1 for the bank, which matches selectedMethod values.
            if (aliBind && bankBind) {
                items.removeAll(items)
                items.add(LocaleController.getString("Ali", R.string.Ali))
                items.add("$bankName($bankNumber)")
            }
        }
        val moneyMethodView:WheelView = contentView.findViewById(R.id.moneyMethodView)
        val sheetCancel:TextView = contentView.findViewById(R.id.sheet_cancel)
        val sheetDone:TextView = contentView.findViewById(R.id.sheet_done)

        sheetCancel.text = LocaleController.getString("Cancel", R.string.Cancel)
        sheetDone.text = LocaleController.getString("RefreshComplete", R.string.RefreshComplete)

        // The wheel index maps to a method value only when both entries exist, which is why Done
        // ignores single-entry lists.
        val names = items.toTypedArray()

        val adapter = ArrayWheelAdapter(attachedContext, names, R.layout.item_text_layout_01, R.id.id_tv)
        moneyMethodView.setViewAdapter(adapter)
        moneyMethodView.setVisibleItems(4)

        // Label of the current method, so the wheel opens on the current choice.
        val selectedName = when (type) {
            1 ->when (selectedMethod) {
                    0 -> LocaleController.getString("Ali", R.string.Ali)
                    1 -> "$bankName($bankNumber)"
                else -> ""
            }
            else -> ""
        }

        selectWheelDefault(moneyMethodView, names, selectedName)
        bottomSheet.show()
        sheetCancel.setOnClickListener { bottomSheet.dismiss() }
        // With one entry the selection is left as it is, because wheel index 0 would wrongly mean
        // method 0 even when the only entry is the bank; the sheet closes on Done only when the
        // list is not empty.
        sheetDone.setOnClickListener {
            if (names.isNotEmpty()){
                if (names.size != 1) {
                    updateMethodName(if(type==1){moneyMethodView.getCurrentItem()}else{-1})
                }
                bottomSheet.dismiss()
            }
        }
    }

    //region initViews 初始化视图
    private fun initViews(context: Context?) {
        // Uses the recharge layout; the recharge hint set here is replaced by the withdraw range
        // once limits load.
        fragmentView = View.inflate(context, R.layout.activity_recharge_amount_new, null)
        amountView = fragmentView.findViewById(R.id.amountView)
        methodLayout = fragmentView.findViewById(R.id.moneyMethodLayout)
        rechargeButton = fragmentView.findViewById(R.id.rechargeView)
        methodNameView = fragmentView.findViewById(R.id.methodNameView)
        limitDesView = fragmentView.findViewById(R.id.limitDesView)

        typeViewText = fragmentView.findViewById(R.id.typeViewText)
        typeViewText.text = LocaleController.getString("RechargeMethod", R.string.RechargeMethod)

        amountView.setBackground(null)
        // The button starts disabled, and only the watcher's checks turn it on.
        rechargeButton.setEnabled(false)
        rechargeButton.setBackground(AndroidUtilities.createRoundRectDrawable(4f, Theme.getColor("key_rechargeButtonBg")))
        // WalletInputUtils sets up amount input first; the filters set further down replace the
        // view's filter array.
        WalletInputUtils.applyAmountInput(amountView)
        methodLayout.setVisibility(View.VISIBLE)
        amountView.setHint(String.format(LocaleController.getString("TopupRange", R.string.TopupRange), "$rechargeMin-$rechargeMax"))

        // At this point the daily counts are still 0, so the label reads zero remaining until
        // withdrawLimitLoaded rewrites it.
        if (type == 1) {

            rechargeButton.setText(LocaleController.getString("WithDraw", R.string.WithDraw))
            limitDesView.text = String.format(
                LocaleController.getString("WithdrawTimeRange", R.string.WithdrawTimeRange), (withdrawDailyCountMax -withdrawDailyCount).toString()
            )
        }
        AndroidUtilities.showKeyboard(amountView)
        // The amount must be non-empty and greater than zero (compareTo returns 1); otherwise an
        // illegal-amount toast appears.
        rechargeButton.setOnClickListener {
            if (amountView.text.toString().isNotEmpty() && BigDecimal(amountView.text.toString()).compareTo(
                    BigDecimal.valueOf(0L)) == 1) {
                if ( type == 1) {

                    // hasSelectedAccount also stores selectedAccountId, which
                    // encryptAndSubmitPassword later sends.
                    if (hasSelectedAccount()) {
                        // 继续提交
                        showPaymentPasswordDialog()
                    }else {
                        // With no matching account, alertType 1 shows OK and Cancel buttons, and
                        // OK opens the bind screen for the chosen method.
                        showProgressDialog(if (selectedMethod==0) LocaleController.getString("UnBindAliPay", R.string.UnBindAliPay) else LocaleController.getString("UnBindBank", R.string.UnBindBank), 1, 0, true)
                    }
                }
            } else {
                ToastUtils2.showToast("IllegalAmount", R.string.IllegalAmount, parentActivity, 0)
            }
        }

        methodLayout.setOnClickListener {
            showMoneyMethodPicker()
        }

        // Caps input at two decimal places; see AmountInputFilter.
        val amountFilter = AmountInputFilter()
        amountView.setFilters(arrayOf(amountFilter))
        amountView.requestFocus()
        amountView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty field counts as zero for the checks below.
                var amount: BigDecimal = BigDecimal.valueOf(0)
                if (amountView.text.toString().isNotEmpty()) {
                    amount = BigDecimal(amountView.text.toString())
                }
                if ( type == 1) {

                    // Once the daily limit is reached the button stays disabled, whatever the
                    // amount.
                    if (withdrawDailyCount==withdrawDailyCountMax){
                        updateRechargeButton(false)
                        limitDesView.setTextColor(Color.RED)
                    }else {

                        if (amountView.text.toString().isEmpty()) {
                            updateRechargeButton(false)
                            limitDesView.text = String.format(
                                LocaleController.getString("WithdrawTimeRange", R.string.WithdrawTimeRange),
                                (withdrawDailyCountMax-withdrawDailyCount).toString()
                            )
                            limitDesView.setTextColor(Color.GRAY)
                        }else {

                            // The amount is scaled to cents and both sides go through centsToYuan
                            // before comparing; for example 12.34 becomes 1234 and is checked
                            // against userMoney as yuan.
                            val amount1 = amount.multiply(BigDecimal.valueOf(100))
                            //余额小于需要提现的金额
                            if (BigDecimal(WalletErrors.centsToYuan(amount1)) > BigDecimal(WalletErrors.centsToYuan(
                                    BigDecimal.valueOf(userMoney)))){
                                updateRechargeButton(false)
                                limitDesView.text = LocaleController.getString("BalanceLow", R.string.BalanceLow)
                                limitDesView.setTextColor(Color.RED)
                            }else if (amount < BigDecimal(withdrawMin)) {
                                updateRechargeButton(false)
                                limitDesView.text = String.format(
                                    LocaleController.getString("WithdrawLimtHint", R.string.WithdrawLimtHint), withdrawMin
                                )
                                limitDesView.setTextColor(Color.RED)
                            } else if (amount > BigDecimal(withdrawMax) && userType != 1) {
                                updateRechargeButton(false)
                                limitDesView.text = String.format(
                                    LocaleController.getString("WithdrawMaxHint", R.string.WithdrawMaxHint), withdrawMax
                                )
                                limitDesView.setTextColor(Color.RED)
                            } else {
                                // Fee preview example: amount 100 and withdrawFee 0.006 give a fee
                                // of 0.600, shown as 0.60 with a rate of 0.60%, and an arrival of
                                // 100 - 0.60 = 99.40; with a zero fee the label is blank.
                                updateRechargeButton(true)
                                limitDesView.setTextColor(Color.GRAY)
                                limitDesView.text = if (withdrawFee != 0.0f)
                                    "提现需收取" + formatAmount((amount.multiply(BigDecimal(withdrawFee.toString()))).toString()) + " 元的手续费(费率" + formatAmount((withdrawFee*100).toString()) + "%),实际到帐" +
                                            (amount.subtract(BigDecimal(formatAmount((amount.multiply(BigDecimal(withdrawFee.toString()))).toString()))).toString()) + " 元 " else ""
                            }
                        }
                    }
                }
            }
        })
    }
    //endregion

    private fun updateRechargeButton(enabled: Boolean) {
        // A disabled button is drawn at 30% alpha.
        rechargeButton.setEnabled(enabled)
        if (enabled) {
            rechargeButton.setAlpha(1f)
        } else {
            rechargeButton.setAlpha(0.3f)
        }
    }

    /**
     * Picks the wheel row whose text is a prefix of str; the loop does not stop at the first hit,
     * so the last matching index wins. Null or empty input leaves the wheel unchanged.
     */
    private fun selectWheelDefault(wheelView: WheelView?, arrayData: Array<String>?, str: String?) {
        if (!TextUtils.isEmpty(str) && arrayData != null && wheelView != null) {
            for (item in arrayData.withIndex()) {
                if (str!!.startsWith(item.value)) {
                    wheelView.setCurrentItem(item.index)
                }
            }
        }
    }

    // 更新提交方式
    private fun updateMethodName(selectedMethod: Int) {
        // Also writes the selectedMethod field when the argument is 0 or 1; -1 or any other value
        // leaves the field alone. For types other than 1 the label is cleared.
        var name = ""
        if (type==1){
            typeViewText.text = LocaleController.getString("WithdrawMethod", R.string.WithdrawMethod)
            name = when (selectedMethod){
                -1 -> {""}
                0 ->{this@WithdrawAmountActivity.selectedMethod = 0
                    // Method 0 shows the same label whether or not an account is bound.
                    if (hasSelectedAccount()){
                        LocaleController.getString("Ali", R.string.Ali)
                    }else {
                        LocaleController.getString("Ali", R.string.Ali)
                    }}
                1 ->{this@WithdrawAmountActivity.selectedMethod = 1
                    // A bound bank account shows the name with its last four digits; otherwise a
                    // generic bank label appears.
                    if (hasSelectedAccount()){
                        "$bankName($bankNumber)"
                    }else {
                        LocaleController.getString("BankPay", R.string.BankPay)
                    }}
                else -> {""}
            }
        }
        methodNameView.text = name
    }

    // 加密密码并提交
    private fun encryptAndSubmitPassword(password: String) {
        // The flow is: make an EC key pair, send its compressed public point, then use the
        // returned server key and its id to encrypt the password before the withdrawal request is
        // sent.
        var aesCodePwd = ""
        var publicKeyId = 0
        var keypair : KeyPair? = null
        try {
            //生成自己的DH交换key。
            keypair = Utilities.generateKeyPair()
            // A null key pair ends the flow with only a log line.
            if (keypair == null) {
                FileLog.w("Wallet-> generate pubkey error 01")
                return
            }
        } catch (e: Exception) {
            FileLog.w("Wallet-> generate pubkey error 02$e")
            e.printStackTrace()
        }

        val pk = keypair?.public as BCECPublicKey
        // The public point is compressed (true) and hex-encoded before being sent in the key
        // exchange.
        var aesPublicKey = Utilities.bytesToHex(pk.getQ().getEncoded(true))
        var tempAesPwd = ""
        walletRequestManager.requestPublicKey(aesPublicKey) { response ->
            AndroidUtilities.runOnUIThread {
                var mExchgPubKeyResponse = response[0] as ExchgPubKey
                // Only "ERR_OK" goes on; any other errno is shown as a toast.
                if (mExchgPubKeyResponse.errno == "ERR_OK") {
                    publicKeyId = mExchgPubKeyResponse.data.pubkeyid
                    aesPublicKey = mExchgPubKeyResponse.data.publickey

                    tempAesPwd = password
                    // Combines the password, the server's public key and this key pair; an empty
                    // result means encryption failed and nothing is sent.
                    aesCodePwd = Utilities.getAesPwdKey(password, aesPublicKey, keypair)
                    // ReqWithdraw carries the user id, the server key id, the current time
                    // multiplied by 1000, the encrypted password, selectedAccountId, the amount in
                    // cents (12.34 becomes 1234) and the device name. The request-type constant is
                    // the same one that the walletRequestFailed handler compares with args[3].
                    if (aesCodePwd != "") {
                        //向服务器请求
                        requestIds.add(
                            walletRequestManager.sendInputPayment(
                            RequestKeys.requestType(1731575203L),
                            Gson().toJson(
                                ReqWithdraw(
                                    connectionsManager.userId,
                                        publicKeyId,
                                        connectionsManager.currentTime*1000L,
                                        aesCodePwd,
                                        selectedAccountId,
                                        BigDecimal(amountView.text.toString()).multiply(BigDecimal.valueOf(100L)).toLong(),
                                        Build.DEVICE
                                )
                            )
                            )
                        )
                    } else {
                        // Shown when getAesPwdKey returns an empty string.
                        Toast.makeText(parentActivity, "aesCbcEncryptFailed", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Shows the raw errno from the key exchange.
                    Toast.makeText(parentActivity, mExchgPubKeyResponse.errno, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Rounds to two decimals with BigDecimal rounding mode 6, half-even: 0.605 gives 0.60 and
     * 0.615 gives 0.62.
     */
    private fun formatAmount(amount:String):String {
        return BigDecimal(amount).setScale(2, 6).toString()
    }

    // 查询提提现额度限制
    private fun requestWithdrawLimits() {
        // This screen fills its withdraw limits only when the withdrawLimitLoaded notification
        // arrives; withdrawLimitLoadFailed opens a retry dialog.
        walletRequestManager.requestLimitRecord()
    }

    /**
     * Takes the first account in list order whose accountType fits selectedMethod (0 pairs with 1,
     * 1 with 2) and stores its id. It returns false for a null list, no match or method -1, and
     * then leaves selectedAccountId unchanged.
     */
    private fun hasSelectedAccount():Boolean {

        withdrawList?.forEach {
            if (selectedMethod == 0 && it.accountType == 1) {
                selectedAccountId = it.accountId
                return true
            }
            if (selectedMethod == 1 && it.accountType == 2) {
                selectedAccountId = it.accountId
                return true
            }
        }
        return false
    }

    // 显示密码输入对话框
    private fun showPaymentPasswordDialog() {
        // Declared before the builder so the listeners can dismiss it; it is assigned only after
        // create().
        var passwordDialog: PasswordDialog? = null
        // Same fee math as the preview: the fee is rounded to two decimals and subtracted from the
        // amount, so the dialog shows the arrival amount.
        val feeNum = formatAmount(BigDecimal(amountView.text.toString()).multiply(BigDecimal(withdrawFee.toString())).toString())
        val moneyNum = BigDecimal(amountView.text.toString()).subtract(BigDecimal(feeNum)).toString()
        val moneyText = formatAmount(moneyNum)
        // Six boxes match the length check below, which submits on the sixth digit.
        val builder = PasswordDialog.Builder(parentActivity)
            .setBoxCount(6)
            .setCancelable(false)
            .setAmountText(moneyText)
            .setContent(LocaleController.getString("ArriveAmount", R.string.ArriveAmount))
            .requestFocusAndShowKeyboard()
            .setPositiveListener { _, _, text ->
                org.normebex.messenger.FileLog.d("positive clicked")
            }
            .setLengthListener { password, length ->
                if (length == 6) {
                    // 输满6位后，进入验证状态
                    encryptAndSubmitPassword(password.toString())
                    // The dialog closes right after submission, and the result comes back through
                    // notifications.
                    passwordDialog?.dismiss()
                }
            }
        // Forgot-password opens PaymentCodeVerifyFragment and closes the dialog.
        builder.setForgetPasswordListener { _ ->
            //忘记密码
            presentFragment(PaymentCodeVerifyFragment(), true)
            passwordDialog?.dismiss()
        }
        val created = builder.create()
        passwordDialog = created
        created.show()
    }

    // 显示进度对话框
    private fun showProgressDialog(message: String, alertType:Int = -1, dialogType: Int = 1, showButtons: Boolean = false, isNeedFinish: Boolean = true) {
        // dialogType takes effect only when a new dialog is created; a reused dialog keeps the
        // type it was made with.
        if (progressDialog == null) {
            progressDialog = AlertDialog2(parentActivity, dialogType)
        }
        progressDialog?.setMessage(message)
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)
        // alertType 1 applies only in withdraw mode: OK opens BindAccountFragment with type -1 for
        // method 0 or -2 for method 1.
        if (alertType == 1 && type==1 && showButtons) {
            progressDialog?.setButton(
                DialogInterface.BUTTON_POSITIVE,
                LocaleController.getString("OK", R.string.OK)
            ) { _, i ->
                if (selectedMethod==0){
                    //支付宝绑定
                    val mapping = Bundle()
                    mapping.putInt("type", -1)
                    presentFragment(BindAccountFragment(mapping))
                }else if (selectedMethod==1){
                    //银行卡绑定
                    val mapping = Bundle()
                    mapping.putInt("type", -2)
                    presentFragment(BindAccountFragment(mapping))
                }
                progressDialog?.dismiss()
            }
            progressDialog?.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                LocaleController.getString("Cancel", R.string.Cancel)
            ) { _, i ->
                progressDialog?.dismiss()
            }
        } else if (alertType == 2 && showButtons) {
            // alertType 2 is a retry: OK re-requests the withdraw limits when type is 1 or the
            // wallet limit when type is 0; Cancel also closes the screen when isNeedFinish is
            // true.
            progressDialog?.setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("OK", R.string.OK)) { _, i ->
                if (type==1){
                    //提现额度
                    walletRequestManager.requestLimitRecord()
                }else if (type==0){
                    //充值限额
                    walletRequestManager.requestWalletLimit()
                }
                progressDialog?.dismiss()
            }
            progressDialog?.setButton(DialogInterface.BUTTON_NEGATIVE, LocaleController.getString("Cancel", R.string.Cancel)) { _, i ->
                progressDialog?.dismiss()
                if (isNeedFinish) {
                    finishFragment()
                }
            }
        } else if (alertType == 3 && showButtons) {
            // alertType 3 has a single OK button that may also close the screen.
            progressDialog?.setButton(DialogInterface.BUTTON_POSITIVE, LocaleController.getString("OK", R.string.OK)) { _, i ->
                progressDialog?.dismiss()
                if (isNeedFinish) {
                    finishFragment()
                }
            }
        }
        progressDialog?.show()
    }

    //隐藏进度对话框
    private fun dismissProgressDialog() {
        // Clearing the field makes the next showProgressDialog build a fresh dialog.
        progressDialog?.dismiss()
        progressDialog = null
    }

    // 接收通知
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // In walletRequestFailed, args[2] holds the error code and args[3] the request type; a
        // failed withdrawal gets an error dialog on top of the toast that every failure gets.
        if (id == NotificationCenter.walletRequestFailed) {
            // 请求出错
            dismissProgressDialog()
            if (args[3] as? Long == 1731575203L) {
                WalletErrors.showErrorDialog(parentActivity, null, WalletErrors.getErrorMessage(args[2] as? Int))
            }
            Toast.makeText(parentActivity, WalletErrors.getErrorMessage(args[2] as Int), Toast.LENGTH_SHORT).show()
            // Turns the button back on and restores its background so the user can try again.
            rechargeButton.setEnabled(true)
            rechargeButton.setBackgroundResource(R.drawable.wallet_page_recharge_btn_bg)
            limitDesView.setTextColor(Color.GRAY)
            // Setting the same text again fires the watcher, which recomputes the button state and
            // the label, then the cursor goes back to the end.
            amountView.setText(amountView.text)
            amountView.setSelection(amountView.text.length)
        } else if (id == NotificationCenter.withdrawSuccess) {
            // 提现成功
            ToastUtils2.showToast("PotatoWithdrawSuccess", R.string.PotatoWithdrawSuccess, parentActivity, 0)
            // The new balance in cents is the old one minus the amount and its fee; for example
            // 10000 - (5000 + 5000 × 0.006) = 4970.
            val normalWallet = BigDecimal.valueOf(userMoney)
                .subtract(BigDecimal(amountView.text.toString()).multiply(BigDecimal.valueOf(100L)).add(BigDecimal(amountView.text.toString()).multiply(BigDecimal.valueOf(100L)).multiply(BigDecimal(withdrawFee.toString()))))
            val user = walletRequestManager.balanceInfo
            user?.setMoney(normalWallet.toDouble())
            // Other screens are told about the new balance before this one closes.
            notificationCenter.postNotificationName(NotificationCenter.walletBalanceChanged)

            finishFragment()
        } else if (id == NotificationCenter.withdrawFailed) {
            // 支付失败
            dismissProgressDialog()
            // Code 17 is a wrong password: when freezeTime is 0 a dialog shows the error count and
            // offers retry or a password reset.
            val inputRet = args[0] as WithdrawResult
            if (inputRet.code == 17) {
                //密码验证失败(密码错误)
                if (inputRet.data.freezeTime == 0) {
                    showConfirmDialog(
                        String.format(LocaleController.getString("WrongPwd", R.string.WrongPwd),inputRet.data.errortimes), LocaleController.getString("RetryLater", R.string.RetryLater), DialogInterface.OnClickListener {
                                _, _ -> visibleDialog.dismiss()
                        }, LocaleController.getString("ForgotPassword", R.string.ForgotPassword), DialogInterface.OnClickListener {
                                _, _ -> presentFragment(PaymentCodeVerifyFragment(),true)
                        }
                    )
                }
            } else if (inputRet.code == 27) {
                //密码输入次数过多,钱包被冻结
                showConfirmDialog(
                    String.format(LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint),inputRet.data.errortimes, inputRet.data.freezeTime), LocaleController.getString("RetryLater", R.string.RetryLater), DialogInterface.OnClickListener {
                            _, _ -> visibleDialog.dismiss() }, LocaleController.getString("ForgotPassword", R.string.ForgotPassword), DialogInterface.OnClickListener {
                            _, _ -> presentFragment(PaymentCodeVerifyFragment(),true)
                    }
                )

            } else {
                // Any other code is shown as the error description from WalletErrors.
                showAlert(WalletErrors.getErrorDescription(inputRet.code))
            }
        } else if (id == NotificationCenter.withdrawError) {
            dismissProgressDialog()
            // withdrawError carries only an Int error code in args[0].
            showAlert(WalletErrors.getErrorDescription(args[0] as Int))
        } else if (id == NotificationCenter.withdrawLimitLoaded) {
            // 提现额度
            dismissProgressDialog()
            // A null payload resets the fee, limits, balance, counts and userType to zero.
            val mWithdraw: WithdrawLimitData? = args[0] as? WithdrawLimitData
            withdrawFee = mWithdraw?.withdrawSingleFee ?: 0.0f
            withdrawMin = if (mWithdraw == null) WalletErrors.centsToYuan(BigDecimal.valueOf(0.0))
            else WalletErrors.centsToYuan(BigDecimal.valueOf(mWithdraw?.withdrawSingleMin ?: 0L))
            withdrawMax = if (mWithdraw == null) WalletErrors.centsToYuan(BigDecimal.valueOf(0.0))
            else WalletErrors.centsToYuan(BigDecimal.valueOf(mWithdraw?.withdrawSingleMax ?: 0L))
            amountView.setHint(String.format(LocaleController.getString("WithdrawRange", R.string.WithdrawRange), "$withdrawMin-$withdrawMax"))
            withdrawList = mWithdraw?.withdrawList
            userMoney = mWithdraw?.money ?: 0L
            withdrawDailyCount = mWithdraw?.withdrawDailyCount ?: 0
            withdrawDailyCountMax = mWithdraw?.withdrawDailyCountMax ?: 0
            userType = mWithdraw?.userType ?: 0   // 0-普通用户 1-vip
            limitDesView.text = String.format(
                LocaleController.getString("WithdrawTimeRange", R.string.WithdrawTimeRange),
                (withdrawDailyCountMax-withdrawDailyCount).toString())
            // Called again to refresh selectedAccountId now that the account list is known, then
            // the method label is redrawn to match the bound state.
            hasSelectedAccount()
            updateMethodName(selectedMethod)
        } else if (id == NotificationCenter.withdrawLimitLoadFailed) {
            // 提现额度无数据
            dismissProgressDialog()
            // alertType 2 offers a retry or closes the screen.
            showProgressDialog(LocaleController.getString("LoadingFail", R.string.LoadingFail), 2, 0, true)
        }
    }

    /**
     * Looks only at dest and not at where the new text lands, so once a value such as "12.34" is
     * present any typed character is dropped, even one before the point. Deleting still works
     * because source is empty then.
     */
    class AmountInputFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            if (dest != null && dest.isNotEmpty() && dest.toString().contains(".")) {
                // For example "3.5" has one digit after the point and still accepts input; "3.50"
                // does not.
                val decimalPoint = dest.toString().split(".")[1].length >= 2

                if (decimalPoint) {
                    return ""
                }
            }
            return source ?: ""
        }
    }

    /**
     * The row count follows methodIcons, and each row shows only its icon.
     */
    inner class PaymentMethodAdapter(
        private val context: Context,
        private val methodIcons: List<Int>,
        private val methodNames: List<String>
    ) : RecyclerListView.SelectionAdapter() {

        override fun getItemCount(): Int {
            return methodIcons.size
        }

        /**
         * All rows share one view type.
         */
        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            view.findViewById<ImageView>(R.id.imgIcon).setImageResource(methodIcons[position])
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            return true
        }


        /**
         * Inflates with the parent but does not attach, so the RecyclerView sizes the row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(context).inflate(R.layout.payment_bottom_item_layout, parent, false)
            return RecyclerListView.ListViewHolder(v)
        }
    }

    /**
     * Log tag and mode constants kept in the companion object.
     */
    companion object {
        private const val TAG = "WithdrawAmountActivity "
        private const val MODE_NONE = 0
        private const val MODE_ONE = 1
        private const val MODE_TWO = 2
        private const val MODE_THREE = 3
    }
}
